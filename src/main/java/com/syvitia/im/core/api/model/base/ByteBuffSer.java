package com.syvitia.im.core.api.model.base;

/**
 * Buffer length and address, both held as 32-bit ints.
 */
@SuppressWarnings("unused")
public class ByteBuffSer {
    /**
     * Unlike ByteBuff, this holds no bytes, only two int values.
     */
    public int Len;
    public int Buff;
}
