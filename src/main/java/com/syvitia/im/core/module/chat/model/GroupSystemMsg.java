/*
 * Holds one group system notice: the operation type, the operator's name and nickname, the
 * receiver's own rank, the group topic, an invite user name, and two lists of affected users
 * (member records and plain mobile strings). The constructor turns notification on and
 * self-operation off, and creates both lists empty, so addMember and addMobile work straight away.
 */
package com.syvitia.im.core.module.chat.model;

import java.util.ArrayList;

public class GroupSystemMsg {
    public int																				optType;					/* 操作类型 */
    public String																		    optUserName;				/* 操作人用户名 */
    public String																			optNickName;                /* 操作人昵称 */
    public int																			    myselfType;					/* 自身权限 */
    public String    																		topic;                      /*群聊名称*/
    public String	                                                                        inviteusername;
    public ArrayList<GroupSystemMsgMember>				                                    listMember;					/* 被操作人列表 */
    public ArrayList<String>     															listMobileUser;	            /* 被手机联系人列表 */
    public boolean				                                                            needNotify;	                /* 是否需要通知*/
    public boolean                                                                          isOptMyself;                /* 是否操作自己*/

    public GroupSystemMsg(){
        needNotify = true;
        isOptMyself = false;
        listMember = new ArrayList<>();
        listMobileUser = new ArrayList<>();
    }

    /**
     * Both counts treat a list that has been set to null as size 0.
     */
    public int getMemberCount() {
        return listMember != null ? listMember.size() : 0;
    }

    public int getMobileUserCount() {
        return listMobileUser != null ? listMobileUser.size() : 0;
    }

    /**
     * Needs more than one member and at least one mobile entry. For example, 2 members with 1
     * mobile gives true, and 1 member with 3 mobiles gives false.
     */
    public boolean isAddInvitationMobileMsg() {
        return getMemberCount() > 1 && getMobileUserCount() > 0;
    }

    /**
     * Clears only listMember; listMobileUser keeps its entries.
     */
    public void clearMoments() {
        if(listMember != null && listMember.size() > 0) {
            listMember.clear();
        }
    }

    /**
     * listMember must be non-null here, because this method has no null check, unlike the
     * counters.
     */
    public void addMember(GroupSystemMsgMember msgMember) {
        listMember.add(msgMember);
    }

    public void addMobile(String mobile) {
        listMobileUser.add(mobile);
    }
}
