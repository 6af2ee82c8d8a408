package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.PossibleFriendInfo;
import com.syvitia.android.im.msg.SyncFriendResponse;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PossibleFriendManager$3 implements Callable {
    final PossibleFriendManager manager;
    final SyncFriendResponse response;

    public PossibleFriendManager$3(final PossibleFriendManager manager, final SyncFriendResponse response) {
        this.manager = manager;
        this.response = response;
    }

    @Override
    public final Object call() throws Exception {
        AppLogger.debugLink("N2A_SyncFriend nRetCode:" + response.nRetCode);
        AppLogger.debugLink("N2A_SyncFriend getErrMsg:" + response.getErrMsg());
        if (response.nRetCode != 0) {
            return false;
        }
        ChatMsg chatMsg = new ChatMsg();
        ArrayList<PossibleFriend> possibleFriends = new ArrayList<PossibleFriend>();
        ArrayList<String> fbNickNames = new ArrayList<String>();
        ArrayList<String> teleNickNames = new ArrayList<String>();
        ArrayList<String> twitterNickNames = new ArrayList<String>();
        ImCore mImCore = ImCoreProvider.getInstance();
        for (PossibleFriendInfo possibleFriend : response.possibleFriendList) {
            RequestFriend reqFriend = mImCore.getContactRequestModule().getRequestFriend(possibleFriend.getUserName());
            Friend friend = mImCore.getContactModule().loadFriendFromDb(possibleFriend.getUserName());
            if (reqFriend == null && friend == null) {
                PossibleFriend friendItem = new PossibleFriend();
                friendItem.setUserName(possibleFriend.getUserName());
                friendItem.setNickName(possibleFriend.getNickName());
                friendItem.setPyInitial(possibleFriend.getPYInitial());
                friendItem.setQuanPin(possibleFriend.getQuanPin());
                friendItem.setSex(possibleFriend.getSex());
                friendItem.setNeedVerify(possibleFriend.getNeedVerify());
                friendItem.setContactType(possibleFriend.getContactType());
                friendItem.setAddTime(System.currentTimeMillis());
                friendItem.setPcSmallImgUrl(possibleFriend.pcHeadImgUrl);
                friendItem.setIFlag(possibleFriend.iFlag);

                if (7 == possibleFriend.getContactType()) {
                    teleNickNames.add(possibleFriend.getNickName());
                    String gsmAddText = manager.mContext.getString(R.string.msgCenter_txt_Telephone_Friend_1, possibleFriend.getNickName());
                    chatMsg.setContent(gsmAddText);
                    PossibleFriend oldFriend = manager.findPossibleFriend(friendItem.getUserName(), friendItem.getContactType());
                    if(possibleFriend.iFlag == 2){ //标志位为2 的，不显示未读状态
                        friendItem.setUnRead(false);
                    } else if (oldFriend == null) {
                        friendItem.setUnRead(true);
                    } else {
                        friendItem.setUnRead(oldFriend.getUnRead());
                    }

                } else if (11 == possibleFriend.getContactType()) {
                    twitterNickNames.add(possibleFriend.getNickName());
                    String gsmAddText = manager.mContext.getString(R.string.vk_enter_link, possibleFriend.getNickName());
                    chatMsg.setContent(gsmAddText);
                    PossibleFriend oldFriend = manager.findPossibleFriend(friendItem.getUserName(), friendItem.getContactType());
                    if (oldFriend == null) {
                        friendItem.setUnRead(true);
                    } else {
                        friendItem.setUnRead(oldFriend.getUnRead());
                    }

                } else if (9 == possibleFriend.getContactType()) {
                    fbNickNames.add(possibleFriend.getNickName());
                    String gsmAddText = manager.mContext.getString(R.string.msgCenter_txt_FaceBook_Friend_1, possibleFriend.getNickName());
                    chatMsg.setContent(gsmAddText);
                    PossibleFriend oldFriend = manager.findPossibleFriend(friendItem.getUserName(), friendItem.getContactType());
                    if (oldFriend == null) {
                        friendItem.setUnRead(true);
                    } else {
                        friendItem.setUnRead(oldFriend.getUnRead());
                    }
                }
                friendItem.setPcThirdID(possibleFriend.getThirdID());
                possibleFriends.add(friendItem);
            }
        }

        if (possibleFriends.size() > 0) {
            chatMsg.setMsgType(10000);
            chatMsg.setChatFriend("New Friends");
            chatMsg.setClientMsgID(String.valueOf(System.currentTimeMillis()));
            chatMsg.setStatus(4);
            chatMsg.setTimeStamp(System.currentTimeMillis() / 1000);
            chatMsg.newCount = possibleFriends.size();
            
            mImCore.getChatRoomModule();
            
            ArrayList<PossibleFriend> phoneFriedList = new ArrayList<PossibleFriend>();
            ArrayList<PossibleFriend> twitterFriendList = new ArrayList<PossibleFriend>();
            String nickName = null;
            if (!possibleFriends.isEmpty()) {
                String clientMsgId = null;
                String chatFriend = null;
                for (PossibleFriend possibleFriend : possibleFriends) {
                    if (possibleFriend.getContactType() == 7) {
                        phoneFriedList.add(possibleFriend);
                        clientMsgId = possibleFriend.getPcThirdID();
                    } else if (possibleFriend.getContactType() == 11) {
                        twitterFriendList.add(possibleFriend);
                    }
                    chatFriend = possibleFriend.getUserName();
                    nickName = possibleFriend.getNickName();
                }
                
                ChatMsgNotifier msgNotifier = manager.core.getChatGroupModule();
                if (!phoneFriedList.isEmpty()) {
                    msgNotifier.notifyMsgEvent(21, clientMsgId, nickName, phoneFriedList.size());
                }
                if (!twitterFriendList.isEmpty()) {
                    msgNotifier.notifyMsgEvent(20, chatFriend, nickName, twitterFriendList.size());
                }
            }
        }
        
        if (!fbNickNames.isEmpty() || !teleNickNames.isEmpty() || !twitterNickNames.isEmpty()) {
            manager.core.getSystemCoreModule().getUserDaoSession().possibleFriendDao.insertOrReplaceInTx(possibleFriends);
            manager.core.getEventBusModule();
            RedotManager.postFriendCommand();
            manager.notifyFriendResult(2, response.nRetCode, response.getErrMsg(), -1, -1);
        }
        
        return false;
    }
}
