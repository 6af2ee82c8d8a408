package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Passes a send result (client id, message type, status) to every ChatListener among the
 * callbacks; the data argument is ignored.
 */
public final class VoiceChatBusiness$1 extends AsyncCollectionNotifier<Object> {

	final VoiceChatBusiness voiceBusiness;
	final String clientMsgId;
	final int msgType;
	final int status;

	/**
	 * The superclass receives module; voiceBusiness is stored separately.
	 */
	public VoiceChatBusiness$1(VoiceChatBusiness voiceBusiness, CachedModule module, String clientMsgId,
						int msgType, int status) {
		super(module);
		this.voiceBusiness = voiceBusiness;
		this.clientMsgId = clientMsgId;
		this.msgType = msgType;
		this.status = status;
	}

	@Override
	protected final void onResult(Object data, Collection<Callback> callbacks) {
		Iterator iterator = callbacks.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			Callback callback = (Callback) iterator.next();
			if (!(callback instanceof ChatListener))
				continue;
			((ChatListener) callback).onChatSent(clientMsgId, msgType, status);
		}
	}
}
