/*
 * Holds the Score field of the reply that ProtocolCommand pairs with response ID 10600617.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

/**
 * 设置邀请人
 */
public class Activity1SetInviterResponse extends JniResponse {

	public long Score;

}
