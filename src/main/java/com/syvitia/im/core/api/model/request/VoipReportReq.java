/*
 * Request sending report data of a numbered type for the voip room named by id and key.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

public class VoipReportReq extends JniRequest {
    public long RoomId;
    public String RoomKey;
    public int ReportType;
    public StringBuff ReportData;
}
