package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

/**
 * Request holding a task type, a count and an AboutInfoList array; nothing here keeps Count equal
 * to the array's length.
 */
public class ReportDecalsTaskProgressReq extends JniRequest {

    public long       TaskType;
    public long       Count;
    public StringBuff AboutInfoList[];

}
