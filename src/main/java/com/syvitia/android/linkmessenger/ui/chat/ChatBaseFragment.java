/*
 * Abstract base for chat fragments bound to a ChatView presenter. It exposes the core provider's
 * chat DAO and requires subclasses to implement onRestart.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.input.ChatView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.chat.db.ChatDao;

public abstract class ChatBaseFragment extends BaseFragment<ChatView> {

    protected ChatView presenter;
    public boolean needsRefresh;
    
    public static ChatDao getChatManager() {
    	return ImCoreProvider.getInstance().getChatDao();
    }

    public abstract void onRestart();
}
