/*
 * Request carrying the inviter's name alongside the common base request.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

public class Activity1SetInviterRequest extends JniRequest {
    public String Inviter;   /* 邀请人,不传表示未邀请或邀请人非法或已经绑定过 */
}
