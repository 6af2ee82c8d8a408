/*
 * Groups integer IDs as compile-time constants: a base value of 1000 and nine IDs derived from it
 * by adding offsets 1 through 9, so they run from 1001 to 1009.
 */
package com.syvitia.android.im.jni;

public class BussTypeID {

	public static final int BussType_Base = 1000;//保留业务ID

	public static final int BussType_JsonTest = BussType_Base + 1;//json写法

	/**
	 * Each offset is distinct; reusing one would give two IDs the same value.
	 */
	public static final int BussType_RecallMsg = BussType_Base + 2;//撤回
	public static final int BussType_ChatRoomShareFilePost = BussType_Base + 3;//发布共享文件
	public static final int BussType_GetChatRoomShareFileByPage = BussType_Base + 4;//获取共享文件信息,分页
	public static final int BussType_DelChatRoomShareFile = BussType_Base + 5;//删除共享文件
	public static final int BussType_TransferChatRoom = BussType_Base + 6;//转让房间权限
	public static final int BussType_CheckContact = BussType_Base + 7;//联系人状态检查
	public static final int BussType_GetChatRoomShareFileSize = BussType_Base + 8;//获取共享文件大小
	public static final int BussType_MsgReadReceipt = BussType_Base + 9;//已读回执
}
