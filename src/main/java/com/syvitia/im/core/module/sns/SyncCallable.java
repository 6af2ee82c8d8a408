/*
 * Stores what a sync brings. It saves new moments from friends, and turns each action group into a
 * mine row, raises the unread count and, for a type-0 sync, raises message events. compute fills
 * sync, snsCount and snsIsFirstAdd, which onResult passes to listeners with the sync code and
 * type. Codes 0 and 207 are stored; any other code stores nothing, but compute still returns true,
 * so listeners are told.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.android.im.msg.SNSActionGroup;
import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.android.im.msg.SNSSync;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.MomentCommentMineDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentCommentMine;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.moment.MomentXmlUtil;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collection;

public final class SyncCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;
    /**
     * Set in compute and read by onResult.
     */
    private SNSSync sync;

    /**
     * True when no sync key of this type was stored before; it stays false for type 0.
     */
    private boolean snsIsFirstAdd = false;
    /**
     * Number of action groups in this sync, counted only for a non-zero type.
     */
    private int snsCount = 0;

    public SyncCallable(MomentModule paramMomentModule, CachedModule mod, SNSSync a) {
        super(mod, a);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object param, Collection list) {
        if ((Boolean) param) {
            if (list != null) {
                for (Callback m : (Collection<Callback>) list) {
                    ((MomentListener) m).onSyncResult(sync.nRetCode, snsCount, sync.nType, snsIsFirstAdd);
                }
            }
        }
    }

    @Override
    protected final Object compute(Object param) {
        sync = (SNSSync) param;
        if (sync.nRetCode == 0 || 207 == sync.nRetCode) {
            for (SNSObject sns : sync.ptObjectList_SNSObject) {
                AppLogger.logDebug("SnsModule", "N2A_SNS_Sync nRetCode:" + sns.nRetCode);
                AppLogger.logDebug("SnsModule", "N2A_SNS_Sync getErrMsg:" + sns.getErrMsg());
                AppLogger.logDebug("SnsModule", "N2A_SNS_Sync llId:" + sns.llId);
                // saveSyncObject keeps only new moments whose author is a known friend.
                momentModule.saveSyncObject(sns);
            }

            // Type 0 stores no key and leaves the count at 0; other types store the key and count
            // every action group.
            if(sync.nType != 0){
                snsIsFirstAdd = momentModule.saveSyncRequestKey(sync.nType, sync.nKey);

                snsCount = sync.ptObjectList_ActionGroup.size();

            }
            for (SNSActionGroup snsActionGroup : sync.ptObjectList_ActionGroup) {
                MomentCommentMine comment = SnsDbManager.buildCommentMine(snsActionGroup, 4);
                // When the referenced moment is not stored, the moment described in the action is
                // saved first so the mine row can show it.
                if(comment != null && SnsDbManager.getMomentByMomentId(comment.getMomentId()) == null && !TextUtils.isEmpty(snsActionGroup.tObjectDesc)){
                    Moment moment = MomentXmlUtil.parseMoment(snsActionGroup.tObjectDesc);
                    if(moment != null) {
                        ArrayList<Moment> moments = new ArrayList<Moment>();
                        moments.add(moment);
                        SnsDbManager.replaceMoments(moments);
                    }
                }
                if(comment != null) {
                    // A reply without a target nickname takes, in order, the friend's remark, the
                    // friend's nickname, the nickname on a stored comment with that reply id, and
                    // finally the target's user name.
                    if(comment.getReplyId() != 0 && TextUtils.isEmpty(comment.getReplyNickName())) {
                        Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(comment.getReplyUserName());
                        if (friend != null) {
                            if (!TextUtils.isEmpty(friend.getRemark())) {
                                comment.setReplyNickName(friend.getRemark());
                            } else {
                                comment.setReplyNickName(friend.getNickName());
                            }
                        } else {
                            // 通过缓存的评论获取nickName 有可能这条评论内容没有被拉到
                            MomentComment commentTmp = SnsDbManager.getCommentByCommentId(comment.getMomentId(), comment.getReplyId());
                            if(commentTmp != null && !TextUtils.isEmpty(commentTmp.getNickName())) {
                                comment.setReplyNickName(commentTmp.getNickName());
                            } else {
                                comment.setReplyNickName(comment.getReplyUserName());
                            }
                        }
                    }
                    MomentCommentMineDao dao = SnsDbManager.getMomentCommentMineDao();
                    // insertOrReplace overwrites a row with the same key, so a repeated action
                    // does not add a second row.
                    dao.insertOrReplace(comment);
                }

                // The unread count rises for every action group, even one that built no row.
                SnsDbManager.setUnreadCount(SnsDbManager.getUnreadCount()+1);

                // Events are raised only for type-0 syncs and rows with notify type 0, naming the
                // friend by display name when known.
                if (sync.nType == 0 && comment != null && comment.getNotifyType() == 0) {
                    String nickName = null;
                    Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(comment.getUserName());
                    if(friend != null){
                       nickName = ContactNameUtil.getFriendDisplayName(friend);
                    } else {
                        nickName = comment.getNickName();
                    }
                    // Type 4 gives event 31 with a reply id and 30 without. Otherwise reply type 0
                    // gives 36 for type 1 and 32 for other types, and any other reply type gives
                    // 33.
                    if (comment.getType() == 4) {
                        if (comment.getReplyId() != 0) {
                            momentModule.core.getChatGroupModule().notifyMsgEvent(31,
                                    comment.getUserName(), nickName, 1);
                        } else {
                            momentModule.core.getChatGroupModule().notifyMsgEvent(30,
                                    comment.getUserName(), nickName, 1);
                        }
                    }
                    else {
                        if (comment.getReplyType() == 0) {
                            if(comment.getType() == 1) {
                                momentModule.core.getChatGroupModule().notifyMsgEvent(
                                        36, comment.getUserName(), nickName, 1);
                            }else {
                                momentModule.core.getChatGroupModule().notifyMsgEvent(
                                        32, comment.getUserName(), nickName, 1);
                            }
                        }
                        else {
                            momentModule.core.getChatGroupModule().notifyMsgEvent(33,
                                    comment.getUserName(), nickName, 1);
                        }
                    }
                }
            }
        }
        return true;
    }

}
