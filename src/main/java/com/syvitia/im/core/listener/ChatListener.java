package com.syvitia.im.core.listener;

import com.syvitia.im.core.storage.Callback;

/**
 * A listener of the message receiving module; the kinds of events it takes are its
 * subinterfaces, such as the receive settings.
 */
public interface ChatListener extends Callback {
}
