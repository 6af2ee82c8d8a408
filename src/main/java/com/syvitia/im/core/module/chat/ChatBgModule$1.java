package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.msg.GetChatSceneListRespone;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatBgCallback;

import java.util.Collection;

/**
 * Reports the outcome of a scene-list sync to every ChatBgCallback; callbacks of other types are
 * skipped.
 */
public final class ChatBgModule$1 implements Continuation<Object, Object> {

	final ChatBgModule module;
	final GetChatSceneListRespone response;

	public ChatBgModule$1(ChatBgModule module, GetChatSceneListRespone response) {
		this.module = module;
		this.response = response;
	}

	@Override
	public final Object then(Task<Object> task) throws Exception {
		for (Callback callback : (Collection<Callback>) module.values()) {
			if (!(callback instanceof ChatBgCallback)) {
				continue;
			}
			// Only code 0 is treated as done; any other code is passed on together with the server
			// message.
			if (response.nRetCode == 0) {
				((ChatBgCallback) callback).onChatSyncDone();
			} else {
				((ChatBgCallback) callback).onChatSync(response.nRetCode, response.getErrMsg());
			}
		}

		return null;
	}
}
