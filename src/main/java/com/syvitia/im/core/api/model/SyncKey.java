/*
 * Holds KeyCount alongside the Key array of integer key-value pairs.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class SyncKey {
    public int KeyCount;
    public KeyVal[] Key;
}
