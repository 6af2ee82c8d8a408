/*
 * Holds one pair of integers, a key and its value.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class KeyVal {
    public int Key;
    public int Val;
}
