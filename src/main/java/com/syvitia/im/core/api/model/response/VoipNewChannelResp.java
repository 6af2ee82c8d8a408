/*
 * Channel-creation reply, 10600300: Uid, room key and SdkKey.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//创建连接通道
//10600300
public class VoipNewChannelResp extends JniResponse {
	public int Uid;
	public String RoomKey;
	public String SdkKey;
}
