/*
 * Request listing the members to add, an introduction, a group type and MemberCount, alongside the
 * base request.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.MemberReq;
import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

@SuppressWarnings("unused")
public class CreateGroupRequest extends JniRequest  {
    public MemberReq[] MemberList;
    public StringBuff IntroDuce;
    public int GroupType;
    public long MemberCount;
}
