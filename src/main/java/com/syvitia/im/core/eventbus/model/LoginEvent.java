package com.syvitia.im.core.eventbus.model;

/**
 * Log-in events posted on the event bus.
 */
public enum LoginEvent {
    /** The account was logged in on another device. */
    KICK_OUT,
    /** The account logged out and the message service is to stop. */
    STOP_SERVICE
}
