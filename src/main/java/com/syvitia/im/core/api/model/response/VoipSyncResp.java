/*
 * Sync reply, 10600305: room ID, RoomKey and SdkKey, a continue flag, room type and status, the
 * caller name, a command list and the KeyBuf byte buffer.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.VoipCmdList;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniResponse;

//音视频，同步
//10600305
public class VoipSyncResp extends JniResponse {
	public long RoomId;
	public String RoomKey;
	public String SdkKey;
	public int iContinueFlag;
	public int RoomType;
	public int RoomStatus;
	public VoipCmdList CmdList;
	public ByteBuff KeyBuf;
	public String CallerUserName;
	
}
