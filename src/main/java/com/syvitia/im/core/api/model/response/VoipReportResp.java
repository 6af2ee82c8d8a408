/*
 * Report reply, 10600307: report type, room ID and room key.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//音视频，上报操作
//10600307
public class VoipReportResp extends JniResponse {
	public int ReportType;
	public long RoomId;
	public String RoomKey;
}
