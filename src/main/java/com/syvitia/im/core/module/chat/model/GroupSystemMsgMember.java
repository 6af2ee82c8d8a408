/*
 * Plain record for one user named in a group system notice: avatar URL, user name and nickname.
 */
package com.syvitia.im.core.module.chat.model;

public class GroupSystemMsgMember {
    public String		   headUrl;                    /* 头像地址 */
    public String          userName;                   /* 用户名 */
    public String          nickName;                   /* 用户昵称 */
}
