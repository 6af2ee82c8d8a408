/*
 * Declares no methods of its own, so it only marks implementors, such as NotifyAdapter, as a
 * Callback.
 */
package com.syvitia.im.core.storage.notify;

import com.syvitia.im.core.storage.Callback;

public interface NotifyListener extends Callback {

}
