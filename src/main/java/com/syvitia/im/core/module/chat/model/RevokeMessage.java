/*
 * Plain record of a recalled message: the user's id and nickname, plus the client and server
 * message ids.
 */
package com.syvitia.im.core.module.chat.model;

public class RevokeMessage {
    public String userId;
    public String nickName;
    public String clientMsgId;
    public int serverMsgId;
}
