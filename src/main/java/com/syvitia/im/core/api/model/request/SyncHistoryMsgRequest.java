/*
 * Request for history messages, holding a list of uid and begin-sequence pairs with SeqCount
 * beside it.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.MsgSeqReq;
import com.syvitia.im.core.api.model.base.JniRequest;

public class SyncHistoryMsgRequest extends JniRequest {
    public long SeqCount;               /* uint32 单次请求数 */
    public MsgSeqReq SeqList[];       /* MsgSeq[0,SeqCount] 时间倒序, 同时不同的seq间时间不重叠*/
}
