package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;

/**
 * Response with a task type, a count and an AboutInfoList array; Count is a separate field from
 * the array length.
 */
public class ReportDecalsTaskProgressResp extends JniResponse {

    public long       TaskType;
    public long       Count;
    public StringBuff AboutInfoList[];

}
