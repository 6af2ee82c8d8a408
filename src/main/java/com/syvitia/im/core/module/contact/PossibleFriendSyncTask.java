/*
 * Converts one sync-friend response into possible-friend rows and keeps their earlier read state.
 * It sorts entries into already-friends, which are confirmed, and new ones, which raise phone or
 * link notifications. It then saves the whole batch, refreshes, posts an update and sends an
 * opcode 2 ack through the module. call() returns false on every path; its work is these side
 * effects.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.PossibleFriendInfo;
import com.syvitia.android.im.msg.SyncFriendResponse;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 转换同步好友响应数据 并且保存数据
 */
public final class PossibleFriendSyncTask implements Callable {
    final PossibleFriendModule module;
    final SyncFriendResponse response;

    /**
     * Only stores the module and response; no work happens until call().
     */
    public PossibleFriendSyncTask(PossibleFriendModule module, SyncFriendResponse response) {
        this.module = module;
        this.response = response;
    }

    @Override
    public Object call() throws Exception {

        Logger.print("N2A_SyncFriend nRetCode:" + response.nRetCode);
        Logger.print("N2A_SyncFriend getErrMsg:" + response.getErrMsg());
        // A nonzero return code or an empty list ends the call at once with nothing saved.
        if (response.nRetCode != 0
                || response.possibleFriendList.size() <= 0) {
            return false;
        }
        ChatMsg chat = new ChatMsg();
        ArrayList<PossibleFriend> possibleFriendList
                = new ArrayList<>();
        // These three nickname lists are only tested for emptiness at the end. A response whose
        // entries have none of types 7, 9 or 11 leaves them all empty, so nothing gets saved.
        ArrayList<String> fbUserName       // fb帐号的昵称
                = new ArrayList<>();
        ArrayList<String> phoneUserName    // 手机通讯录的昵称
                = new ArrayList<>();
        ArrayList<String> linkUserName        // link帐号的昵称
                = new ArrayList<>();

        // 所有信息都保存进数据库，只更新红点未读状态 还有 通知栏
        CoreManager coreManager = CoreManager2.getInstance();
        ArrayList<String> waitRemoveFromFriend =
                new ArrayList<>();
        ArrayList<PossibleFriend> insertInfoList
                = new ArrayList<>();
        for (PossibleFriendInfo info : response.possibleFriendList) {
            PossibleFriend pons = new PossibleFriend();
            pons.setUserName(info.getUserName());
            pons.setNickName(info.getNickName());
            pons.setPyInitial(info.getPYInitial());
            pons.setQuanPin(info.getQuanPin());
            pons.setSex(info.getSex());
            pons.setNeedVerify(info.getNeedVerify());
            pons.setContactType(info.getContactType());
            // Each row gets the clock time at conversion, which getAllPossibleFriends later orders
            // by.
            pons.setAddTime(System.currentTimeMillis());
            pons.setPcSmallImgUrl(info.pcHeadImgUrl);
            pons.setIFlag(info.iFlag);

            // Type 7 rows with a nonzero iFlag are marked read. Otherwise, as for types 11 and 9,
            // a new row starts unread and an existing row keeps its stored UnRead. For example,
            // type 7 with iFlag 0 and an existing row whose UnRead is false stays read.
            if (7 == info.getContactType()) {
                // 手机联系人
                phoneUserName.add(info.getNickName());
                chat.setContent(module.mContext.getString(R.string.msgCenter_txt_Telephone_Friend_1, info.getNickName()));
                // Looks up by this type and user name, so the same user stored under another type
                // counts as new.
                PossibleFriend dbpons = module.findPossibleFriend(pons.getUserName(), pons.getContactType());
                if (0 != info.iFlag) {
                    // 添加了好友 之后 不再是未读 ，添加到关系链
                    pons.setUnRead(false);
                } else {
                    if (null == dbpons) {
                        // 添加到数据库红点 未读
                        pons.setUnRead(true);
                    } else {
                        // 更新到数据库沿用之前的未读状态
                        pons.setUnRead(dbpons.getUnRead());
                    }
                }
            } else if (11 == info.getContactType()) {
                // link联系人
                linkUserName.add(info.getNickName());
                chat.setContent(module.mContext.getString(R.string.vk_enter_link, info.getNickName()));
                PossibleFriend dbpons = module.findPossibleFriend(pons.getUserName(), pons.getContactType());
                if (null == dbpons) {
                    // 添加到数据库红点 未读
                    pons.setUnRead(true);
                } else {
                    // 更新到数据库沿用之前的未读状态
                    pons.setUnRead(dbpons.getUnRead());
                }
            } else if (9 == info.getContactType()) {
                // facebok 联系人
                fbUserName.add(info.getNickName());
                chat.setContent(module.mContext.getString(R.string.msgCenter_txt_FaceBook_Friend_1, info.getNickName()));
                PossibleFriend dbpons = module.findPossibleFriend(pons.getUserName(), pons.getContactType());
                if (null == dbpons) {
                    // 添加到数据库红点 未读
                    pons.setUnRead(true);
                } else {
                    // 更新到数据库沿用之前的未读状态
                    pons.setUnRead(dbpons.getUnRead());
                }
            }
            // Rows of any other type are still added to the batch but get no UnRead value in this
            // method.
            pons.setPcThirdID(info.getThirdID());
            possibleFriendList.add(pons);
            // requestFriend is only used when the user is not a friend. A pending request keeps
            // the row out of insertInfoList, so it raises no notification, but the row is still
            // saved.
            RequestFriend requestFriend = coreManager.getRequestFriendModule().getRequestFriendByUser(info.getUserName());
            // A user already in the friend table whose IFlag is not 1 is set to IFlag 1 and read,
            // and queued for confirmation. pons is already in possibleFriendList, so these changes
            // are saved too. For example, iFlag 0 for an existing friend gives IFlag 1, UnRead
            // false and a confirmation, while iFlag 1 changes nothing.
            if (coreManager.getFriendModule().getFriend(info.getUserName()) != null) {
                //在好友表中，说明已经是好友，那么不用添加可能好友了
                if (pons.getIFlag().intValue() != 1) {
                    pons.setIFlag(1);
                    pons.setUnRead(false);
                    waitRemoveFromFriend.add(pons.getUserName());
                }

            } else {
                if (requestFriend == null) {
                    insertInfoList.add(pons);
                }
            }
        }
        // Confirms all already-friend names in one call with 1, the same call
        // removeFriendsFromPossible makes.
        if (waitRemoveFromFriend.size() > 0) {
            String[] usernames = new String[waitRemoveFromFriend.size()];
            CoreManager2.getInstance().getFriendModule().confirmPossibleFriends(waitRemoveFromFriend.toArray(usernames), 1);
        }
        if (insertInfoList.size() > 0) {
            chat.setMsgType(10000);
            chat.setChatFriend("New Friends");
            chat.setClientMsgID(String.valueOf(System.currentTimeMillis()));
            chat.setStatus(4);
            chat.setTimeStamp(System.currentTimeMillis() / 1000);
            chat.newCount = insertInfoList.size();

            coreManager.getChatModule();
            if (!insertInfoList.isEmpty()) {
                // After the loop, thirdId comes from the last phone entry, and lastName and
                // nickName from the last entry of any type. Facebook entries count toward neither
                // event. For example, new entries [phone A, link B] give event 21 with A's third
                // id, B's nickname and 1, and event 20 with B's user name, B's nickname and 1.
                String thirdId = null;
                String lastName = null;
                String nickName = null;
                List<PossibleFriend> telephones = new ArrayList<>();
                List<PossibleFriend> links = new ArrayList<>();
                // show friend notification
                for (PossibleFriend pf : insertInfoList) {
                    if (pf.getContactType().intValue() == 7) { // 电话好友
                        telephones.add(pf);
                        thirdId = pf.getPcThirdID();
                    } else if (pf.getContactType().intValue() == 11) { // link好友
                        links.add(pf);
                    }
                    lastName = pf.getUserName();
                    nickName = pf.getNickName();
                }
                ChatMsgNotifier notifier = module.controller.getChatNotifier();
                if (!telephones.isEmpty()) {
                    notifier.notifyMsgEvent(21,
                            thirdId, nickName, telephones.size());
                }
                if (!links.isEmpty()) {
                    notifier.notifyMsgEvent(20,
                            lastName, nickName, links.size());
                }
            }
        }

        // Returns before saving only when no entry had type 7, 9 or 11, so any confirmations sent
        // above have already gone out.
        if (fbUserName.isEmpty() && phoneUserName.isEmpty() && linkUserName.isEmpty()) {
            return false;
        }

        // The whole batch is saved, including already-friends and entries with pending requests;
        // refresh and the update event follow the save.
        module.savePossibleFriends(possibleFriendList); // 存可能好友
        module.controller.refreshPossibleFriends();
        EventPoster.postUpdate();
        // Step 2: Notify
        module.onSyncFriendAck(2, response.nRetCode, response.getErrMsg(), -1, -1);
        return false;
    }
}
