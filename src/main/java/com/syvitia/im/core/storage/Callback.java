package com.syvitia.im.core.storage;

/**
 * Callback basic interface
 */
public interface Callback {
}
