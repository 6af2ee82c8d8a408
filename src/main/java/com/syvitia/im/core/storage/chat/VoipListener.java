/*
 * Abstract base for call events in which every handler is empty, so subclasses, including
 * anonymous ones, override only the call events they need.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.storage.Callback;

public abstract class VoipListener implements Callback {
	public void onCallInvite(String data) {
	}

	public void onCallAccept(String data) {
	}

	public void onCallReject(String data) {
	}

	public void onCallCancel(String data) {
	}

	public void onCallTimeout() {
	}

	public void onCallState(int data) {
	}

	public void onCallConnected() {
	}

	public void onCallEnd() {
	}

}
