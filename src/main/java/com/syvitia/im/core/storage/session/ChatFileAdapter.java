/*
 * An empty ChatFileListener that overrides every abstract handler and leaves the login, re-auth
 * and connect hooks to the interface's default no-op bodies.
 */
package com.syvitia.im.core.storage.session;

/**
 * Empty adapter for ChatFileListener; override only the methods needed
 */
public class ChatFileAdapter implements ChatFileListener {

	@Override
    public void onSessionFlag(int errCode) {
	}

	@Override
    public void onSessionCode(int errCode) {
	}

	@Override
    public void onSessionReply(int errCode, String category) {
	}

	@Override
    public void onSessionResult(int errCode, String category) {
	}

	@Override
    public void onSessionEnd() {
	}

	@Override
    public void onSessionState(int errCode, String category, int state,
            String from_user) {
	}

}
