/*
 * Holds a response's numeric result, its wrapped error message and its sequence number.
 */
package com.syvitia.im.core.api.model.base;

public class BaseResponse {
    public int Ret;
    public StringBuff ErrMsg;
    public int Seq;
}
