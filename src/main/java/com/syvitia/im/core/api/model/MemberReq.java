/*
 * Names a member by name and mobile number, both wrapped in StringBuff.
 */
package com.syvitia.im.core.api.model;

import com.syvitia.im.core.api.model.base.StringBuff;

@SuppressWarnings("unused")
public class MemberReq {
    public StringBuff MemberName;
    public StringBuff Mobile;
}
