/*
 * Persists and reads social-feed posts ("moments") in the local greenDAO database, together with
 * their media, comments, likes, the user's own comment notices, comment drafts and per-account
 * settings. Server objects are turned into entities by parseSnsObject and buildComment, and
 * replaceMoments then rewrites each moment's row, media rows and comment rows. Read paths query
 * the tables and then enrich each moment with friend info, display URLs, comments and likes before
 * returning it. Likes and comments share the comment table and are told apart by the type column:
 * queries here use type 1 for likes and type 2 for comments. A manager instance also holds a
 * recent-moment deque and a translation cache, and its synchronized methods share that instance's
 * lock.
 */
package com.syvitia.im.core.module.sns;

import android.content.ContentValues;
import android.text.TextUtils;

import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.MomentCommentDao;
import com.syvitia.im.core.dao.MomentCommentDraftDao;
import com.syvitia.im.core.dao.MomentCommentMineDao;
import com.syvitia.im.core.dao.MomentDao;
import com.syvitia.im.core.dao.MomentMediaDao;
import com.syvitia.im.core.dao.MomentSettingDao;
import com.syvitia.im.core.dao.MomentTranslationDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentCommentMine;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.dao.model.MomentSetting;
import com.syvitia.im.core.moment.MomentXmlUtil;
import com.syvitia.im.core.util2.LruCache;
import com.syvitia.im.core.util2.TranslateUtils;
import com.syvitia.android.im.msg.SNSActionGroup;
import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.android.im.msg.SnsCommentInfo;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods are static and need no instance; the synchronized instance methods lock on the
 * manager object, while the static queries and writes take no lock at all.
 */
public final class SnsDbManager {
    /**
     * In-memory list of recent moments, newest at the head when added through addRecentMoment;
     * every access goes through the synchronized methods below, except what callers do with the
     * deque returned by getRecentMoments.
     */
    private final ArrayDeque<Moment> recentMoments = new ArrayDeque<Moment>();
    
    /**
     * Each DAO getter walks from the provider singleton to the current SNS DAO session on every
     * call instead of caching the DAO, so it follows whatever session the database manager holds
     * at that moment.
     */
    public static MomentDao getMomentDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentDao;
    }

    static MomentMediaDao getMomentMediaDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentMediaDao;
    }

    public static MomentCommentDao getMomentCommentDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentCommentDao;
    }

    public static MomentCommentMineDao getMomentCommentMineDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentCommentMineDao;
    }

    public static MomentTranslationDao getMomentTranslationDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentTranslationDao;
    }

    private static MomentSettingDao getMomentSettingDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentSettingDao;
    }

    public static MomentCommentDraftDao getMomentCommentDraftDao() {
        return ImCoreProvider.getInstance().getDbManager().getSnsDaoSession().momentCommentDraftDao;
    }
    //=================================Moment cache=================================
    
    /**
     * recent moments
     */
    public final synchronized void replaceRecentMoments(List<Moment> moments) {
        // Clearing first makes this a full replacement; the list's order is kept. ArrayDeque
        // refuses null elements, so a null entry in the list throws.
        this.recentMoments.clear();
        this.recentMoments.addAll(moments);
    }

    public final synchronized void addRecentMoment(Moment moment) {
        // Pushed at the head, so the most recent addition is the first element seen when
        // iterating.
        this.recentMoments.addFirst(moment);
    }

    public final synchronized Moment findRecentMomentByClientId(String clientId) {
        Moment result = null;
        // The loop has no break: a later match overwrites an earlier one, so with duplicate client
        // ids the entry nearest the tail is returned, and null if nothing matches.
        for (Moment m : this.recentMoments) {
            if (m.getClientId().equals(clientId)) {
                result = m;
            }
        }
        return result;
    }

    public final synchronized boolean removeRecentMoment(Moment moment) {
        // ArrayDeque.remove(Object) uses equals and removes only the first matching occurrence;
        // the return value tells whether anything was removed.
        return this.recentMoments.remove(moment);
    }

    public final synchronized ArrayDeque<Moment> getRecentMoments() {
        // Returns the live deque, not a copy, so changes made by the caller change the cache, and
        // iteration by the caller happens outside this object's lock.
        return recentMoments;
    }
    
    
    
    
    /**
     * Loads one page of the home timeline: moments newer-first by moment id, below the given
     * cursor id, restricted to the user's own posts and posts by friends, each with media,
     * comments and likes attached.
     */
    public static List<Moment> loadTimeline(String stranger, int limit) {
        AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();

        List<Moment> result = new ArrayList<Moment>();
        QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
        // Rows with status 16 are left out of every moment listing in this class.
        WhereCondition iStatus = MomentDao.Properties.Status.notEq(16);
        b.where(iStatus);
        // The stranger argument works as a paging cursor: only moment ids less than it are
        // returned, so passing the last id of the previous page gives the next page; empty means
        // start from the newest.
        if (!TextUtils.isEmpty(stranger)) {
            WhereCondition iUserName = MomentDao.Properties.MomentId.lt(stranger);
            b.where(iUserName);
        }
        // The query asks for at most 20 rows. Because non-friend moments are dropped afterwards, a
        // page can hold fewer than 20 moments even when more exist further down.
        b.limit(20);
        b.orderDesc(MomentDao.Properties.MomentId);

        List<Moment> list = b.build().list();
        int size = list.size();
        // The current user's name comes from the account module here, while the enrichment below
        // uses the account from getCurrentAccount.
        String userName = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName();
        for (int i = 0; i < size; i++) {
            Moment moment = list.get(i);
            Friend f = ImCoreProvider.getInstance().getFriendModule().getFriend(moment.getUserName());
            // A moment is skipped when it is neither the user's own nor by someone the friend
            // module knows; for example a row by a removed contact drops out of the page.
            if ((!userName.equals(moment.getUserName()))
                   && f == null) {
                continue;
            } 
            // Enrichment order per moment: author and at-user info, then media with display URLs,
            // then up to 30 type-2 comments, then up to 30 likes, each list getting friend info
            // for its authors.
            fillMomentFriendInfo(account, moment);

            List<MomentMedia> medias = getMediasByMomentId(moment.getMomentId());
            fillMediaDisplayUrls(account.getUserName(), moment, medias);
            moment.medias = medias;
            
            List<MomentComment> comments = getCommentsForMoment(moment.getMomentId(), 30);
            fillCommentFriendInfo(account, comments);
            moment.comments = comments;

            List<MomentComment> likes = getLikers(moment.getMomentId(), 30);
            fillCommentFriendInfo(account, likes);
            moment.likers = likes;

            result.add(moment);
        }
        return result;
    }

    /**
     * Builds an unsaved Moment from a server object: the body is parsed from the object's XML
     * description, then the header fields, comments, likes and at-user list are copied from the
     * object. Returns null when the object or its XML cannot be parsed.
     */
    public static Moment parseSnsObject(SNSObject momentObject, int status,
            String currentUsername) {
        Moment ret = null;
        if (momentObject != null) {
            // The XML parse supplies content and medias; if it yields null nothing else is filled
            // and the method returns null.
            Moment moment = MomentXmlUtil.parseMoment(momentObject.strXml_ObjectDesc);
            if (moment != null) {
                moment.setMomentId(momentObject.llId);
                moment.setTimestamp(momentObject.iCreateTime);
                moment.setUserName(momentObject.pcUsername);
                moment.setNickName(momentObject.pcNickname);
                moment.setCommentCount(momentObject.iCommentCount);
                moment.setLikeCount(momentObject.iLikeCount);
                moment.setLikeFlag(momentObject.iLikeFlag);
                // The stored status is set to 5 here, whatever value the caller passes in.
                moment.setStatus(5);
                moment.setReadCount(momentObject.iVisitCount);
                moment.setSex(momentObject.iSex);
                moment.setAge(momentObject.iAge);
                String moveToMomentId = null;
                // Picks a preview URL from the first media item when its type is 6 or 2,
                // preferring the small URL and falling back to the big one; it stays null
                // otherwise and is handed to buildComment.
                if (moment.medias != null && !moment.medias.isEmpty()) {
                    MomentMedia m = moment.medias.get(0);
                    if (m.getType() == 6
                            || m.getType() == 2) {
                        moveToMomentId = !TextUtils.isEmpty(m.getUrlSmall()) ? m.getUrlSmall()
                                : m.getUrlBig();
                    }
                }
                List<MomentComment> comments = new ArrayList<MomentComment>();
                // Each server comment and each server like becomes a MomentComment with this
                // moment's id, so replaceMoments can later store them by moment.
                for (SnsCommentInfo comment : momentObject.ptCommentUserList) {
                    comments.add(buildComment(moment.getMomentId(), moveToMomentId,
                            moment.getContent(), comment));
                }
                moment.comments = comments;
                List<MomentComment> likes = new ArrayList<MomentComment>();
                for (SnsCommentInfo like : momentObject.ptLikeUserList) {
                    likes.add(buildComment(moment.getMomentId(), moveToMomentId,
                            moment.getContent(), like));
                }
                moment.likers = likes;
                // The tagged users' names and nicknames are copied into parallel arrays at
                // matching indexes, then joined into the single at-user string that is saved in
                // the row.
                if (momentObject.ptWithUserList != null && !momentObject.ptWithUserList.isEmpty()) {
                    String[] users = new String[momentObject.ptWithUserList.size()];
                    String[] nickNames = new String[momentObject.ptWithUserList.size()];
                    for (int i = 0; i < momentObject.ptWithUserList.size(); i++) {
                        users[i] = momentObject.ptWithUserList.get(i).pcUsername;
                        nickNames[i] = momentObject.ptWithUserList.get(i).pcNickname;
                    }
                    moment.atUserArr = users;
                    moment.atNickNameArr = nickNames;
                    ImCoreProvider.getInstance().getMomentModule();
                    moment.setAtUser(MomentModule.joinAtArray(users, nickNames));
                }
                ret = moment;
            }
        }
        return ret;
    }

    /**
     * Looks up a moment by the client-side id and attaches author, at-user and shared-app info;
     * media, comments and likes are not loaded. Returns null for an empty id or no match, and the
     * first row if several match.
     */
    public static Moment getMomentByClientId(String clientId) {
        Moment data = null;
        if (!TextUtils.isEmpty(clientId)) {
            WhereCondition iClientId = MomentDao.Properties.ClientId.eq(clientId);
            QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
            b.where(iClientId);
            List<Moment> list = b.build().list();
            if (list != null && list.size() > 0) {
                data = list.get(0);
                AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();
                fillMomentFriendInfo(account, data);
            }
        }
        return data;
    }

    /**
     * Same as getMomentByClientId but keyed by the server moment id.
     */
    public static Moment getMomentByMomentId(String momentId) {
        Moment data = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iCondition = MomentDao.Properties.MomentId.eq(momentId);
            QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
            b.where(iCondition);
            List<Moment> list = b.build().list();
            if (list != null && list.size() > 0) {
                data = list.get(0);
                AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();
                fillMomentFriendInfo(account, data);
            }
        }
        return data;
    }

    /**
     * Loads one moment with its full detail: all media, every like and every type-2 comment, plus
     * a cached translation for the device's default language if one is present.
     */
    public final Moment getMomentDetail(String momentId) {
        Moment moment = null;
        if (!TextUtils.isEmpty(momentId)) {
            Moment m = getMomentByMomentId(momentId);
            if (m != null) {
                AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();

                List<MomentMedia> medias = getMediasByMomentId(momentId);
                fillMediaDisplayUrls(account.getUserName(), m, medias);
                m.medias = medias;

                // A limit of 0 makes queryLikes apply no limit, so the detail view gets every like
                // rather than the 30 the timeline uses.
                List<MomentComment> likes = queryLikes(momentId, 0, 0);
                fillCommentFriendInfo(account, likes);
                m.likers = likes;

                List<MomentComment> comments = new ArrayList<MomentComment>();
                // Comments whose status is neither 0 nor 16 come first, then status-0 comments;
                // each group is newest-first on its own, so the merged list is not one single time
                // order.
                List<MomentComment> pendingComments = getPendingComments(
                        momentId, 2);
                List<MomentComment> updatingComments = getReplyComments(
                        momentId, 2);
                if (pendingComments != null && pendingComments.size() > 0) {
                    comments.addAll(pendingComments);
                }
                if (updatingComments != null && updatingComments.size() > 0) {
                    comments.addAll(updatingComments);
                }
                fillCommentFriendInfo(account, comments);
                m.comments = comments;

                //翻译
                if (m != null) {
                    // The cache key is the moment id followed directly by the language code, for
                    // example "123" and "en" give "123en"; a hit marks the translation for
                    // display.
                    String key = TranslateUtils.getDefaultLanguageCode();
                    String translation = this.translationCache.get(m.getMomentId() + key);
                    if (!TextUtils.isEmpty(translation)) {
                        m.isTranslationShow = true;
                        m.translation = translation;
                    }
                }
                
                fillMomentFriendInfo(account, m);
                moment = m;
            }
        }
        return moment;
    }

    /**
     * Despite the parameter name, the lookup is by client id; the moment comes back with author
     * info and media with display URLs, but without comments or likes.
     */
    public static Moment getMomentWithMedia(String id) {
        Moment data = null;
        if (!TextUtils.isEmpty(id)) {
            data = getMomentByClientId(id);
            if (data != null) {
                List<MomentMedia> medias = getMediasByMomentId(data.getMomentId());
                AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();
                fillMediaDisplayUrls(account.getUserName(), data, medias);
                data.medias = medias;
            }
        }
        return data;
    }

    /**
     * Loads every non-16-status moment of one user, newest id first, with media, all type-2
     * comments and up to 30 likes each. There is no page limit, so cost grows with the user's post
     * count; returns null for an empty user name.
     */
    public static List<Moment> getMomentsByUserName(String userName) {
        List<Moment> list = null;
        if (!TextUtils.isEmpty(userName)) {
            long startTime = System.currentTimeMillis();
            AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();
            
            WhereCondition iUserName = MomentDao.Properties.UserName.eq(userName);
            WhereCondition iStatus = MomentDao.Properties.Status.notEq(16);
            
            QueryBuilder<Moment> builder = QueryBuilder.internalCreate(getMomentDao());
            // Passing both conditions to one where call combines them with AND.
            builder.where(iUserName, iStatus);
            builder.orderDesc(MomentDao.Properties.MomentId);
            
            list = builder.build().list();

            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Moment moment = list.get(i);
                    fillMomentFriendInfo(account, moment);
                    
                    List<MomentMedia> medias = getMediasByMomentId(moment.getMomentId());
                    fillMediaDisplayUrls(account.getUserName(), moment, medias);
                    moment.medias = medias;
                    
                    String momentId = moment.getMomentId();
                    List<MomentComment> comments = null;
                    // Comments are queried inline here, with the same status condition as
                    // getCommentsForMoment but with no count passed. Each
                    // comment's at-user string is parsed before friend info is attached.
                    if (!TextUtils.isEmpty(momentId)) {
                        WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
                        WhereCondition iType = MomentCommentDao.Properties.Type.eq(2);
                        WhereCondition iCommentStatus = MomentCommentDao.Properties.Status.notEq(16);
                        QueryBuilder<MomentComment> commentBuilder = QueryBuilder.internalCreate(getMomentCommentDao());
                        commentBuilder.where(iMomentID, iType, iCommentStatus);
                        commentBuilder.orderDesc(MomentCommentDao.Properties.Timestamp);
                        comments = commentBuilder.build().list();
                        if (comments != null) {
                            int commentCount = comments.size();
                            for (int j = 0; j < commentCount; j++) {
                                MomentComment comment = comments.get(j);
                                ImCoreProvider.getInstance().getMomentModule();
                                MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
                            }
                        }
                    }
                    fillCommentFriendInfo(account, comments);
                    moment.comments = comments;

                    List<MomentComment> likers = getLikers(moment.getMomentId(), 30);
                    fillCommentFriendInfo(account, likers);
                    moment.likers = likers;
                }
            }
            
            // The elapsed time in milliseconds for the whole load is written to the debug log.
            long endTime = System.currentTimeMillis();
            AppLogger.logDebug("SnsDBMng", "getMomentByUserName_time:" + (endTime -startTime) + "ms");
        }
        return list;
    }
    
    
    /**
     * Pages through one user's moments: rows by that user with ids below the momentId cursor, at
     * most limit rows, newest first, each enriched like the timeline. Returns null when the user
     * name is empty; an empty cursor starts from the newest.
     */
    public static List<Moment> loadTimelinePage(String stranger, String momentId, int limit) {
        List<Moment> result = null;
        if (!TextUtils.isEmpty(stranger)) {
            AccountInfo account = ImCoreProvider.getInstance().getCurrentAccount();
            
            result = new ArrayList<Moment>();
            QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
            
            WhereCondition iUserName = MomentDao.Properties.UserName.eq(stranger);
            WhereCondition iStatus = MomentDao.Properties.Status.notEq(16);
            b.where(iUserName, iStatus);
            if (!TextUtils.isEmpty(momentId)) {
                WhereCondition iCondition = MomentDao.Properties.MomentId.lt(momentId);
                b.where(iCondition);
            }
            b.limit(limit);
            b.orderDesc(MomentDao.Properties.MomentId);
            
            List<Moment> list = b.build().list();

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Moment moment = list.get(i);
                fillMomentFriendInfo(account, moment);

                List<MomentMedia> medias = getMediasByMomentId(moment.getMomentId());
                fillMediaDisplayUrls(account.getUserName(), moment, medias);
                moment.medias = medias;
                
                List<MomentComment> comments = getCommentsForMoment(moment.getMomentId(), 30);
                fillCommentFriendInfo(account, comments);
                moment.comments = comments;

                List<MomentComment> likers = getLikers(moment.getMomentId(), 30);
                fillCommentFriendInfo(account, likers);
                moment.likers = likers;
                
                result.add(moment);
            }
        }
        return result;
    }

    /**
     * Returns raw moments with exactly the given status, oldest first by timestamp, without any
     * enrichment.
     */
    public static List<Moment> getMomentsByStatus(int iStatus) {
        WhereCondition iStatusInt = MomentDao.Properties.Status.eq(iStatus);
        QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
        b.where(iStatusInt);
        b.orderAsc(MomentDao.Properties.Timestamp);
        return b.build().list();
    }

    /**
     * Returns raw moments whose timestamp is in the half-open range from startTime to endTime,
     * optionally for one user, newest id first.
     */
    public static List<Moment> getMomentsSince(long startTime, long endTime,
            String userName) {
        // The start bound is built as a raw ">=?" condition so it is inclusive while the end bound
        // uses lt and is exclusive: with start 100 and end 200, a moment at 100 is included and
        // one at 200 is not.
        WhereCondition iStartTime = new WhereCondition.PropertyCondition(MomentDao.Properties.Timestamp, ">=?",
                String.valueOf(startTime));
        WhereCondition iEndTime = MomentDao.Properties.Timestamp.lt(String
                .valueOf(endTime));
        QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
        b.where(iStartTime, iEndTime);
        if (!TextUtils.isEmpty(userName)) {
            WhereCondition iUserName = MomentDao.Properties.UserName.eq(userName);
            b.where(iUserName);
        }
        b.orderDesc(MomentDao.Properties.MomentId);
        return b.build().list();
    }

    
    
    /**
     * Counts one user's moments leaving out status 16, matching what getMomentsByUserName would
     * list.
     */
    public static long countMomentsByUserName(String strUserName) {
        WhereCondition iUserName = MomentDao.Properties.UserName.eq(strUserName);
        WhereCondition iStutus = MomentDao.Properties.Status.notEq(16);
        QueryBuilder<Moment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentDao());
        b.where(iUserName, iStutus);
        return b.buildCount().count();
    }
    
    /**
     * Fills the moment's non-persisted display fields: the author as a Friend (built from the
     * account for the user's own posts, looked up otherwise, possibly null), the parsed at-user
     * arrays and the shared-app fields.
     */
    private static void fillMomentFriendInfo(AccountInfo account, Moment moment) {
        if (moment != null) {
            // With a null account the author is left unset, but at-user and shared-app parsing
            // still run.
            if (account != null) {
                if (account.getUserName().equals(moment.getUserName())) {
                    ImCoreProvider.getInstance().getMomentModule();
                    moment.friend = MomentModule.toFriend(account);
                } else {
                    moment.friend = ImCoreProvider.getInstance().getFriendModule().getFriend(moment.getUserName());
                }
            }
            ImCoreProvider.getInstance().getMomentModule();
            MomentModule.parseMomentAtUsers(moment.getAtUser(), moment);
            // The shared-app info is JSON with app_name, app_downurl and app_package. getString
            // throws on a missing key, the exception is swallowed, and fields set before it keep
            // their values: JSON holding only app_name sets appName and leaves the other two as
            // they were.
            if (!TextUtils.isEmpty(moment.getShareAppInfo())) {
                try {
                    JSONObject json = new JSONObject(moment.getShareAppInfo());
                    moment.appName = json.getString("app_name");
                    moment.appDownUrl = json.getString("app_downurl");
                    moment.appPackage = json.getString("app_package");
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * insertOrReplace writes the moment whether or not a row with its key already exists.
     */
    public static void saveMoment(Moment moment) {
        MomentDao mDao = getMomentDao();
        mDao.insertOrReplace(moment);
    }

    /**
     * Updates status and timestamp for the row with this client id while leaving its moment id
     * unchanged.
     */
    public final synchronized void updateMomentStatusByClientId(String clientId,
            int status, long updateTime) {
        this.updateMomentByClientId(clientId, null, status, updateTime);
    }

    public final synchronized void updateMomentByClientId(String clientId, String momentId,
            int status, long updateTime) {
        if (!TextUtils.isEmpty(clientId)) {
            try {
                ContentValues values = new ContentValues();
                values.put(MomentDao.Properties.Status.columnName, status);
                values.put(MomentDao.Properties.Timestamp.columnName, updateTime);
                // A null momentId keeps the stored moment id; a non-null one overwrites it, which
                // is how a locally created row can receive its server id along with the new
                // status.
                if (momentId != null) {
                    values.put(MomentDao.Properties.MomentId.columnName, momentId);
                }
                String whereClause = MomentDao.Properties.ClientId.columnName + "=?";
                SnsDbManager.getMomentDao().updateRows(values, whereClause,
                        new String[] { clientId });
            } catch (Exception exception) {
                // Failures are logged and swallowed, so the caller gets no sign that the update
                // did not happen.
                AppLogger.logError("SnsDBMng", "updateMomentByClientID_Exception:" + exception.getMessage());
            }
        }
    }

    /**
     * Sets the status of every row with this moment id. True means the update ran without an
     * exception, not that a row matched; false for an empty id or an exception.
     */
    public final synchronized boolean updateMomentStatusByMomentId(
            String momentId, int status) {
        boolean ret = false;
        if (!TextUtils.isEmpty(momentId)) {
            try {
                ContentValues values = new ContentValues();
                values.put(MomentDao.Properties.Status.columnName, status);
                String whereClause = MomentDao.Properties.MomentId.columnName + "=?";
                SnsDbManager.getMomentDao().updateRows(values, whereClause,
                        new String[] { momentId });
                ret = true;
            } catch (Exception exception) {
                AppLogger.logError("SnsDBMng", "updateMomentByMomentID_exception:" + exception.getMessage());
            }
        }
        return ret;
    }

    /**
     * Writes a new comment count for the moment; the return value follows the same rule as
     * updateMomentStatusByMomentId.
     */
    public final synchronized boolean updateMomentCommentCount(String momentId,
            int commentCount) {
        boolean ret = false;
        if (!TextUtils.isEmpty(momentId)) {
            try {
                ContentValues values = new ContentValues();
                values.put(MomentDao.Properties.CommentCount.columnName, commentCount);
                String whereClause = MomentDao.Properties.MomentId.columnName + "=?";
                SnsDbManager.getMomentDao().updateRows(values, whereClause,
                        new String[] { momentId });
                ret = true;
            } catch (Exception exception) {
                AppLogger.logError("SnsDBMng", "updateMomentByCommentCount_exception:" + exception.getMessage());
            }
        }
        return ret;
    }

    /**
     * Writes like count and like flag together in one update; the return value follows the same
     * rule as updateMomentStatusByMomentId.
     */
    public final synchronized boolean updateMomentLikeCount(String momentId,
            int likeCount, int likeFlag) {
        boolean ret = false;
        if (!TextUtils.isEmpty(momentId)) {
            try {
                ContentValues values = new ContentValues();
                values.put(MomentDao.Properties.LikeCount.columnName, likeCount);
                values.put(MomentDao.Properties.LikeFlag.columnName, likeFlag);
                String whereClause = MomentDao.Properties.MomentId.columnName + "=?";
                SnsDbManager.getMomentDao().updateRows(values, whereClause,
                        new String[] { momentId });
                ret = true;
            } catch (Exception exception) {
                AppLogger.logError("SnsDBMng", "updateMomentByLikeCount_exception:" + exception.getMessage());
            }
        }
        return ret;
    }

    /**
     * Updates by the entity's key, and only when the moment carries a non-empty moment id;
     * otherwise nothing is written.
     */
    public static void updateMoment(Moment moment) {
        MomentDao mDao = getMomentDao();
        if (moment != null && !TextUtils.isEmpty(moment.getMomentId())) {
            mDao.update(moment);
        }
    }

    /**
     * Wraps one server object in a list and stores it through saveSnsObjects with status 5.
     */
    public final void saveSnsObject(SNSObject moment, int status){
        ArrayList<SNSObject> objs = new ArrayList<SNSObject>();
        objs.add(moment);
        saveSnsObjects(objs, 5);
    }
    
    /**
     * Parses and stores a batch of server objects and returns the moment id of the last one
     * stored, or an empty string when none was stored.
     */
    public static String saveSnsObjects(ArrayList<SNSObject> momentObjects,
            int status) {
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        String currentUsername = null;
        if (account != null) {
            currentUsername = account.getUserName();
        }

        String momentId = "";
        ArrayList<Moment> moments = new ArrayList<Moment>();
        for (SNSObject momentObject : momentObjects) {
            // Only objects whose iNoChange is 0 are parsed and saved; the others leave the
            // database untouched.
            if(momentObject.iNoChange == 0){
                Moment moment = parseSnsObject(momentObject,
                        5, currentUsername);
                if (moment != null) {
                    moments.add(moment);
                    momentId = moment.getMomentId();
                }
            }
        }
        // All parsed moments are written in one replaceMoments call after the loop, so an empty
        // result list makes that call a no-op.
        replaceMoments(moments);
        return momentId;
    }

    /**
     * Rewrites each moment and its children from scratch: the old moment row, media rows and all
     * comment-table rows for the id are deleted before the new ones are written, so rows absent
     * from the server data are gone afterwards.
     */
    public static void replaceMoments(ArrayList<Moment> moments) {
        if (!moments.isEmpty()) {
            try {
                for (Moment moment : moments) {
                    // Deleting by moment id first also removes rows with the same moment id but a
                    // different primary key, which insertOrReplace alone would leave in place.
                    deleteMomentByMomentId(moment.getMomentId());
                    // insert new moment
                    getMomentDao().insertOrReplace(moment);
                    deleteMediasByMomentId(moment.getMomentId());
                    List<MomentMedia> medias = moment.medias;
                    if (medias != null && !medias.isEmpty()) {
                        getMomentMediaDao().insertOrReplaceInTx(medias);
                    }
                    // This removes likes as well as comments, because the delete filters only on
                    // moment id; saveComments and saveLikers then put back what the moment
                    // carries.
                    deleteCommentsByMomentId(moment.getMomentId());
                    List<MomentComment> comments = moment.comments;
                    saveComments(comments);
                    List<MomentComment> likers = moment.likers;
                    saveLikers(likers);
                }
            } catch (Exception e) {
                // One try wraps the whole loop, so an exception stops it: moments after the
                // failing one are not written, and the error is only logged.
                AppLogger.logError("SnsDBMng", "replaceMoments_exception:" + e.toString());
            }
        }
    }

    /**
     * @param list
     * @desc delete a list of moments along with associate comments and likes.
     */
    public static void deleteMomentsAndRelated(List<Moment> list) {
        // Deletes moments with their likes, comments and media, skipping moments whose own status
        // is 11, 13, 15 or 16; a null or empty list does nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        
        for (Moment moment : list) {
            // Moments in any of these four statuses are left in the database with all of their
            // child rows.
            if (11 == moment.getStatus()
                    || 13 == moment.getStatus()
                    || 15 == moment.getStatus() 
                    || 16 == moment.getStatus()) {
                continue;
            }

            // 1.Delete likes for the moment
            deleteLikers(moment.getMomentId(), null);
            
            // 2. Delete comments for the moment
            String strMomentId = moment.getMomentId();
            // The likes above were removed for every user, because deleteLikers gets a null user
            // name. This delete keeps comment rows whose status is 11, 13, 15 or 16.
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            // Comment-table rows of the moment are deleted unless their own status is 11, 13, 15
            // or 16.
            b.where(MomentCommentDao.Properties.MomentId.eq(strMomentId),
                    MomentCommentDao.Properties.Status
                    .notIn(11, 13, 15, 16));
            b.buildDelete().executeDeleteWithoutDetachingEntities();

            
            // 3. Delete media entities
            String strMomentID = moment.getMomentId();
            // Media are deleted only for a non-empty moment id, and media rows in the same four
            // statuses are kept.
            if (!TextUtils.isEmpty(strMomentID)) {
                QueryBuilder<MomentMedia> b2 = QueryBuilder.internalCreate(SnsDbManager.getMomentMediaDao());
                b2.where(MomentMediaDao.Properties.MomentId.eq(strMomentID),
                        MomentMediaDao.Properties.Status
                        .notIn(11, 13, 15, 16));
                b2.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            
            // 4. Delete the moment itself
            getMomentDao().delete(moment);
        }
    }
    
    /**
     * Removes every moment row with this id without touching media or comments; an empty id is not
     * checked here.
     */
    private static void deleteMomentByMomentId(String momentId) {
        MomentDao mDao = getMomentDao();
        QueryBuilder<Moment> builder = QueryBuilder.internalCreate(mDao);
        builder.where(MomentDao.Properties.MomentId.eq(momentId));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes moment rows by client id only; media and comments stay, and an empty id does
     * nothing.
     */
    public static void deleteMomentByClientId(String strClientID) {
        MomentDao mDao = getMomentDao();

        if (!TextUtils.isEmpty(strClientID)) {
            QueryBuilder<Moment> builder = QueryBuilder.internalCreate(mDao);
            builder.where(MomentDao.Properties.ClientId.eq(strClientID));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Full removal of one moment: comments and likes, media, the draft stored with comment id 0,
     * then the moment row itself.
     */
    public static void deleteMomentCascade(String strMomentID) {
        deleteCommentsByMomentId(strMomentID);
        deleteMediasByMomentId(strMomentID);
        deleteCommentDraft(strMomentID, 0);
        deleteMomentByMomentId(strMomentID);
    }
    
    
    
    
    
    /**
     * Returns the media rows stored for a moment id in the table's default order, or null for an
     * empty id.
     */
    public static List<MomentMedia> getMediasByMomentId(String momentId) {
        List<MomentMedia> list = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iCondition = MomentMediaDao.Properties.MomentId.eq(momentId);
            QueryBuilder<MomentMedia> b = QueryBuilder.internalCreate(SnsDbManager.getMomentMediaDao());
            b.where(iCondition);
            list = b.build().list();
        }
        return list;
    }

    /**
     * unique() expects at most one row with this media id; returns null for an empty id or no
     * match.
     */
    public static MomentMedia getMediaByMediaId(String mediaId) {
        MomentMedia data = null;
        if (!TextUtils.isEmpty(mediaId)) {
            WhereCondition iCondition = MomentMediaDao.Properties.MediaId.eq(mediaId);
            QueryBuilder<MomentMedia> b = QueryBuilder.internalCreate(SnsDbManager.getMomentMediaDao());
            b.where(iCondition);
            data = b.build().unique();
        }
        return data;
    }

    /**
     * Decides for each media item which URL the UI loads (media.imgShowUrl), whether it counts as
     * the large image, its file type, and whether it is a vertically long image. Local files are
     * preferred when they exist, and otherwise the remote big or small URL is chosen through
     * MomentModule.isAvatarReady.
     */
    private static void fillMediaDisplayUrls(String currentUser, Moment moment,
            List<MomentMedia> medias) {
        if (medias != null && medias.size() > 0) {
            for (int i = 0; i < medias.size(); i++) {
                MomentMedia media = medias.get(i);
                String currentUrl;
                boolean isLoadLargeImage = false;
                ImCoreProvider.getInstance().getMomentModule();
                // For a moment that MomentModule.isFinalMoment accepts, the media's local file
                // path is used directly as a file URL.
                if (MomentModule.isFinalMoment(moment)) {
                    currentUrl = "file://" + media.getFilePath();
                    media.fileType = StorageUtil.getImageFormat(media
                            .getFilePath());
                } else {
                    ImCoreProvider.getInstance().getMomentModule();
                    // When MomentModule.isLocalImage says the file path belongs to a local image
                    // for this user and author, the local file is used too, starting out as
                    // not-large.
                    if (MomentModule.isLocalImage(currentUser, moment.getUserName(),
                            media.getFilePath())) {// 本地图片
                        currentUrl = "file://" + media.getFilePath();
                        media.fileType = StorageUtil.getImageFormat(media
                                .getFilePath());
                        isLoadLargeImage = false;
                    } else {
                        ImCoreProvider.getInstance().getMomentModule();
                        // Otherwise isAvatarReady, given the big URL and the number of media in
                        // the moment, decides between the big and the small remote image.
                        isLoadLargeImage = MomentModule.isAvatarReady(media.getUrlBig(), 
                                medias.size());
                        if (isLoadLargeImage) {
                            currentUrl = media.getUrlBig();
                            // The image loader's disk cache maps the remote URL to a cache file;
                            // the file type is read from that file only when it exists.
                            File file = ImageLoader.getInstance().getDiskCache().get(currentUrl);        
                            if (file.exists()) {
                                media.fileType = StorageUtil
                                        .getImageFormat(file.getAbsolutePath());
                            }
                            // If a file with "_small" appended to the cached big image's path
                            // exists, that local file is shown instead of the remote big URL.
                            if (FileUtils.fileExists(file.getPath()
                                    + "_small")) {
                                currentUrl = "file://" + file.getPath()
                                        + "_small";
                            }
                        } else {
                            currentUrl = media.getUrlSmall();
                            File file = ImageLoader.getInstance().getDiskCache().get(currentUrl);        
                            if (file.exists()) {
                                media.fileType = StorageUtil
                                        .getImageFormat(file.getAbsolutePath());
                            }
                        }
                    }
                }
                // A null URL becomes an empty string so the file-URL check below cannot fail on
                // null.
                if (currentUrl == null) {
                    currentUrl = "";
                }
                //如果是本地图地,检查是否本地文件存在
                if(currentUrl.startsWith("file://")){
                    // The file URL is kept when its file exists and the item is then marked large;
                    // for example a deleted local photo falls back to the remote big or small URL
                    // through the same isAvatarReady choice.
                    if(FileUtils.fileExists(currentUrl.replace("file://", ""))){
                        isLoadLargeImage = true;
                    }else{
                        ImCoreProvider.getInstance().getMomentModule();
                        isLoadLargeImage = MomentModule.isAvatarReady(media.getUrlBig(), 
                                medias.size());
                        if (isLoadLargeImage) {
                            currentUrl = media.getUrlBig();
                        }else{
                            currentUrl = media.getUrlSmall();
                        }
                    }
                }
                // These fields are display-only and are filled on the list passed in, which the
                // callers then attach to the moment.
                media.imgShowUrl = currentUrl;
                media.isLoadLargeImage = isLoadLargeImage;
                // Whether the image is a vertically long one is decided from the stored width and
                // height alone.
                media.isLongImageByVertical = ImageUtil.isVerticalLongImage(media.getWidth(), media.getHeigth());
            }
        }
    }

    /**
     * A plain insert; the database decides what happens when a row with the same key already
     * exists.
     */
    public static void saveMedia(MomentMedia media) {
        MomentMediaDao mDao = SnsDbManager.getMomentMediaDao();
        mDao.insert(media);
    }

    /**
     * Updates the media row by its key and then calls refresh on the DAO; a null media is ignored.
     */
    public static void updateMedia(MomentMedia media) {
        MomentMediaDao mDao = getMomentMediaDao();
        if (media != null) {
            mDao.update(media);
            mDao.refresh();
        }
    }

    /**
     * Updates one media row by media id: status and a timestamp always, and each URL only when
     * non-empty, so an empty argument keeps the stored URL. Returns true only when at least one
     * row changed.
     */
    public final synchronized boolean updateMediaStatusAndUrls(String mediaId,
            int status, String url, String fullUrl, String thumbUrl) {
        boolean success = false;
        if (!TextUtils.isEmpty(mediaId)) {
            try {
                ContentValues values = new ContentValues();
                values.put(MomentMediaDao.Properties.Status.columnName, status);
                // The timestamp is stored in whole seconds: 5250 ms becomes 5.
                values.put(MomentMediaDao.Properties.Timestamp.columnName,
                        System.currentTimeMillis() / 1000);
                if (!TextUtils.isEmpty(url)) {
                    values.put(MomentMediaDao.Properties.UrlOriginal.columnName, url);
                }
                if (!TextUtils.isEmpty(fullUrl)) {// 大图
                    values.put(MomentMediaDao.Properties.UrlBig.columnName, fullUrl);
                }
                if (!TextUtils.isEmpty(thumbUrl)) {// 小图
                    values.put(MomentMediaDao.Properties.UrlSmall.columnName, thumbUrl);
                }

                String whereClause = MomentMediaDao.Properties.MediaId.columnName + "=?";
                // A result of 0 rows means no media row had this id; that is logged as a failure
                // and success stays false.
                int rows = getMomentMediaDao().update3(values, whereClause,new String[] { mediaId });
                if (rows == 0) {
                    AppLogger.logError("SnsDBMng", "updateMomentMedia_url_failure");
                } else {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logError("SnsDBMng", "updateMomentMedia_url_Exception:" + e.getMessage());
                AppLogger.logError("SnsDBMng", "updateMomentMedia_strMediaID:"+mediaId+",istatus:"+status+",strUrl:"+fullUrl+",thumbUrl:"+thumbUrl);
            }
        }
        return success;
    }

    /**
     * Deletes every media row of a moment; an empty id does nothing.
     */
    public static void deleteMediasByMomentId(String momentId) {
        if (!TextUtils.isEmpty(momentId)) {
            MomentMediaDao mDao = getMomentMediaDao();
            WhereCondition iMomentID = MomentMediaDao.Properties.MomentId.eq(momentId);
            QueryBuilder<MomentMedia> b2 = QueryBuilder.internalCreate(mDao);
            b2.where(iMomentID);
            b2.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Attaches the author as a Friend to each comment (built from the account for the user's own
     * comments) and, for replies, the replied-to user; does nothing when the account or list is
     * null or empty.
     */
    private static void fillCommentFriendInfo(AccountInfo account, List<MomentComment> comments) {
        if (account == null || comments == null || comments.size() == 0) {
            return;
        }
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            MomentComment comment = comments.get(i);
            if (account.getUserName().equals(comment.getUserName())) {
                ImCoreProvider.getInstance().getMomentModule();
                comment.friend = MomentModule.toFriend(account);
            } else {
                comment.friend = ImCoreProvider.getInstance().getFriendModule().getFriend(comment.getUserName());
            }

            // A reply id of 0 marks a top-level comment, so only real replies look up the
            // replied-to user, which may be null.
            if(comment.getReplyId() != 0){
                comment.replyFriend = ImCoreProvider.getInstance().getFriendModule().getFriend(comment.getReplyUserName());
            }
        }
    }

    /**
     * Copies one server comment or like into an unsaved MomentComment bound to the given moment
     * id; returns null when the info is null. The URL and content arguments are not stored on the
     * comment.
     */
    public static MomentComment buildComment(String momentId, String momentUrl,
            String momentContent, SnsCommentInfo commentInfo) {
        MomentComment comment = null;
        if (commentInfo != null) {
            comment = new MomentComment();
            comment.setCommentId(commentInfo.iCommentId);
            comment.setUserName(commentInfo.pcUsername);
            comment.setNickName(commentInfo.pcNickname);
            comment.setTimestamp(commentInfo.iCreateTime);
            comment.setContent(commentInfo.pcContent);
            comment.setMomentId(momentId);
            comment.setReplyId(commentInfo.iReplyCommentId);
            comment.setReplyUserName(commentInfo.pcReplyUsername);
            comment.setReplyNickName(commentInfo.pcReplyNickname);
            comment.setType(commentInfo.iType);
            // The names and the nicknames are sized from their own lists, so the two arrays have
            // equal length only when the server sends lists of equal length; both feed the joined
            // at-user string.
            if(commentInfo.ptWithUserList != null && !commentInfo.ptWithUserList.isEmpty()){
                String[] users = new String[commentInfo.ptWithUserList.size()];
                for(int i = 0; i<commentInfo.ptWithUserList.size();i++){
                    users[i] = commentInfo.ptWithUserList.get(i);
                }
                comment.atUsers = users;
                
                String[] nicks = new String[commentInfo.ptWithNickNameList.size()];
                for(int i = 0; i<commentInfo.ptWithNickNameList.size();i++){
                    nicks[i] = commentInfo.ptWithNickNameList.get(i);
                }
                comment.atNickNames = nicks;
                
                ImCoreProvider.getInstance().getMomentModule();
                comment.setAtUser(MomentModule.joinAtArray(users, nicks));
            }
        }
        return comment;
    }

    /**
     * Returns up to maxCommentPerMoment type-2 comments that are not status 16, newest first, with
     * at-user arrays parsed; null for an empty moment id.
     */
    private static List<MomentComment> getCommentsForMoment(String momentId,
            int maxCommentPerMoment) {
        List<MomentComment> list = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition iType = MomentCommentDao.Properties.Type.eq(2);
            WhereCondition iStatus = MomentCommentDao.Properties.Status.notEq(16);
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            b.where(iMomentID, iType, iStatus);
            b.orderDesc(MomentCommentDao.Properties.Timestamp);
            b.limit(maxCommentPerMoment);
            list = b.build().list();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    MomentComment comment = list.get(i);
                    ImCoreProvider.getInstance().getMomentModule();
                    MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
                }
            }
        }
        return list;
    }

    /**
     * Finds one comment by moment id and comment id, parsing its at-users; unique() expects at
     * most one such row. Returns null for an empty moment id or no match.
     */
    public static MomentComment getCommentByCommentId(String momentId, int commentId) {
        MomentComment data = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition iCommentID = MomentCommentDao.Properties.CommentId.eq(commentId);
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            b.where(iMomentID, iCommentID);
            data = b.build().unique();
            if (data != null) {
                ImCoreProvider.getInstance().getMomentModule();
                MomentModule.parseCommentAtUsers(data.getAtUser(), data);
            }
        }
        return data;
    }

    /**
     * Returns every comment-table row with the given status, oldest first, with at-users parsed;
     * unlike the other lookups this never returns null.
     */
    public static List<MomentComment> getCommentsByStatus(int iStatus) {
        List<MomentComment> result = new ArrayList<MomentComment>();
        WhereCondition iStatusInt = MomentCommentDao.Properties.Status.eq(iStatus);
        QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
        b.where(iStatusInt);
        b.orderAsc(MomentCommentDao.Properties.Timestamp);
        List<MomentComment> list = b.build().list();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MomentComment comment = list.get(i);
            ImCoreProvider.getInstance().getMomentModule();
            MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
            result.add(comment);
        }
        return result;
    }

    /**
     * @param momentId
     * @param userName
     * @return the type 1 comment left by the given user on the moment.
     */
    public static MomentComment getCommentByMomentAndUser(String momentId, String userName) {
        // Returns the first matching row when several exist, or null when the ids are empty or
        // nothing matches.
        MomentComment comment = null;
        if (!TextUtils.isEmpty(momentId) && !TextUtils.isEmpty(userName)) {
            WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition iUserName = MomentCommentDao.Properties.UserName.eq(userName);
            WhereCondition iType = MomentCommentDao.Properties.Type.eq(1);
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            b.where(iMomentID, iUserName, iType);
            List<MomentComment> list = b.build().list();
            if (list != null && list.size() > 0) {
                comment = list.get(0);
                ImCoreProvider.getInstance().getMomentModule();
                MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
            }
        }
        return comment;
    }

    /**
     * Returns up to 30 newest likes for the moment through queryLikes starting at offset 0.
     */
    private static List<MomentComment> getLikers(String momentId, int maxLikesPerMoment) {
        return queryLikes(momentId, 0, 30);
    }
    
    /**
     * Lists likes for a moment that are not status 16, newest first, with at-users parsed; null
     * for an empty id.
     */
    private static List<MomentComment> queryLikes(String momentId, int offset, int limit) {
        List<MomentComment> list = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition iType = MomentCommentDao.Properties.Type.eq(1); // type 1: likes
            WhereCondition iStatus = MomentCommentDao.Properties.Status.notEq(16);
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            b.where(iMomentID, iType, iStatus);
            b.orderDesc(MomentCommentDao.Properties.Timestamp);
            // Only a positive limit is applied, so 0 or below returns every like, as
            // getMomentDetail relies on.
            if (limit > 0) {
                b.limit(limit);
            }
            list = b.build().list();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    final MomentComment comment = list.get(i);
                    ImCoreProvider.getInstance().getMomentModule();
                    MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
                }
            }
        }
        return list;
    }

    /**
     * Lists a moment's type-2 comments whose status is neither 0 nor 16, newest first;
     * getMomentDetail shows them ahead of the status-0 ones.
     */
    private static List<MomentComment> getPendingComments(String momentId, int replyOffset) {
        List<MomentComment> list = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition iType = MomentCommentDao.Properties.Type.eq(2);
            
            // The two notEq conditions are combined with AND, excluding both 0 and 16.
            WhereCondition iStatus1 = MomentCommentDao.Properties.Status.notEq(0);
            WhereCondition iStatus2 = MomentCommentDao.Properties.Status.notEq(16);
            
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            b.where(iMomentID, iType, iStatus1, iStatus2);
            b.orderDesc(MomentCommentDao.Properties.Timestamp);
            list = b.build().list();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    MomentComment comment = list.get(i);
                    ImCoreProvider.getInstance().getMomentModule();
                    MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
                }
            }
        }
        return list;
    }

    /**
     * Lists a moment's type-2 comments with status exactly 0, newest first, with at-users parsed.
     */
    private static List<MomentComment> getReplyComments(String momentId, int replyOffset) {
        List<MomentComment> list = null;
        if (!TextUtils.isEmpty(momentId)) {
            WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition iType = MomentCommentDao.Properties.Type.eq(2);
            WhereCondition iStatus = MomentCommentDao.Properties.Status.eq(0);
            QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
            b.where(iMomentID, iType, iStatus);
            b.orderDesc(MomentCommentDao.Properties.Timestamp);
            list = b.build().list();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    MomentComment comment = list.get(i);
                    ImCoreProvider.getInstance().getMomentModule();
                    MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
                }
            }
        }
        return list;
    }

    /**
     * Upserts a list of comments keyed by moment id and comment id, first filling a missing reply
     * nickname. An existing row keeps its primary key and is overwritten with the incoming values;
     * a new pair is inserted.
     */
    public static void saveComments(List<MomentComment> comments) {
        if (comments != null && !comments.isEmpty()){
            for (MomentComment comment : comments) {
                // The reply nickname is resolved in this order: the friend's remark, the friend's
                // nickname, the nickname stored on the replied-to comment, and finally the raw
                // reply user name.
                if(comment != null && comment.getReplyId()!=0){
                    if(TextUtils.isEmpty(comment.getReplyNickName())){
                        Friend f = ImCoreProvider.getInstance().getFriendModule().getFriend(comment.getReplyUserName());
                        if (f != null) {
                            if (!TextUtils.isEmpty(f.getRemark())) {
                                 comment.setReplyNickName(f.getRemark());
                             } else {
                                 comment.setReplyNickName(f.getNickName());
                             }
                        }else{
                            // This database lookup finds the replied-to comment only if it was
                            // saved earlier, so saving a reply before its parent ends in the
                            // user-name fallback.
                            MomentComment c = getCommentByCommentId(comment.getMomentId(), comment.getReplyId());
                            if(c != null && !TextUtils.isEmpty(c.getNickName())){
                                comment.setReplyNickName(c.getNickName());
                            }else{
                                comment.setReplyNickName(comment.getReplyUserName());
                            }
                        }
                    }
                }
                // Copying the existing row's id onto the incoming entity is what makes update
                // target that row instead of failing to match a key.
                MomentComment data = getCommentByCommentId(comment.getMomentId(), comment.getCommentId());
                if (data != null) {
                    comment.setId(data.getId());
                    getMomentCommentDao().update(comment);
                } else {
                    MomentCommentDao mDao = getMomentCommentDao();
                    mDao.insert(comment);
                }
            }
        }
    }

    /**
     * Upserts likes keyed by moment id, user name and type 1, so one user keeps at most one like
     * row per moment; a like with an empty moment id or user name is always inserted.
     */
    public static void saveLikers(List<MomentComment> likers) {
        if (likers != null && !likers.isEmpty()) {
            for (MomentComment liker : likers) {
                MomentComment data = null;
                String momentId = liker.getMomentId();
                String userName = liker.getUserName();

                if (!TextUtils.isEmpty(momentId) && !TextUtils.isEmpty(userName)) {
                    WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
                    WhereCondition iUserName = MomentCommentDao.Properties.UserName.eq(userName);
                    WhereCondition iType = MomentCommentDao.Properties.Type.eq(1);
                    QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
                    b.where(iMomentID, iUserName, iType);
                    // unique() expects at most one like row per user per moment.
                    data = b.build().unique();
                    if (data != null) {
                        ImCoreProvider.getInstance().getMomentModule();
                        MomentModule.parseCommentAtUsers(data.getAtUser(), data);
                    }
                }

                // A found row lends its primary key so update overwrites it; otherwise the like is
                // inserted as a new row.
                if (data != null) {
                    liker.setId(data.getId());
                    getMomentCommentDao().update(liker);
                } else {
                    getMomentCommentDao().insert(liker);
                }
            }
        }
    }

    /**
     * Finds the comment with this client id and sets its status to 13; the iStatus argument is not
     * what gets written. An empty id or no match does nothing.
     */
    public static void markCommentDeleted(String strClientID, int iStatus) {
        if (TextUtils.isEmpty(strClientID) == false) {
            MomentComment data;
            if (TextUtils.isEmpty(strClientID)) {
                data = null;
            } else {
                WhereCondition iClientId = MomentCommentDao.Properties.ClientId.eq(strClientID);
                QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
                b.where(iClientId);
                data = b.build().unique();
            }
            if (data != null) {
                // The row stays in the table and only its status changes.
                data.setStatus(13);
                getMomentCommentDao().update(data);
            }
        }
    }

    /**
     * Saves one comment or like: fills a missing reply nickname the same way saveComments does,
     * updates an existing row matched by comment id and moment id, and otherwise falls through to
     * saveCommentIfNew.
     */
    public static void saveComment(MomentComment comment) {
        if (comment != null) {
            if(comment != null && comment.getReplyId()!=0){
                if(TextUtils.isEmpty(comment.getReplyNickName())){
                    Friend f = ImCoreProvider.getInstance().getFriendModule().getFriend(comment.getReplyUserName());
                    if (f != null) {
                        if (!TextUtils.isEmpty(f.getRemark())) {
                             comment.setReplyNickName(f.getRemark());
                         } else {
                             comment.setReplyNickName(f.getNickName());
                         }
                    }else{
                        MomentComment c = getCommentByCommentId(comment.getMomentId(), comment.getReplyId());
                        if(c != null && !TextUtils.isEmpty(c.getNickName())){
                            comment.setReplyNickName(c.getNickName());
                        }else{
                            comment.setReplyNickName(comment.getReplyUserName());
                        }
                    }
                }
            }
            boolean bFind = false;
            
            // 查询所有的id相同 type = 1(赞) 或 type = 4(赞) 
            int iType = comment.getType();
            // Types 1 and 4 skip the comment-id lookup and go straight to saveCommentIfNew.
            if (iType != 1 && iType != 4) {
                WhereCondition iCommentID = MomentCommentDao.Properties.CommentId.eq(comment.getCommentId());
                WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(comment.getMomentId());

                QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
                b.where(iCommentID, iMomentID);
                MomentComment data = b.build().unique();
                if (data != null) {
                    bFind = true;
                    comment.setId(data.getId());
                    getMomentCommentDao().update(comment);
                }
            }
            // For example a type-2 comment whose comment id is already stored for the moment is
            // updated in place; one with a new id reaches saveCommentIfNew and is inserted.
            if (!bFind) {
                saveCommentIfNew(comment);
            }
        }
    }
    
    /**
     * Inserts a comment, but a type-1 row only when the same user has no type-1 row on that moment
     * yet, which keeps one like per user; every other type is inserted without a check.
     */
    public static void saveCommentIfNew(MomentComment comment) {
        if (comment != null) {
            int iType = comment.getType();
            if (iType == 1) {
                if (getCommentByMomentAndUser(comment.getMomentId(), comment.getUserName()) == null) {
                    getMomentCommentDao().insert(comment);
                }
            } else {
                getMomentCommentDao().insert(comment);
            }
        }
    }

    /**
     * Deletes type-1 rows for the moment; a non-empty user name limits the delete to that user's
     * like, and an empty or null one removes every like of the moment.
     */
    public static void deleteLikers(String momentId, String userName) {
        WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(momentId);
        WhereCondition iType = MomentCommentDao.Properties.Type.eq(1);
        QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
        b.where(iMomentID, iType);
        if (!TextUtils.isEmpty(userName)) {
            b.where(MomentCommentDao.Properties.UserName.eq(userName));
        }
        b.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes every comment-table row of the moment regardless of type, so likes go too.
     */
    public static void deleteCommentsByMomentId(String momentId) {
        QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
        b.where(MomentCommentDao.Properties.MomentId.eq(momentId));
        b.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the rows matching both moment id and comment id.
     */
    public static void deleteCommentByCommentId(String strMomentID, int commentId) {
        WhereCondition iMomentID = MomentCommentDao.Properties.MomentId.eq(strMomentID);
        WhereCondition iCommentID = MomentCommentDao.Properties.CommentId.eq(commentId);

        QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
        b.where(iMomentID, iCommentID);
        b.buildDelete().executeDeleteWithoutDetachingEntities();

    }

    /**
     * Deletes comment-table rows by the client-side id.
     */
    public static void deleteCommentByClientId(String clientid) {
        WhereCondition iMomentID = MomentCommentDao.Properties.ClientId.eq(clientid);
        QueryBuilder<MomentComment> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
        b.where(iMomentID);
        b.buildDelete().executeDeleteWithoutDetachingEntities();
    }
    
    /**
     * Builds a MomentCommentMine notice row from an action group: the current action supplies
     * author, content, reply target and at-users, the referenced action supplies the replied-to
     * content and type, and the embedded moment XML supplies the preview fields. The row starts
     * with status 4.
     */
    public static MomentCommentMine buildCommentMine(SNSActionGroup actionGroup, int msgType) {
        // If the XML does not parse, the moment URL, content, user name and nickname stay null
        // while the rest is still filled.
        Moment moment = MomentXmlUtil.parseMoment(actionGroup.tObjectDesc);
        String momentUrl = null;
        String momentContent = null;
        String momentUserName = null;
        String momentNickName = null;
        if (moment != null) {
            if (moment.medias != null && !moment.medias.isEmpty()) {
                momentUrl = moment.medias.get(0).getRealImageUrl();
            }
            momentContent = moment.getContent();
            momentUserName = moment.getUserName();
            momentNickName = moment.getNickName();
        }
        String momentId = actionGroup.llId;
        
        MomentCommentMine mine = null;
        if (actionGroup != null) {
            mine = new MomentCommentMine();
            // An action of type 1 stores -1 as its comment id; other types keep the server comment
            // id.
            if (1 == actionGroup.tCurrentAction.iType) {
                mine.setCommentId(-1);
            } else {
                mine.setCommentId(actionGroup.tCurrentAction.iCommentId);
            }
            mine.setUserName(actionGroup.tCurrentAction.pcFromUsername);
            mine.setNickName(actionGroup.tCurrentAction.pcFromNickname);
            mine.setTimestamp(actionGroup.tCurrentAction.iCreateTime);
            mine.setContent(actionGroup.tCurrentAction.pcContent);
            mine.setMomentId(momentId);
            mine.setMomentUrl(momentUrl);
            mine.setMomentContent(momentContent);
            mine.setMomentUsername(momentUserName);
            mine.setMomentNickname(momentNickName);
            mine.setMomentXml(actionGroup.tObjectDesc);
            mine.setReplyId(actionGroup.tCurrentAction.iReplyCommentId);
            mine.setReplyContent(actionGroup.tReferAction.pcContent);
            mine.setReplyType(actionGroup.tReferAction.iType);       
            mine.setReplyUserName(actionGroup.tCurrentAction.pcToUsername);
            mine.setReplyNickName(actionGroup.tCurrentAction.pcToNickname);
            mine.setType(actionGroup.tCurrentAction.iType);
            mine.setStatus(4);
            mine.setPcClientId(actionGroup.pcClientId);
            mine.setNotifyType(actionGroup.iGroupType);
            mine.setSex(actionGroup.tCurrentAction.iSex);
            mine.setAge(actionGroup.tCurrentAction.iAge);
            // Two separate at-user sets are kept: the users tagged in this action, and the users
            // tagged in the moment itself, each with its own parallel names and nicknames and its
            // own joined string.
            if(actionGroup.tCurrentAction.ptWithUserList != null && !actionGroup.tCurrentAction.ptWithUserList.isEmpty()){
                String[] users = new String[actionGroup.tCurrentAction.ptWithUserList.size()];
                for(int i = 0; i<actionGroup.tCurrentAction.ptWithUserList.size();i++){
                    users[i] = actionGroup.tCurrentAction.ptWithUserList.get(i);
                }
                mine.atUsers = users;
                
                String[] nicks = new String[actionGroup.tCurrentAction.ptWithNickNameList.size()];
                for(int i = 0; i<actionGroup.tCurrentAction.ptWithNickNameList.size();i++){
                    nicks[i] = actionGroup.tCurrentAction.ptWithNickNameList.get(i);
                }
                mine.atNickNames = nicks;
                
                ImCoreProvider.getInstance().getMomentModule();
                mine.setAtUser(MomentModule.joinAtArray(users, nicks));
            }
            
            if (actionGroup.ptWithUserList != null
                    && !actionGroup.ptWithUserList.isEmpty()) {
                String[] users = new String[actionGroup.ptWithUserList.size()];
                for (int i = 0; i < actionGroup.ptWithUserList.size(); i++) {
                    users[i] = actionGroup.ptWithUserList.get(i);
                }
                mine.momentAtUsers = users;

                String[] nickNames = new String[actionGroup.ptWithNickNameList
                        .size()];
                for (int i = 0; i < actionGroup.ptWithNickNameList.size(); i++) {
                    nickNames[i] = actionGroup.ptWithNickNameList.get(i);
                }
                mine.momentAtNickNames = nickNames;
                ImCoreProvider.getInstance().getMomentModule();
                mine.setMomentAtUser(MomentModule.joinAtArray(users, nickNames));
            }
        }
        return mine;
    }
    
    /**
     * Counts the user's notice rows whose status is not 16.
     */
    public static long countMyComments() {
        WhereCondition iStatus = MomentCommentMineDao.Properties.Status.notEq(16);
        QueryBuilder<MomentCommentMine> b = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentMineDao());
        b.where(iStatus );
        return b.buildCount().count();
    }

    /**
     * Sets the status of the notice rows with this client id; an empty id does nothing and
     * exceptions are only logged.
     */
    public final synchronized void updateCommentMineStatus(String strPcClientID, int iStatus) {
        if (!TextUtils.isEmpty(strPcClientID)) {
            try {
                ContentValues values = new ContentValues();
                values.put(MomentCommentMineDao.Properties.Status.columnName, iStatus);
                String whereClause = MomentCommentMineDao.Properties.PcClientId.columnName + "=?";
                SnsDbManager.getMomentCommentMineDao().updateRows(values, whereClause, new String[] { strPcClientID });
            } catch (Exception e) {
                AppLogger.logError("SnsDBMng", "updateCommentMineStatusByPcClientId_exception:" + e.getMessage());
            }
        }
    }
    
    
    /**
     * Reads the stored unread-moment user name for the current account; with no account it returns
     * "0", and with no stored value it returns null.
     */
    public static String getUnreadMomentUserName() {
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        return account == null ? "0" : getSetting(account.getUserName(), "sns_unread_moment_username");
    }

    public static void setUnreadMomentUserName(String strTime) {
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        // A value equal to the user's own name is never stored; an empty or other name is. For
        // example a new post by a friend stores the friend's name, while the user's own post
        // leaves the setting unchanged.
        if (account != null && (TextUtils.isEmpty(strTime) || !account.getUserName().equals(strTime))) {
            saveSetting(account.getUserName(), "sns_unread_moment_username", strTime);
        }
    }

    /**
     * Writes one account-scoped key/value row with insertOrReplace; an empty account name or key
     * writes nothing, while a null or empty value is stored as given.
     */
    public static void saveSetting(String accountName, String key, String value) {
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(key)){
            MomentSetting setting = new MomentSetting();
            setting.setAccountname(accountName);
            setting.setItemkey(key);
            setting.setItemvalue(value);
            getMomentSettingDao().insertOrReplace(setting);
        }
    }

    /**
     * Reads a setting by account and key; unique() expects at most one row for that pair. Returns
     * null for empty arguments or a missing row.
     */
    public static String getSetting(String accountName, String subject) {
        String value = null;
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(subject)) {
            WhereCondition iAccountName = MomentSettingDao.Properties.Accountname.eq(accountName);
            WhereCondition iKey = MomentSettingDao.Properties.Itemkey.eq(subject);
            QueryBuilder<MomentSetting> b = QueryBuilder.internalCreate(getMomentSettingDao());
            b.where(iAccountName, iKey);
            MomentSetting data = b.build().unique();
            if (data != null) {
                value = data.getItemvalue();
            }
        }
        return value;
    }

    /**
     * Maps the request type to its settings key and reads that key for the current account. Types
     * other than 1 and 2 leave the key empty and getSetting then returns null; with no account it
     * also returns null.
     */
    public static String getCommentRequestKey(int iType) {
        String result = null;

        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (account != null) {
            String type = "";
            if (iType == 1) {
                type = "sns_comment_request_key";
            } else if (iType == 2) {
                type = "sns_comment_partin_request_key";
            }

            result = getSetting(account.getUserName(), type);
        }
        return result;
    }

    public static int getUnreadCount() {
        int result = 0;
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (account != null) {
            try {
                String value = getSetting(account.getUserName(), "sns_unread_count");
                // A missing or non-numeric stored value makes parseInt throw, and the count falls
                // back to 0.
                result = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static void setUnreadCount(int count) {
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (account != null) {
            // The count is stored as decimal text, the form getUnreadCount parses back.
            saveSetting(account.getUserName(), "sns_unread_count",String.valueOf(count));
        }
    }
    
    /**
     * Deletes drafts matching both moment id and comment id; deleteMomentCascade passes 0, so
     * drafts stored under other comment ids survive it.
     */
    public static void deleteCommentDraft(String momentId, int commentId) {
        if (!TextUtils.isEmpty(momentId)) {
            MomentCommentDraftDao mDao = getMomentCommentDraftDao();

            QueryBuilder.internalCreate(mDao)
                    .where(MomentCommentDraftDao.Properties.MomentId.eq(momentId),
                            MomentCommentDraftDao.Properties.CommentId.eq(commentId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
    
    // translations keyed by moment id + language code
    private static int MAX_CACHE_SIZE = 100;
    /**
     * Instance field holding translated text per moment and language, bounded to MAX_CACHE_SIZE
     * entries; getMomentDetail reads it without taking the manager's lock.
     */
    public LruCache<String, String> translationCache = new LruCache<String, String>(
            MAX_CACHE_SIZE);
}
