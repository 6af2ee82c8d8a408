/*
 * Fixed table of protocol commands. Each constant pairs a type ID, a request ID and a request
 * struct name with a response ID and a response struct name. The constructor is private, so the
 * static constants are the only instances. In every constant the response ID equals the request ID
 * plus 10000000; for example, 600090 gives 10600090, the number written above the matching
 * response class. Most names end in Request and Response, but the voice/video and decal entries
 * use Req and Resp, so each string must match its class name exactly rather than follow one suffix
 * pattern.
 */
package com.syvitia.im.core.command;

/**
 * IM协议命令ID
 */
public final class ProtocolCommand {

	/**
	 * This is the command's type ID; the values in the table lie between 102 and 526.
	 */
	public int typeId;
	/**
	 * This is the request ID; every constant here uses a six-digit value beginning with 600, such
	 * as 600001 for registration.
	 */
	public int requestId;
	/**
	 * Simple name of the request struct, stored as a plain string; nothing in this class checks
	 * that such a type exists.
	 */
	public String strRequestStructName;
	/**
	 * This is the response ID, kept as the request ID plus 10000000 in every constant; for
	 * example, 600221 pairs with 10600221. Keeping that offset keeps a new entry consistent with
	 * the rest of the table and with the response class comments.
	 */
	public int responseId;
	/**
	 * Each response name is the simple name of a class in com.syvitia.im.core.api.model.response.
	 * Renaming one of those classes should therefore change this string too.
	 */
	public String strResponseStructName;
	
	/**
	 * Private, so commands exist only as the static constants below. Arguments are stored as
	 * given, with no validation and no check against other entries.
	 */
	private ProtocolCommand(int typeId, int requestId, 
			String strRequestStructName, int responseId, 
			String strResponseStructName) 
	{
		// Calls Object's no-argument constructor, which has the same effect as leaving this line
		// out.
		super();
		// The five assignments copy each parameter into its same-named field. Without them the
		// fields would keep their defaults of 0 and null.
		this.typeId = typeId;
		this.requestId = requestId;
		this.strRequestStructName = strRequestStructName;
		this.responseId = responseId;
		this.strResponseStructName = strResponseStructName;
	}
	
	/**
	 * 注册
	 */
	public final static ProtocolCommand regCommand = 													
		 new ProtocolCommand(102, 600001, "RegRequest", 
   		                       10600001, "RegResponse");	
	
	/**
	 * 新注册
	 */
	public final static ProtocolCommand newRegCommand = 													
		 new ProtocolCommand(126, 600108, "NewRegRequest", 
  		                          10600108, "NewRegResponse");		

	/**
	 * 获取用户简要信息
	 */
	public final static ProtocolCommand getProfileCommand = 													
		 new ProtocolCommand(302, 600015, "GetProfileRequest", 
  		                          10600015, "GetProfileResponse");	
	
	/**
	 * 更新好友关系
	 */
	public final static ProtocolCommand updateFriendCommand = 													
		 new ProtocolCommand(263, 600099, "UpdateFriendRequest", 
 		                          10600099, "UpdateFriendResponse");	
	
	/**
	 * 通过二维码进入群组
	 */
	public final static ProtocolCommand enterGroupByQrcodeCommand = 													
		 new ProtocolCommand(262, 600095, "EnterGroupByQrcodeRequest", 
		                          10600095, "EnterGroupByQrcodeResponse");
	
	/**
	 * 通过群号获取群信息
	 */
	public final static ProtocolCommand searchGroupByNumCommand = 													
		 new ProtocolCommand(264, 600113, "SearchGroupByNumRequest", 
 		                          10600113, "SearchGroupByNumResponse");
	
	/**
	 * 通过群号加入群组
	 */
	public final static ProtocolCommand enterGroupByNumCommand = 													
		 new ProtocolCommand(265, 600112, "EnterGroupByNumRequest", 
 		                          10600112, "EnterGroupByNumResponse");
	
	/**
	 * 退出临时群组
	 */
	public final static ProtocolCommand quitTempGroupCommand = 													
		 new ProtocolCommand(266, 600115, "QuitTempGroupRequest", 
 		                          10600115, "QuitTempGroupResponse");
	
	/**
	 * 面对面添加好友
	 */
	public final static ProtocolCommand faceToFaceFriendCommand = 													
		 new ProtocolCommand(526, 600600, "FaceToFaceFriendRequest", 
             		                          10600600, "FaceToFaceFriendResponse");
	
	/**
	 * 消息撤回
	 */
	public final static ProtocolCommand recallMsgCommand = 													
		 new ProtocolCommand(515, 600221, "RecallMsgRequest", 
                		                          10600221, "RecallMsgResponse");
	
	/**
	 * 创建连接通道
	 */
	public final static ProtocolCommand voipNewChannelCommand = 													
		 new ProtocolCommand(181, 600300, "VoipNewChannelReq", 
                                  10600300, "VoipNewChannelResp");
	
	/**
	 * 插件绑定操作
	 */
	public final static ProtocolCommand plugBindOptCommand = 													
		 new ProtocolCommand(525, 600005, "PlugBindOptRequest", 
                                  10600005, "PlugBindOptResponse");
	
	/**
	 * 音视频通话,边开会话，邀请，修改
	 */
	public final static ProtocolCommand voipInviteCommand = 													
		 new ProtocolCommand(170, 600301, "VoipInviteReq", 
                                  10600301, "VoipInviteResp");
	
	/**
	 * 音视频，取消邀请
	 */
	public final static ProtocolCommand voipCancelInviteCommand = 													
		 new ProtocolCommand(171, 600302, "VoipCancelInviteReq", 
                                  10600302, "VoipCancelInviteResp");
	
	/**
	 * 音视频，接听操作
	 */
	public final static ProtocolCommand voipAnswerCommand = 													
		 new ProtocolCommand(172, 600303, "VoipAnswerReq", 
                                  10600303, "VoipAnswerResp");
	
	/**
	 * 音频通话，关闭或完成会话
	 */
	public final static ProtocolCommand voipShutDownCommand = 													
		 new ProtocolCommand(173, 600304, "VoipShutDownReq", 
                                  10600304, "VoipShutDownResp");
	
	/**
	 * 音视频，同步
	 */
	public final static ProtocolCommand voipSyncCommand = 													
		 new ProtocolCommand(174, 600305, "VoipSyncReq", 
                                  10600305, "VoipSyncResp");
	
	/**
	 * 音视频会话操作
	 */
	public final static ProtocolCommand modVoipRoomCommand = 													
		 new ProtocolCommand(180, 600306, "ModVoipRoomReq", 
                                  10600306, "ModVoipRoomResp");
	
	/**
	 * 音视频,上报操作
	 */
	public final static ProtocolCommand voipReportCommand = 													
		 new ProtocolCommand(193, 600307, "VoipReportReq", 
                                  10600307, "VoipReportResp");
	
	/**
	 * 同步历史消息
	 */
	public final static ProtocolCommand syncHistoryMsgCommand = 													
		 new ProtocolCommand(526, 600069, "SyncHistoryMsgRequest", 
                                  10600069, "SyncHistoryMsgResponse");
	
	/**
	 * 创建群组
	 */
	public final static ProtocolCommand createGroupCommand = 													
		 new ProtocolCommand(257, 600090, "CreateGroupRequest", 
                                  10600090, "CreateGroupResponse");	
	
	/**
	 * 软件升级
	 */
	public final static ProtocolCommand appNewUpdateCommand = 													
		 new ProtocolCommand(405, 600106, "AppNewUpdateRequest", 
                                  10600106, "AppNewUpdateResponse");

	/**
	 * 邀请手机联系人
	 */
	public final static ProtocolCommand inviteMobileContactCommand =
		 new ProtocolCommand(130, 600116, "InviteMobileContactRequest",
				 10600116, "InviteMobileContactResponse");

	/**
	 * 设置邀请人
	 */
	public final static ProtocolCommand activity1SetInviterCommand =
			new ProtocolCommand(294, 600617, "Activity1SetInviterRequest",
					10600617, "Activity1SetInviterResponse");

	/**
	 * 获取群资料
	 */
	public final static ProtocolCommand getGroupProfileCommand =
			new ProtocolCommand(267, 600114, "GetGroupProfileRequest",
					10600114, "GetGroupProfileResponse");

	/**
	 * 查询贴纸任务进度
	 */
	public final static ProtocolCommand checkDecalsTaskProgressCommand =
			new ProtocolCommand(295, 600618, "CheckDecalsTaskProgressReq",
					10600618, "CheckDecalsTaskProgressResp");

	/**
	 * 上报贴纸任务进度
	 */
	public final static ProtocolCommand reportDecalsTaskProgressCommand =
			new ProtocolCommand(296, 600619, "ReportDecalsTaskProgressReq",
					10600619, "ReportDecalsTaskProgressResp");
}
