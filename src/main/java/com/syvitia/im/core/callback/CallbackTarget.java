package com.syvitia.im.core.callback;

/**
 * A listener that an EntityModule keeps and calls back from its tasks.
 */
public interface CallbackTarget {
}
