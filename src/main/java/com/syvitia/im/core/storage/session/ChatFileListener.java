/*
 * Callback for session state, results, replies, end and codes, plus default no-op hooks for login,
 * re-auth and connection outcomes.
 */
package com.syvitia.im.core.storage.session;

import com.syvitia.im.core.storage.Callback;

public interface ChatFileListener extends Callback {
	public void onSessionState(int errCode, String category, int state,
			String from_user);

	public void onSessionResult(int errCode, String category);

	public void onSessionReply(int errCode, String category);
	public void onSessionEnd();
	public void onSessionCode(int errCode);
	public void onSessionFlag(int errCode);

	/** Login and re-auth results and connection state from the login and socket modules. */
	default void onLoginResult(int errCode) {
	}

	/**
	 * Default bodies let existing implementors such as ChatFileAdapter compile without overriding
	 * these; override one to receive the error code and message.
	 */
	default void onReAuthResult(int errCode, String errMsg) {
	}

	default void onConnectResult(int errCode, String errMsg) {
	}
	
}
