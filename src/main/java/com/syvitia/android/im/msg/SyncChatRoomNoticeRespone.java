/*
 * Adds nothing to BaseResponse, so only its return code and error text carry data.
 */
package com.syvitia.android.im.msg;

public class SyncChatRoomNoticeRespone extends BaseResponse {
}
