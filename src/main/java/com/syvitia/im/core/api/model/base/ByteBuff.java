/*
 * Wraps a byte array, and the constructor keeps the given array reference, not a copy.
 */
package com.syvitia.im.core.api.model.base;

public class ByteBuff  {
    public byte[] Buff;

    public ByteBuff(byte[] buff) {
        this.Buff = buff;
    }
}
