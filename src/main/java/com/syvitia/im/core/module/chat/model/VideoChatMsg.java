package com.syvitia.im.core.module.chat.model;

/**
 * Call record: message type, peer, chat type, room id and key, plus invite and cancel times and
 * acceptance flags.
 */
public class VideoChatMsg {

	public int   msgType;//0：文字；1：图片；2：视频；3：语音；4：位置；5：红包；6：转账；7：语音消息；8：表情；9：音视频聊天；10：xml类型；11：系统推送消息；12：二维码扫描消息；13:礼物
	public String chatFriend;
	public int chatType;
	//邀请方发起聊天
	public long invitetime;//开始聊天时间   音视频聊天时  通话时间
	//取消方取消聊天
	public boolean isCancleOnline;//取消方是否接受邀请--isOnline
	public long cancelinvitetime;//取消方取消时间--
	//邀请方退出聊天
	public boolean isOnline;//被邀请方是否接受邀请
	public long roomId;
	public String roomKey;
}
