/*
 * History-sync reply, 10600069: sequence entries with their count, a continue flag and a command
 * list.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.CmdList;
import com.syvitia.im.core.api.model.MsgSeqResp;
import com.syvitia.im.core.api.model.base.JniResponse;

//同步历史消息
//10600069
public class SyncHistoryMsgResponse extends JniResponse {
	public long SeqCount;
	public MsgSeqResp[] SeqList;
	public long ContinueFlag;
	public CmdList CmdList;
}
