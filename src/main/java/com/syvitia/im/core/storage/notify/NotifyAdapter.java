package com.syvitia.im.core.storage.notify;

/**
 * Empty implementation of NotifyListener; subclasses override the handlers they need
 */
public class NotifyAdapter implements NotifyListener {

    /**
     * NotifyListener does not declare these handlers, so callers need the NotifyAdapter type to
     * invoke them.
     */
    public void onNotifyTalker(int flag, String talker) {
	}

    public void onNotifyEvent(int albumCover, int event, String flag) {
	}

    public void onNotifyUser(int flag, String username, int misc) {
	}

    public void onNotifyKey(int misc, String notifyKey) {
	}
}
