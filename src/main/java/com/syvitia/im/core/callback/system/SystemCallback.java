package com.syvitia.im.core.callback.system;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * A system event, such as a change of the server address.
 */
public interface SystemCallback extends CallbackTarget {

    void onSystemEvent(int exchange, String current);
}
