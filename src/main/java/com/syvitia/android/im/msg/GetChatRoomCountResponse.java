/*
 * Holds totals and a per-type count array built lazily.
 */
package com.syvitia.android.im.msg;

// 获取聊天室数与聊天类型数
public class GetChatRoomCountResponse extends BaseResponse {
	public long										allCount;
	public int									charRoomCount;

	public long[]									arrTypeCount	= null;

	/**
	 * The first call fixes the array length to maxType and later calls ignore it; a type at or
	 * past that length is dropped.
	 */
	public void addTypeCount(int maxType, int count, int type) {
		if(arrTypeCount == null) {
			arrTypeCount = new long[maxType];
		}
		if (arrTypeCount.length > type) {
			arrTypeCount[type] = count;
		} 
	}

}
