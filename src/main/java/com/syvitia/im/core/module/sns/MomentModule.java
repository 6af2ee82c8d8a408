/*
 * Keeps the local moment feed in step with the native SNS layer. Through JavaCallC it creates and
 * posts moments with their media, sends comments and likes, deletes or cancels them, and requests
 * timelines, user pages and sync, while SnsDbManager holds the rows. Posting runs createMoment,
 * then uploadMomentMedia, which starts one upload per unfinished media. onUploadResult records
 * each result and calls postMoment when every media of the moment has reached status 12.
 * pendingMoments stops a moment from being posted twice, and sendPendingQueue retries the moments
 * the store keeps as recent. Status numbers on moments, media and comments pick each branch, with
 * 16 marking an item being deleted.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.SNSAction;
import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.MomentCommentDao;
import com.syvitia.im.core.dao.MomentCommentMineDao;
import com.syvitia.im.core.dao.MomentMediaDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentCommentMine;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.linkmessenger.LinkMessengerLaunch;
import com.syvitia.im.core.module.sns.model.SNSUploadBean;
import com.syvitia.im.core.module.sns.model.ShareDataBean;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.moment.MomentXmlUtil;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;
import com.syvitia.im.core.thread.task.ExecutorManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentModule extends CachedModule {
    public static Moment currentMoment;
    /**
     * Store used for the targeted status and count updates and for the recent-moment queue;
     * lookups here mostly go through static SnsDbManager methods.
     */
    public SnsDbManager momentStore = new SnsDbManager();
    public String snsUserName;
    /**
     * Moments handed to postMoment and not yet answered, matched by moment id. It is null until
     * the first post; postMoment creates it and removePending takes entries out.
     */
    public List<Moment> pendingMoments;
    /**
     * Set by PostResultCallable when it asks for a fresh timeline and cleared by
     * TimeLineCallable.onResult. While it is set, TimeLineCallable loads the newest moments
     * instead of paging from the requested max id.
     */
    boolean isTimelineLoading = false;
    /**
     * The last clipboard url offered in the link dialog, so the same url is not offered twice.
     */
    public String lastClipboardUrl;
    /**
     * VK import state: vkRequested is set while a VK wall request or import runs, vkMoments keeps
     * the posts of the last response, and vkImportChecked is set once the import page opened.
     */
    public boolean vkRequested = false;
    public List<Moment> vkMoments;
    public boolean vkImportChecked = false;
    /**
     * Whether the moment timeline is on screen; the timeline sets it as it shows and hides.
     */
    public boolean isFragmentVisible = false;
    /**
     * Listeners of VK import results, by owner. They are kept apart from the MomentListener
     * callbacks of this module.
     */
    public final java.util.Map<Object, com.syvitia.im.core.callback.sns.SnsCallback> vkCallbacks =
            new java.util.concurrent.ConcurrentHashMap<Object, com.syvitia.im.core.callback.sns.SnsCallback>();

    @Override
    public final void attach(ImCore core) {
        super.attach(core);
    }

    /**
     * Removes own moments from the list that are already deleted locally and asks the server to delete them too.
     * @return the removed objects, or null if nothing was checked
     */
    ArrayList<SNSObject> checkExistDeleteMoment(ArrayList<SNSObject> list) {
        ArrayList<SNSObject> deleteList = null;
        String userName = core.getAccountModule().getAccountInfo().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            // Status 16 rows are the moments deleted locally. With none of them nothing is checked
            // and null is returned, so callers keep the list as it is.
            List<Moment> cached_moments = SnsDbManager.getMomentsByStatus(16);
            if (cached_moments != null && cached_moments.size() != 0) {
                deleteList = new ArrayList<SNSObject>();
                for (int i = 0, c = list.size(); i < c; i++) {
                    SNSObject sns = list.get(i);
                    // Each server object is parsed from its XML description to get its ids and
                    // author. Objects that fail to parse, or that belong to other users, are kept.
                    Moment moment = MomentXmlUtil.parseMoment(sns.strXml_ObjectDesc);
                    int deleted = moment == null ? -1
                            : existMoment(moment.getMomentId(), moment.getClientId(), cached_moments);
                    if (moment != null && userName.equals(moment.getUserName()) && deleted != -1) {
                        // A match on client id only means the local row still lacks the server id.
                        // It is written at status 16 with the server id, so the row can later be
                        // found by that id.
                        if (deleted == 2) {
                            Moment data = SnsDbManager.getMomentByClientId(moment.getClientId());
                            if (data != null) {
                                data.setStatus(16);
                                data.setMomentId(moment.getMomentId());
                                momentStore.updateMomentByClientId(data.getClientId(), data.getMomentId(),
                                        data.getStatus(), System.currentTimeMillis());
                            }
                        }
                        AppLogger.logDebug("SnsModule", "checkExistDeleteMoment_SNSObjectOpt:" + sns.llId);
                        // Each matching object gets a delete request (type 1) to the server and is
                        // returned, so that TimeLineCallable and UserPageCallable drop it before
                        // saving the page.
                        JavaCallC.SNSObjectOpt(sns.llId, 1, 0, "", "");
                        deleteList.add(sns);
                    }
                }
            }
        }
        return deleteList;
    }

    /**
     * Logs the message and sends it as a statistics error event at location uploadImage, type
     * common, info sns, with the given code and the message as stack trace.
     */
    private void reportUploadError(int code, String errorMsg) {
        AppLogger.logError("SnsModule", errorMsg);
        ClientErrorFileEvent commonEvent = new ClientErrorFileEvent();
        commonEvent.location = "uploadImage";
        commonEvent.errorType = "common";
        commonEvent.code = code;
        commonEvent.info = "sns";
        commonEvent.stackTrace = errorMsg;
        StatisticsAgent.getInstance().onEvent(commonEvent);
    }

    /**
     * Stores the sync key under a per-type setting name for the current user. Returns true when no
     * key of that type was stored before the call, e.g. the first type-1 sync returns true and
     * later ones false. Types other than 1 and 2 write under an empty name. Without account info
     * nothing is saved, but the return still reflects the check.
     */
    boolean saveSyncRequestKey(int nType, long nKey) {
        boolean isFirstAdd = false;
        if (TextUtils.isEmpty(SnsDbManager.getCommentRequestKey(nType))) {
            isFirstAdd = true;
        }
        AccountInfo info = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (info != null) {
            String key = "";
            if (nType == 1) {
                key = "sns_comment_request_key";
            } else if (nType == 2) {
                key = "sns_comment_partin_request_key";
            }
            SnsDbManager.saveSetting(info.getUserName(), key, String.valueOf(nKey));
        }
        return isFirstAdd;
    }

    /**
     * Receives one media upload result from the native layer. It copies the arguments into an
     * SNSUploadBean and hands the bean to a JNI callable, so all database work runs inside that
     * callable; synchronized covers only building and submitting it.
     */
    public final synchronized void onUploadResult(final int iRet, final String strErrMsg, final String strllId, final String clientMediaID, final String strOrgUrl, final String strUrl, final String strThumbUrl){
        final SNSUploadBean uploadBean = new SNSUploadBean();
        uploadBean.iRet = iRet;
        uploadBean.strErrMsg = strErrMsg;
        uploadBean.strllId = strllId;
        uploadBean.clientMediaID = clientMediaID;
        uploadBean.strOrgUrl = strOrgUrl;
        uploadBean.strUrl = strUrl;
        uploadBean.strThumbUrl = strThumbUrl;
        if (0 != iRet) {
            AppLogger.logError("SnsModule", "N2A_SNS_Upload,iRet:" + iRet + ",strErrMsg:" + strErrMsg);
        }
        ExecutorManager.getInstance().executeJniCallable(new AsyncCollectionCallable(this, uploadBean) {
            // Set by compute and read by onResult, which reports this moment with the upload's
            // code and message.
            private Moment uploadMoment;
            private SNSUploadBean uploadBean;
            @Override
            protected final void onResult(Object booleanValue, Collection list) {
                if ((Boolean) booleanValue) {
                    if (list != null) {
                        for (Callback cb : (Collection<Callback>) list) {
                            ((MomentListener) cb).onMomentItem(false, uploadBean.iRet, uploadBean.strErrMsg, uploadMoment);
                        }
                    }
                }
            }

            @Override
            protected final Object compute(Object data) {
                uploadBean = (SNSUploadBean) data;
                final MomentMedia media = SnsDbManager.getMediaByMediaId(uploadBean.clientMediaID);
                if(media == null){
                    reportUploadError(uploadBean.iRet, "Upload media is null");
                    return false;
                }
                uploadMoment = SnsDbManager.getMomentByMomentId(media.getMomentId());
                if(uploadMoment == null){
                    reportUploadError(uploadBean.iRet, "Upload moment is null");
                    return false;
                }

                // A moment deleted while its media were uploading is removed here, with its files,
                // instead of being posted.
                if (uploadMoment.getStatus() == 16) {
                    deleteMoment(uploadMoment);
                    reportUploadError(uploadBean.iRet, "deleted moment");
                    return false;
                }

                // Success needs code 0 and both the big and the thumbnail url. A code of 0 with an
                // empty url goes to the failure branch.
                if (0 == uploadBean.iRet && !TextUtils.isEmpty(uploadBean.strUrl) && !TextUtils.isEmpty(uploadBean.strThumbUrl)) {
                    StatisticsAgent.getInstance().onEvent("09000025");
                    AppLogger.logDebug("SnsModule", "N2A_SNS_Upload_success,clientMediaID:" + uploadBean.clientMediaID);

                    media.setStatus(12);
                    media.setUrlOriginal(uploadBean.strOrgUrl);
                    media.setUrlBig(uploadBean.strUrl);
                    media.setUrlSmall(uploadBean.strThumbUrl);

                    // If the targeted status-and-url update reports false, the whole media row is
                    // written instead so the new urls are kept.
                    if(momentStore.updateMediaStatusAndUrls(uploadBean.clientMediaID, 12, uploadBean.strOrgUrl, uploadBean.strUrl,
                        uploadBean.strThumbUrl) == false){
                        AppLogger.logError("SnsModule", "N2A_SNS_Upload_updateMomentMedia_error,clientMediaID:" + uploadBean.clientMediaID);
                        SnsDbManager.updateMedia(media);
                    }
                    // All media of the moment are read again. The entry for this upload is swapped
                    // for the in-memory copy, so its new status and urls count even if the read
                    // returns older values.
                    List<MomentMedia> medias = SnsDbManager.getMediasByMomentId(media.getMomentId());

                    for (MomentMedia item : medias) {
                        MomentMedia it = item.getMediaId().equals(media.getMediaId()) ? media : item;
                        // A media not yet at 12 means other uploads are still running. The moment
                        // is not posted and listeners are not told.
                        if (12 != it.getStatus()) {
                            //未上传完成
                            return false;
                        }
                        else if(!TextUtils.isEmpty(it.getUrlBig()) && !it.getUrlBig().startsWith("http://") && !it.getUrlBig().startsWith("https://")) {

                            // The first status-12 media reached whose big url is set but is
                            // neither http nor https is set to 13 and saved. compute then returns
                            // true without posting.
                            it.setStatus(13);
                            SnsDbManager.updateMedia(it);
                            return true;
                        }
                    }
                    // Every media is uploaded. The list is attached so postMoment can put the urls
                    // into the post XML.
                    uploadMoment.medias = medias;
                    // 图片都上传完毕后，开始发SnsPost
                    AppLogger.logError("SnsModule", "N2A_SNS_Upload_snsPost");
                    postMoment(uploadMoment, 0);
                    // Returns false because postMoment tells listeners itself through its
                    // notifiers.
                    return false;
                } else {
                    // The failure report carries the user, code, network type, seconds since the
                    // media was created, read count, file size and file path.
                    String errorMsg = null;
                    errorMsg = "userName:" + ImCoreProvider.getInstance().getAccountInfo().getUserName() + ",iRet:"
                            + uploadBean.iRet + ",net:" + NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType(mContext)) + ",uploadTime:"
                            + (System.currentTimeMillis() / 1000 - media.getTimestamp()) + "s,reUploadCount:" + uploadMoment.getReadCount() + ",fileSize:"
                            + StorageUtil.formatFileSize(FileUtils.getPathSize(media.getFilePath())) + ",filePath:" + media.getFilePath();
                    reportUploadError(uploadBean.iRet, errorMsg);

                    // The status follows the code through statusFromCode, but a moment already
                    // read twice or older than 300 seconds gets 13. Example: code 103 maps to 15,
                    // yet with a read count of 2 both the media and the moment get 13.
                    int mediaStatus = MomentModule.statusFromCode(uploadBean.iRet);
                    if (2 <= uploadMoment.getReadCount() || (uploadMoment.getTimestamp() + 300) < ((System.currentTimeMillis() / 1000))) {
                        mediaStatus = 13;
                    }
                    media.setStatus(mediaStatus);
                    SnsDbManager.updateMedia(media);

                    uploadMoment.setStatus(mediaStatus);
                    // The same status goes to the moment. If the targeted update reports false,
                    // the whole row is written instead.
                    if (momentStore.updateMomentStatusByMomentId(media.getMomentId(), mediaStatus) == false) {
                        AppLogger.logError("SnsModule", "N2A_SNS_Upload_updateMoment_error,clientMediaID:" + media.getMomentId());
                        SnsDbManager.updateMoment(uploadMoment);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Tells each moment listener that the moment with this client id is being sent; the notifier
     * is created and not kept.
     */
    private void notifyMomentChanged(final String clientId) {
        new AsyncCollectionNotifier(this) {

            @Override
            protected final void onResult(Object param, Collection callbacks) {
                if (callbacks != null) {
                    for (Callback h : (Collection<Callback>) callbacks) {
                        ((MomentListener) h).onMomentSending(clientId);
                    }
                }
            }

        };
    }

    /**
     * Reports a failed post to each listener with success false, code -0x0000FFFF (-65535) and no
     * message.
     */
    private void notifyMomentFailed(final Moment moment) {
        new AsyncCollectionNotifier<Object>(this) {

            @Override
            protected final void onResult(Object param, Collection<Callback> callbacks) {
                if (callbacks != null) {
                    for (Callback h : callbacks) {
                        ((MomentListener) h).onMomentItem(false, -0x0000FFFF, null, moment);
                    }
                }
            }

        };
    }

    /**
     * Replays the unfinished deletes. Moments at status 16 get a server delete request directly.
     * Media at 16 go through deleteObject type 1. Comments at 16 go through deleteObject type 4
     * when they are comment type 2 and type 5 when they are type 1. Always returns 0.
     */
    public final int resendPending(boolean online) {
        List<Moment> moments = SnsDbManager.getMomentsByStatus(16);
        if (moments != null) {
            for (Moment item : moments) {
                AppLogger.logDebug("SnsModule", "resendOpt_SNSObjectOpt:" + item.getMomentId());
                JavaCallC.SNSObjectOpt(item.getMomentId(), 1, 0, "", "");
            }
        }

        WhereCondition cond = MomentMediaDao.Properties.Status.eq(16);
        // Media at status 16 are taken in ascending row-id order.
        List results = QueryBuilder.internalCreate(SnsDbManager.getMomentMediaDao()).where(cond).orderAsc(MomentMediaDao.Properties.Id).build().list();
        if (results != null) {
            for (MomentMedia item : (List<MomentMedia>) results) {
                deleteObject(item.getMediaId(), 1, 0);
            }
        }
        List<MomentComment> comments = SnsDbManager.getCommentsByStatus(16);
        for (MomentComment item : comments) {
            if (2 == item.getType()) {
                deleteObject(item.getMomentId(), 4, item.getCommentId());
            } else if (1 == item.getType()) {
                deleteObject(item.getMomentId(), 5, item.getCommentId());
            }
        }
        return 0;
    }

    /**
     * Builds six decimal digits: 48 is the code of '0', so nextInt values 3, 0, 9, 1, 1, 5 give
     * "309115".
     */
    public static String randomCode() {
        Random r = new Random();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append((char) (r.nextInt(10) + 48));
        }
        return code.toString();
    }

    /**
     * Builds a local moment at status 11 and saves it before anything is sent. The client id is
     * also used as the moment id until the server object replaces the row. Any exception, for
     * example from missing account info, gives null.
     */
    public final Moment createMoment(String clientId, String content, double longitude, double latitude, String address,
                               int quality,String[] atUsers,HtmlBean htmlBean, ShareDataBean shareDataBean) {
        try {
            AccountInfo accountInfo = core.getAccountModule().getAccountInfo();
            Moment moment = new Moment();
            long time = System.currentTimeMillis();
            moment.setMomentId(clientId);
            moment.setTimestamp(time / 1000);
            moment.setContent(content);
            moment.setUserName(accountInfo.getUserName());
            moment.setNickName(accountInfo.getNickName());
            moment.setStatus(11);
            moment.setClientId(clientId);
            moment.setLongitude(longitude);
            moment.setLatitude(latitude);
            moment.setAddress(address);
            // Mentions are stored as user ids with empty nicknames; joinAtArray builds the string.
            moment.setAtUser(joinAtArray(atUsers,null));
            moment.setType(quality);
            moment.setReadCount(0);
            // The network type at creation is kept. sendPendingQueue skips the moment while the
            // current type number is lower, e.g. a moment created on type 2 is not resent on type
            // 1.
            int nType = NetworkUtils.getNetworkType(mContext);
            moment.setNetwork(nType);
            moment.setSex(accountInfo.getSex());

            if (htmlBean != null) {
                moment.setHtmlHost(htmlBean.host);
                moment.setHtmlImage(htmlBean.firstImgURL);
                moment.setHtmlTitle(htmlBean.title);
                moment.setHtmlUrl(htmlBean.url);
            }

            // App share data is kept both as plain fields, which postMoment reads back, and as the
            // JSON from buildAppInfo.
            if (shareDataBean != null) {
                moment.appName = shareDataBean.appName;
                moment.appPackage = shareDataBean.appPackage;
                moment.appDownUrl = shareDataBean.appDownUrl;
                moment.setShareAppInfo(buildAppInfo(shareDataBean.appName, shareDataBean.appPackage, shareDataBean.appDownUrl));
            }

            SnsDbManager.saveMoment(moment);

            ImCoreProvider.getInstance().getFileTransferModule();
            LinkMessengerLaunch.trackMomentsLaunch();

            return moment;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The media id is the moment id followed by the index, e.g. moment "m1" with index 2 gives
     * "m12"; it also serves as the client id. Type 4 keeps the file path as its big url, and other
     * types start with an empty one.
     */
    public static MomentMedia createMedia(String momentId, int index, String filePath, int folder, int w, int h,
            int qualityType) {
        MomentMedia media = new MomentMedia();
        String mediaId = momentId + String.valueOf(index);
        media.setStatus(11);
        media.setMediaId(mediaId);
        media.setMomentId(momentId);
        media.setFilePath(filePath);
        if(folder == 4) {
            media.setUrlBig(filePath);
        } else {
            media.setUrlBig("");
        }
        media.setType(folder);
        media.setClientId(mediaId);
        media.setWidth(w);
        media.setHeigth(h);
        media.setTimestamp(System.currentTimeMillis() / 1000);
        media.setQualityType(qualityType);
        return media;
    }

    /**
     * The media are read before the moment row is deleted so their files and cached images can
     * still be found. The file removal then runs as a background task.
     */
    public final synchronized void deleteMoment(Moment moment) {
        List<MomentMedia> medias = SnsDbManager.getMediasByMomentId(moment.getMomentId());
        SnsDbManager.deleteMomentByClientId(moment.getClientId());
        deleteMediaFiles(medias);
    }

    /**
     * Sends the post for a moment whose media are uploaded. It returns -1 without sending when the
     * moment is null, already pending, gives no XML, or was deleted in the meantime; otherwise it
     * returns the native code, which is -1 when logged out. With notifyStatus 0 listeners hear
     * that sending started; other values keep success quiet.
     */
    private int postMoment(Moment moment, int notifyStatus) {
        if (moment != null) {
            if (pendingMoments == null) {
                pendingMoments = new ArrayList<Moment>();
            }
            int size = pendingMoments.size();
            int result = 1;
            // A pending moment with the same moment id is already in flight, so the call returns
            // -1 instead of posting twice.
            for (int i = 0; i < size; i++) {
                Moment item = pendingMoments.get(i);
                if (!TextUtils.isEmpty(item.getMomentId())) {
                    if (item.getMomentId().equals(moment.getMomentId())) {
                        result = 0;
                        break;
                    }
                }
            }
            if (result == 1) {
                pendingMoments.add(moment);
            }
            if (result == 0) {
                return -1;
            }

            HtmlBean htmlBean = null;
            if (!TextUtils.isEmpty(moment.getHtmlUrl())) {
                htmlBean = new HtmlBean();
                htmlBean.title = moment.getHtmlTitle();
                htmlBean.firstImgURL = moment.getHtmlImage();
                htmlBean.host = moment.getHtmlHost();
                htmlBean.url = moment.getHtmlUrl();
            }

            ShareDataBean shareDataBean = null;
            if (!TextUtils.isEmpty(moment.appName)) {
                shareDataBean = new ShareDataBean();
                shareDataBean.appName = moment.appName;
                shareDataBean.appPackage = moment.appPackage;
                shareDataBean.appDownUrl = moment.appDownUrl;
            }

            String postXml = null;
            AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
            postXml = MomentXmlUtil.createSnsPostXml(moment.getClientId(),
                    accountInfo.getNickName(), accountInfo.getUserName(),
                    moment.getContent(), moment.medias ,moment.getLongitude(), moment.getLatitude(),
                    moment.getAddress(), htmlBean, shareDataBean);
            // Empty XML sets status 13 with the current time in seconds and tells listeners the
            // post failed.
            if (TextUtils.isEmpty(postXml)) {
                momentStore.updateMomentStatusByClientId(moment.getClientId(), 13, System.currentTimeMillis() / 1000);
                notifyMomentFailed(moment);
                return -1;
            }

            // Reads the row again so a delete made during the upload wins over the post.
            Moment data = SnsDbManager.getMomentByClientId(moment.getClientId());
            if(data != null && data.getStatus() == 16){
                deleteMoment(data);
                return -1;
            }

            int errorCode = -1;
            if (ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
                errorCode = JavaCallC.SNSPOST(0, moment.getClientId(), postXml, moment.atUserArr,null,null);
            }
            // Code 0 keeps status 11, and the moment stays pending until PostResultCallable
            // removes it. Any other code maps through statusFromCode, e.g. -1 when logged out
            // gives 15, and the moment leaves the pending list so it can be posted again.
            if (errorCode == 0) {
                moment.setStatus(11);
                if (notifyStatus == 0) {
                    notifyMomentChanged(moment.getClientId());
                }
            } else {
                int status = statusFromCode(errorCode);
                moment.setStatus(status);
                removePending(moment.getMomentId());
                notifyMomentFailed(moment);
            }
            // Either way the status is written together with the current time in seconds.
            momentStore.updateMomentStatusByClientId(moment.getClientId(), moment.getStatus(),
                    System.currentTimeMillis() / 1000);
            return errorCode;
        }
        return -1;
    }

    /**
     * Resends a stored moment by client id. A missing or deleted moment returns -1. When logged
     * out the row only moves to status 15 and -1 is returned. Otherwise the row goes back to 11
     * and leaves the pending list and the recent queue. It gets a fresh timestamp so the
     * 300-second window in resendMoment starts again, and resendMoment's code is returned.
     */
    public final int repostMoment(String clientId) {
        int ret = -1;
        if(!TextUtils.isEmpty(clientId)){
            Moment mDraft = SnsDbManager.getMomentByClientId(clientId);
            if (mDraft == null) {
                AppLogger.errorLink("snsRepost not found msg! strClientMsgId:" + clientId);
            } else {
                if (mDraft.getStatus() == 16) {
                    AppLogger.errorLink("snsRepost moment is deleted! strClientMsgId:" + clientId);
                } else {
                    boolean logined = ImCoreProvider.getInstance().getAccountLoginModule().isLogined();
                    if (!logined) {
                        momentStore.updateMomentStatusByClientId(mDraft.getClientId(), 15, System.currentTimeMillis() / 1000);
                    } else {
                        momentStore.updateMomentStatusByClientId(mDraft.getClientId(), 11, System.currentTimeMillis() / 1000);
                        removePending(mDraft.getMomentId());
                        Moment callBackMoment = momentStore.findRecentMomentByClientId(mDraft.getClientId());
                        if (callBackMoment != null) {
                            momentStore.removeRecentMoment(callBackMoment);
                        }
                        mDraft.setTimestamp(System.currentTimeMillis() / 1000);
                        mDraft.setStatus(11);
                        ret = resendMoment(mDraft, logined, 0);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Only moments younger than 300 seconds are retried: a timestamp of 1000 passes while the
     * clock reads 1299 and fails from 1300. Older ones get status 13, with a failure notice when
     * notifyStatus is 0, and 0 is returned. A logged-out retry returns -1 and writes nothing.
     */
    private int resendMoment(Moment moment, boolean logined, int notifyStatus) {
        int ret = 0;
        if (moment.getTimestamp() + 300 > System.currentTimeMillis() / 1000) {
            if (logined) {
                AppLogger.debugLink(
                        "resend sns moment clientMsgID:" + moment.getClientId() + ", momentID:" + moment.getMomentId()
                                + ", content:" + moment.getContent());
                ret = uploadMomentMedia(moment, notifyStatus);
            } else {
                ret = -1;
            }
        } else {
            AppLogger.debugLink("resend sns moment timeout! clientMsgID:" + moment.getClientId());
            momentStore.updateMomentStatusByClientId(moment.getClientId(), 13, moment.getTimestamp());
            if (notifyStatus == 0) {
                notifyMomentFailed(moment);
            }
        }
        return ret;
    }

    /**
     * 当有文本同时有图片时，未发出的图片会阻塞文本的发送，需要调用此方法重新发送
     */
    private int uploadMomentMedia(Moment moment, int notifyStatus) {
        int errorCode = 0;
        if(moment == null){
            return -1;
        }

        List<MomentMedia> medias = SnsDbManager.getMediasByMomentId(moment.getMomentId());

        boolean canPost = true;
        // With media present, listeners may hear that sending started, and the moment row goes
        // back to 11 before any upload begins.
        if (medias != null && !medias.isEmpty()) {
            if (notifyStatus == 0) {
                notifyMomentChanged(moment.getClientId());
            }
            moment.setStatus(11);
            momentStore.updateMomentStatusByClientId(moment.getClientId(), moment.getStatus(), moment.getTimestamp());
            for (MomentMedia item : medias) {
                // Media already at 12, or without a client id, are skipped. Every other one is
                // reset to 11 and uploaded again, and its result comes back through
                // onUploadResult.
                if (12 == item.getStatus() || TextUtils.isEmpty(item.getClientId())) {
                   continue;
                }
                String mediaId = item.getMediaId();
                if (!TextUtils.isEmpty(mediaId)) {
                    momentStore.updateMediaStatusAndUrls(mediaId, 11, null, null, null);
                }
                String strSourceFilePath = item.getUrlBig();
                AppLogger.logDebug("SnsModule", "snsUpload_qualityType:" + item.getQualityType()
                        + ",strFilePath:" + item.getFilePath() + ",strSourceFilePath:" + strSourceFilePath);

                WebProxyTasks.uploadImage(item.getMediaId(), item.getFilePath(),
                        strSourceFilePath, item.getType(), item.getQualityType());
              // One started upload is enough to hold the post back, because onUploadResult posts
              // the moment once the last upload succeeds.
              canPost = false;
            }

            if(canPost) {
                moment.medias = medias;
            }
        }

        // A moment with no media, or whose media are all already at 12, is posted at once.
        // Otherwise 0 is returned and the post waits for the uploads.
        if(canPost){
            errorCode = postMoment(moment, notifyStatus);
        }

        return errorCode;
    }

    /**
     * Asks for one object's detail and returns the native code, or -1 without a request when
     * logged out.
     */
    public static int getSnsObjectDetail(String objId) {
        if (!ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
            return -1;
        }
        return JavaCallC.SnsObjectDetail(objId);
    }

    /**
     * The unread-moment user name is cleared first, even when a logged-out user gets -1 and no
     * request is sent.
     */
    public static int getTimeLine(String maxId, String sinceId, String pcFirstPageMd5, long iKey) {
        SnsDbManager.setUnreadMomentUserName(null);
        if (!ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
            return -1;
        }
        return JavaCallC.SNSTimeLine(maxId, sinceId, pcFirstPageMd5, 0L);
    }

    /**
     * The unread user name is cleared only when a user name is given and one is stored. When
     * logged out, -1 is returned without a request.
     */
    public static int getUserPage(String momentId, String userName, String pcFirstPageMd5, String llMinId, long iKey,
            int iReqCount) {
        String unreadUserName = SnsDbManager.getUnreadMomentUserName();
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(unreadUserName)) {
            SnsDbManager.setUnreadMomentUserName(null);
        }
        if (!ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
            return -1;
        }
        return JavaCallC.SNSUSerPage(0, userName, momentId, pcFirstPageMd5, llMinId, 0L, 0);
    }

    /**
     * Asks for the current user's own page with flag 1, an empty moment id and "0" markers; -1
     * when logged out.
     */
    public static int getOwnPage() {
        if (!ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
            return -1;
        }
        return JavaCallC.SNSUSerPage(1, ImCoreProvider.getInstance().getAccountInfo().getUserName(), "", "0", "0", 0, 0);
    }

    /**
     * Sends a comment (type 2) or a like (type 1) and applies it locally at once. The counts go
     * up, and the row is saved with status 11 if the native call returned 0, or 15 otherwise. The
     * native code is returned. CommentResultCallable undoes a failed like later.
     */
    public final int sendComment(MomentComment comment) {
        int errorCode = -1;

        // A like needs account info, otherwise -1. An existing like row by this user on the moment
        // is removed first, so each user keeps one like row per moment.
        if(1 == comment.getType()){
            AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
            if(accountInfo == null){
                return errorCode;
            }
            MomentComment data = SnsDbManager.getCommentByMomentAndUser(comment.getMomentId(), accountInfo.getUserName());
            if(data != null){
                SnsDbManager.deleteLikers(comment.getMomentId(), accountInfo.getUserName());
            }
        }
        SNSAction action = new SNSAction();
        action.pcFromUsername = comment.getUserName();
        action.pcFromNickname = comment.getNickName();
        action.iReplyCommentId = comment.getReplyId();
        action.pcToUsername = comment.getReplyUserName();
        action.pcToNickname = comment.getReplyNickName();
        action.iType = comment.getType();
        action.iSource = 0;
        action.iCreateTime = comment.getTimestamp();
        action.pcContent = comment.getContent();
        action.iCommentId = comment.getCommentId();
        action.cIsNotRichText = 0;
        AppLogger.logDebug("SnsModule", "snsComment_contentLen:" + action.pcContent.length());

        if (ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
            errorCode = JavaCallC.SNSComment(comment.getClientId(), comment.getMomentId(), action, comment.atUsers);
        }

        // The status follows the native code only. A logged-out user gets 15, and the counts below
        // still rise.
        if (errorCode == 0) {
            comment.setStatus(11);
        } else {
            comment.setStatus(15);
        }

        // Example: a moment with 3 likes becomes 4 with like flag 1, and a comment raises the
        // comment count by one. Other types change no count.
        Moment moment = SnsDbManager.getMomentByMomentId(comment.getMomentId());
        if (moment != null) {
            if(1 == comment.getType()){
                moment.setLikeCount(moment.getLikeCount() + 1);
                moment.setLikeFlag(1);
                momentStore.updateMomentLikeCount(moment.getMomentId(), moment.getLikeCount(), moment.getLikeFlag());
            } else if(2 == comment.getType()){
                moment.setCommentCount(moment.getCommentCount() + 1);
                momentStore.updateMomentCommentCount(moment.getMomentId(), moment.getCommentCount());
            }
        }
        // A row with the same client id is updated in place by taking its id; otherwise the
        // comment is saved when it is new.
        if(comment != null){
            WhereCondition cond = MomentCommentDao.Properties.ClientId.eq(comment.getClientId());
            MomentComment data = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao()).where(cond).build().unique();

            if(data != null){
                comment.setId(data.getId());
                SnsDbManager.getMomentCommentDao().update(comment);
            } else {
                SnsDbManager.saveCommentIfNew(comment);
            }
        }

        return errorCode;
    }

    /**
     * Deletes one of the user's objects. Type 1 works on a moment, found by moment id or client
     * id, and otherwise on a media row by media id. Types 4 and 5 go to cancelObjectOpt, and other
     * types return 0. The return is 0 when only local rows change, -1 for a media still at 11 or a
     * needed server delete while logged out, and otherwise the native code.
     */
    public final int deleteObject(String objectId, int nType, int nDelId) {
        int errorCode = -1;
        int ret = 0;
        // 删除自己的朋友圈
        if (1 == nType) {
            // The id may be a client id, so the moment's own id is used for the request.
            Moment moment = SnsDbManager.getMomentByMomentId(objectId);
            if(moment == null){
                moment = SnsDbManager.getMomentByClientId(objectId);
            }
            if(moment != null){
                int momentStatus = moment.getStatus();
                objectId = moment.getMomentId();
                // Moments at 11, 13, 15 or 16 (see isFinalMoment) are only deleted locally, with
                // their files, and 0 is returned.
                if (13 == momentStatus
                        || 15 == momentStatus
                        || 16 == momentStatus
                        || isFinalMoment(moment)){
                    deleteMoment(moment);
                    return ret;
                } else {
                    // Moments at 12, 0, 5 or 4 lose their media files, comments and media rows and
                    // are kept at status 16. ObjectOptResultCallable deletes the rest once the
                    // server agrees. Other statuses skip this cleanup but still send the request.
                    if (12 == momentStatus
                            || momentStatus == 0
                            || 5 == momentStatus
                            || 4 == momentStatus){
                        List<MomentMedia> medias = SnsDbManager.getMediasByMomentId(moment.getMomentId());
                        deleteMediaFiles(medias);

                        SnsDbManager.deleteCommentsByMomentId(moment.getMomentId());
                        SnsDbManager.deleteMediasByMomentId(moment.getMomentId());
                        moment.setStatus(16);
                        SnsDbManager.saveMoment(moment);
                    }
                    if (ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
                        AppLogger.logDebug("SnsModule", "snsObjectOptDelMoment_SNSObjectOpt:" + objectId);
                        errorCode = JavaCallC.SNSObjectOpt(objectId, nType, nDelId, "", "");
                    }
                }
            } else {
                // No moment matched, so the id is tried as a media id.
                MomentMedia  mediaData = SnsDbManager.getMediaByMediaId(objectId);

                if(mediaData == null){
                    AppLogger.errorLink("snsObjectOptDelMedia msg not found! strMediaID:" + objectId);
                    return ret;
                } else {
                    // A media at 11 is still uploading and is left alone with -1. At 13 or 15 it
                    // is deleted locally with its files, and 0 is returned.
                    if(11 == mediaData.getStatus()){
                        return errorCode;
                    } else if(13 == mediaData.getStatus() ||
                    15 == mediaData.getStatus()){
                        if (!TextUtils.isEmpty(objectId)) {
                            WhereCondition cond = MomentMediaDao.Properties.MediaId.eq(objectId);
                            QueryBuilder.internalCreate(SnsDbManager.getMomentMediaDao()).where(cond).buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                        List<MomentMedia> medias = new ArrayList<>();
                        medias.add(mediaData);
                        deleteMediaFiles(medias);
                        return ret;
                    }
                    else {
                        // Media at 12, 0, 5 or 4 are kept at status 16 with their files removed,
                        // and then the server delete follows.
                        if (12 == mediaData.getStatus() ||
                       mediaData.getStatus() == 0 ||
                        5 == mediaData.getStatus() ||
                        4 == mediaData.getStatus()){
                            mediaData.setStatus(16);
                            SnsDbManager.getMomentMediaDao().insertOrReplace(mediaData);
                            List<MomentMedia> medias = new ArrayList<>();
                            medias.add(mediaData);
                            deleteMediaFiles(medias);
                        }
                        if (ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
                            AppLogger.logDebug("SnsModule", "snsObjectOptDelMedia_SNSObjectOpt:" + objectId);
                            errorCode = JavaCallC.SNSObjectOpt(objectId, nType, nDelId, "", "");
                        }
                    }
                }
            }

        } else if(4 == nType || 5 == nType){
           errorCode = cancelObjectOpt(objectId, nType, nDelId, "");
        } else {
            errorCode = ret;
        }


        return errorCode;
    }

    /**
     * Cancels a comment (type 4, by moment id and comment id nDelId) or the user's like (type 5)
     * on a moment found by moment id or client id; -1 when the moment is not stored. Items at 13
     * or 15 are only deleted locally with 0, items at 11 give -1, and the rest go to the server. A
     * non-empty clientMsgId skips the server call and returns 0.
     */
    public final int cancelObjectOpt(String objectId, int nType, int nDelId, String clientMsgId){
        Moment moment = SnsDbManager.getMomentByMomentId(objectId);
        if(moment == null){
            moment = SnsDbManager.getMomentByClientId(objectId);
        }
        int errorCode = -1;
        int ret = 0;
        if(moment == null){
            return  errorCode;
        }
        if(4 == nType){
            // A comment that is not stored needs nothing and returns 0.
            MomentComment data = SnsDbManager.getCommentByCommentId(objectId, nDelId);
            if (data == null) {
                // nothing need be handled.
                return 0;
            }
            if (11 == data.getStatus()) {
                return errorCode;
            }
            if(moment != null && 16 != data.getStatus()){
                // The comment count drops before the branch below, on the local-only path as well
                // as the server path, unless the comment is already at status 16.
                // ObjectOptResultCallable raises it again if the server call fails.
                moment.setCommentCount(moment.getCommentCount() - 1);
                momentStore.updateMomentCommentCount(moment.getMomentId(), moment.getCommentCount());
            }
            if (13 == data.getStatus() || 15 == data.getStatus()){
                SnsDbManager.deleteCommentByCommentId(objectId, nDelId);
                return ret;
            } else {
                // Comments at 12, 0, 5 or 4 are saved at 16; other statuses keep theirs, and the
                // request is still made.
                if (12 == data.getStatus()
                        || data.getStatus() == 0
                        || 5 == data.getStatus()
                        || 4 == data.getStatus()){
                    data.setStatus(16);
                    SnsDbManager.saveComment(data);
                }
            }
        }else if(5 == nType){
            // Without account info the user's like cannot be found, and -1 is returned.
            AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
            if(accountInfo == null){
                return errorCode;
            }
            MomentComment data = SnsDbManager.getCommentByMomentAndUser(objectId, accountInfo.getUserName());

            if (data == null) {
                return ret;
            }
            if (11 == data.getStatus()) {
                return errorCode;
            }
            // Example: 5 likes become 4 and the like flag drops to 0. A like row already at 16 is
            // skipped, so cancelling again does not lower the count twice.
            if (16 != data.getStatus()) {
                moment.setLikeCount(moment.getLikeCount() - 1);
                moment.setLikeFlag(0);
                momentStore.updateMomentLikeCount(moment.getMomentId(), moment.getLikeCount(), moment.getLikeFlag());
            }
            if (13 == data.getStatus() || 15 == data.getStatus()){
                SnsDbManager.deleteLikers(objectId, accountInfo.getUserName());
                return ret;
            } else {
                // The status-16 copy replaces the stored row that matches moment, user and type,
                // taking its id. If no row matches, nothing is written.
                data.setStatus(16);

                if(data != null && !TextUtils.isEmpty(data.getMomentId())) {
                    WhereCondition tmpCond = MomentCommentDao.Properties.MomentId.eq(data.getMomentId());
                    WhereCondition cond = MomentCommentDao.Properties.UserName.eq(data.getUserName());
                    WhereCondition cond1 = MomentCommentDao.Properties.Type.eq(data.getType());
                    MomentComment comment = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao())
                            .where(tmpCond, new WhereCondition[]{cond, cond1}).build().unique();
                    if(comment != null){
                        data.setId(comment.getId());
                        SnsDbManager.getMomentCommentDao().update(data);
                    }
                }
                AppLogger.logDebug("SnsModule", "snsObjectOptDelComment_cancel like_strId:" + objectId);
           }

        }

        // With clientMsgId set, 0 is returned even when the moment needs no server call; otherwise
        // the request goes out only when logged in.
        if (!TextUtils.isEmpty(clientMsgId)) {
            errorCode = ret;
        } else if (ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
            errorCode = JavaCallC.SNSObjectOpt(objectId, nType, nDelId, clientMsgId, "");
        }

        return errorCode;
    }

    /**
     * 取消自己的评论或回复
     * @param objectId 分享ID
     * @param nType 操作类型
     * @param nDelId 被删评论或回复的ID
     * @param clientMsgId 客户端自定义消息ID
     */
    public final int cancelMineObjectOpt(String objectId, int nType, int nDelId, String clientMsgId){
        int errorCode = -1;

        //评论或回复
        if(4 == nType){
            MomentCommentMine data = null;
            // The row is found only by client id. An empty clientMsgId leaves it null, and 0 is
            // returned.
            if (!TextUtils.isEmpty(clientMsgId)) {
                WhereCondition cond = MomentCommentMineDao.Properties.PcClientId.eq(clientMsgId);
                data = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentMineDao()).where(cond).build().unique();

                if (data != null) {
                    Moment moment = MomentXmlUtil.parseMoment(data.getMomentXml());
                    ImCoreProvider.getInstance().getSnsModule();
                    parseMomentAtUsers(data.getMomentAtUser(), moment);
                    data.referMoment = moment;
                }
            }

            if(data == null){
                // nothing need be handled.
                return 0;
            }
            if(11 == data.getStatus()){
                return errorCode;
            }
            // At 13 or 15, deleteCommentByClientId runs and 0 is returned without a server call.
            if (13 == data.getStatus() || 15 == data.getStatus()){
                SnsDbManager.deleteCommentByClientId(clientMsgId);
                return 0;
            } else {
                // At 12, 0, 5 or 4 the row moves to 16 before the request; other statuses go to
                // the server unchanged.
                if(12 == data.getStatus()
                        || data.getStatus() == 0
                        || 5 == data.getStatus()
                        || 4 == data.getStatus()){
                    data.setStatus(16);
                    momentStore.updateCommentMineStatus(clientMsgId, 16);
                }
            }
        } else if(nType >= 6 && nType <= 7){
            // Types 6 and 7 map to reply types 0 and 1. Every stored mine row of that reply type
            // is deleted before the server call, whatever ids were passed.
            int type = 0;
            switch (nType){
                case 6:
                    type = 0;
                    break;
                case 7:
                    type = 1;
                    break;
                default:
                    type = 0;
                    break;
            }
                WhereCondition cond = MomentCommentMineDao.Properties.ReplyType.eq(type);
                WhereCondition tmpCond1 = MomentCommentMineDao.Properties.ReplyType.isNotNull();

                QueryBuilder.internalCreate(SnsDbManager.getMomentCommentMineDao()).where(cond, tmpCond1).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        // Every path that reaches here sends the request when logged in, including type-4 rows
        // left unchanged; a logged-out user gets -1.
        boolean logined = ImCoreProvider.getInstance().getAccountLoginModule().isLogined();
        if (logined) {
            errorCode = JavaCallC.SNSObjectOpt(objectId, nType, nDelId, clientMsgId, "");
        }
        return errorCode;

    }

    /**
     * Asks the native layer for a sync from iKey and returns its code, or -1 when logged out.
     */
    public static int syncSns(long iKey, int nType) {
        int errorCode;
        boolean isLogined = ImCoreProvider.getInstance().getAccountLoginModule().isLogined();
        if (!isLogined) {
            errorCode = -1;
        } else {
            AppLogger.logDebug("SnsModule", "snsSync_iKey:" + iKey + ",nType:" + 1);
            errorCode = JavaCallC.SNSSync(iKey, 1, "0");
        }
        return errorCode;
    }

    /**
     * Removes the first pending moment whose moment id equals the argument; callers pass
     * getMomentId(). A null list or an empty id does nothing.
     */
    public final void removePending(String clientId) {
        if (pendingMoments == null || TextUtils.isEmpty(clientId)) {
            return;
        }
        int size = pendingMoments.size();
        for (int i = 0; i < size; i++) {
            Moment item = pendingMoments.get(i);
            if (clientId.equals(item.getMomentId())) {
                pendingMoments.remove(i);
                return;
            }
        }
    }

    /**
     * Deletes media files in a background task. A local file goes only when its path lies under
     * the temp dir, so files elsewhere stay. The disk-cache images of all three urls are removed.
     */
    private void deleteMediaFiles(final List<MomentMedia> medias) {
        if (medias == null || medias.size() == 0) {
            return;
        }

        ThreadManager.getInstance().addAsyncTask(new DefaultAsyncResultThread(medias) {
            @Override
            public final Object computeResult(Object data) {
                List<MomentMedia> medias = (List<MomentMedia>)data;
                String dir = StorageUtil.getTempDir();
                for (MomentMedia mediaItem : medias) {
                    // Empty paths and paths outside the temp dir are left on disk.
                    if (!TextUtils.isEmpty(mediaItem.getFilePath())
                            && mediaItem.getFilePath().indexOf(dir) != -1) {
                        FileUtils.deleteFileOrDir(mediaItem.getFilePath());
                    }

                    //delete images in cache
                    String urlBig = mediaItem.getUrlBig();
                    String urlSmall = mediaItem.getUrlSmall();
                    String urlOriginal = mediaItem.getUrlOriginal();
                    if(!TextUtils.isEmpty(urlBig)){
                        ImageLoader.getInstance().getDiskCache().remove(urlBig);
                    }
                    if(!TextUtils.isEmpty(urlSmall)){
                        ImageLoader.getInstance().getDiskCache().remove(urlSmall);
                    }
                    if(!TextUtils.isEmpty(urlOriginal)){
                        ImageLoader.getInstance().getDiskCache().remove(urlOriginal);
                    }

                }
                return true;
            }
        });
    }

    /**
     * Looks the id up in a per-user JSON array stored under the user name followed by
     * "key_moment_shownew". A missing account, an empty id, or an empty or unparsable setting
     * gives false.
     */
    public static boolean isShownNew(String postId){
        boolean flag = false;
        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (accountInfo != null && !TextUtils.isEmpty(postId)) {
            String s = accountInfo.getUserName();

            String key_shownew = s + "key_moment_shownew";

            String momentIds = null; 
            try {
                momentIds = ConfigManager.getInstance().getString(key_shownew, "");  
                if(!TextUtils.isEmpty(momentIds)){
                    JSONArray array = new JSONArray(momentIds);
                    for(int i = 0; i < array.length(); i++){
                        // equals compares against the stored element, so only ids stored as
                        // strings match; markShownNew stores strings.
                        if(postId.equals(array.get(i))){
                            flag = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    /**
     * Appends the ids to the per-user array that isShownNew reads, then commits. An empty or
     * unparsable setting starts a new array, and ids already present are appended again.
     */
    public static void markShownNew(List<String> list){
        JSONArray array = null;
        if(list != null && list.size() != 0){
            try {
                AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
                if (accountInfo != null ) {
                    String key = accountInfo.getUserName() + "key_moment_shownew";
                    String s = ConfigManager.getInstance().getString(key, "");
                    if(!TextUtils.isEmpty(s)){
                        try {
                            array = new JSONArray(s);
                        } catch (JSONException e) {
                            array = new JSONArray();
                        }
                    } else {
                        array = new JSONArray();
                    }

                    for(int i = 0; i < list.size(); i++){
                        array.put(list.get(i));
                    }
                    ConfigManager.getInstance().putString2(key, array.toString());
                    ConfigManager.getInstance().commitEdits();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * 组合@信息如：uid\rnick\ruid\rnick...
     * @return 返回组合的新key，如无则返回为null
     */
    public static String joinAtArray(String[] atUsers, String[] atNickNames){

        String atStr = null;
        // Null or empty users, or a nickname array of another length, give null; a null nickname
        // array counts as all empty.
        if(atUsers != null && atUsers.length != 0 && (atNickNames == null || atUsers.length == atNickNames.length)){
            if(atNickNames == null){
                atNickNames = new String[atUsers.length];
            }
            // Example: users {"a","b"} with nicknames {"x",null} give "a\rx\rb\r", one user and
            // nickname field per pair, and empty text for null or empty entries.
            atStr = TextUtils.isEmpty(atUsers[0])? "": atUsers[0];
            atStr+="\r";
            atStr+=TextUtils.isEmpty(atNickNames[0])? "": atNickNames[0];
            for(int i = 1; i < atUsers.length; i++){
                atStr+="\r";
                atStr+=TextUtils.isEmpty(atUsers[i])? "": atUsers[i];
                atStr+="\r";
                atStr+=TextUtils.isEmpty(atNickNames[i])? "": atNickNames[i];
            }
        }
        return atStr;
    }

    /**
     * Reverses joinAtArray: "a\rx\rb\r" gives users {a,b} and nicknames {x,""}. An empty string
     * sets both arrays to null, an odd field count leaves them as they were, and a null moment is
     * ignored.
     */
    public static void parseMomentAtUsers(String strAtUsers, Moment moment){
        if(moment != null){
            if(TextUtils.isEmpty(strAtUsers)){
                moment.atUserArr = null;
                moment.atNickNameArr = null;
            } else {
                // Limit -1 keeps trailing empty fields. Without it the last empty nickname would
                // be dropped and the count would turn odd.
                String[] atArr = strAtUsers.split("\r", -1);
                if(atArr != null && atArr.length != 0 && atArr.length % 2 == 0){
                    moment.atUserArr = new String[atArr.length / 2];
                    moment.atNickNameArr = new String[atArr.length / 2];
                    for(int i = 0; i < atArr.length; i++){
                        if(i % 2 == 0){
                            moment.atUserArr[i / 2] = atArr[i];
                        } else {
                            moment.atNickNameArr[i / 2] = atArr[i];
                        }
                    }
                }
            }
        }
    }


    /**
     * Same split and pairing as parseMomentAtUsers, filling the comment's atUsers and atNickNames.
     */
    public static void parseCommentAtUsers(String strAtUsers, MomentComment comment){
        if(TextUtils.isEmpty(strAtUsers)){
            comment.atUsers = null;
            comment.atNickNames = null;
        } else {
            String[] atArr = strAtUsers.split("\r", -1);
            if(atArr != null && atArr.length != 0 && atArr.length % 2 == 0){
                comment.atUsers = new String[atArr.length / 2];
                comment.atNickNames = new String[atArr.length / 2];
                for(int i = 0; i < atArr.length; i++){
                    if(i % 2 == 0){
                        comment.atUsers[i / 2] = atArr[i];
                    } else {
                        comment.atNickNames[i / 2] = atArr[i];
                    }
                }
            }
        }
    }

    /**
     * Same split and pairing, filling the mine row's atUsers and atNickNames.
     */
    public static void parseMineAtUsers(String strAtUsers, MomentCommentMine comment){
        if(TextUtils.isEmpty(strAtUsers)){
            comment.atUsers = null;
            comment.atNickNames = null;
        } else {
            String[] atArr = strAtUsers.split("\r", -1);
            if(atArr != null && atArr.length != 0 && atArr.length % 2 == 0){
                comment.atUsers = new String[atArr.length / 2];
                comment.atNickNames = new String[atArr.length / 2];
                for(int i = 0; i < atArr.length; i++){
                    if(i % 2 == 0){
                        comment.atUsers[i / 2] = atArr[i];
                    } else {
                        comment.atNickNames[i / 2] = atArr[i];
                    }
                }
            }
        }
    }

    /**
     * Same split and pairing, filling the mine row's moment mention arrays.
     */
    public static void parseMomentAtUsersMine(String strAtUsers, MomentCommentMine comment){
        if(TextUtils.isEmpty(strAtUsers)){
            comment.momentAtUsers = null;
            comment.momentAtNickNames = null;
        } else {
            String[] atArr = strAtUsers.split("\r", -1);
            if(atArr != null && atArr.length != 0 && atArr.length % 2 == 0){
                comment.momentAtUsers = new String[atArr.length / 2];
                comment.momentAtNickNames = new String[atArr.length / 2];
                for(int i = 0; i < atArr.length; i++){
                    if(i % 2 == 0){
                        comment.momentAtUsers[i / 2] = atArr[i];
                    } else {
                        comment.momentAtNickNames[i / 2] = atArr[i];
                    }
                }
            }
        }
    }

    /**
     * Builds JSON with app_name, app_package and app_downurl, or null when the app name is empty.
     */
    private static String buildAppInfo(String appName, String appPackage, String appDownUrl){
        String info = null;
        if(!TextUtils.isEmpty(appName)){
            JSONObject object = new JSONObject();
            try {
                object.accumulate("app_name", appName);
                object.accumulate("app_package", appPackage);
                object.accumulate("app_downurl", appDownUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info = object.toString();
        }
        return info;
    }

    /**
     * True for a null moment or status 11, 13 or 15. deleteObject deletes such moments locally
     * without asking the server.
     */
    public static boolean isFinalMoment(Moment moment) {
        return moment == null
                || moment.getStatus() == 11
                || moment.getStatus() == 13
                || moment.getStatus() == 15;
    }

    /**
     * True only when the display url equals the thumbnail url and the original path names an
     * existing file under the temp dir; url must not be null.
     */
    public static boolean isLocalImage(String url, String thumbURL, String orignalUrl) {
        if (url.equals(thumbURL) && !TextUtils.isEmpty(orignalUrl)
                && orignalUrl.indexOf(StorageUtil.getTempDir()) >= 0 && FileUtils.fileExists(orignalUrl)) {
            return true;
        }
        return false;
    }

    /**
     * isStartFlag reads true until this stores false.
     */
    public static void clearStartFlag() {
        ConfigManager.getInstance().putBoolean2("key_moment_start", false);
        ConfigManager.getInstance().commitEdits();
    }

    public static boolean isStartFlag(){
        return ConfigManager.getInstance().getBoolean("key_moment_start", true);
    }

    /**
     * Maps a native code to a stored status: 0 gives 12; -1, 103, -65534 and -65535 give 15; any
     * other code gives 13. PostResultCallable puts moments with 15 on the recent queue that
     * sendPendingQueue retries.
     */
    static int statusFromCode(int code) {
        int result = 13;
        switch (code) {
        case 0:
            result = 12;
            break;
        case -1:
        case 103:
        case -65534:
        case -65535:
            result = 15;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Drains the recent-moment queue. Each moment that is present, not deleted and allowed on the
     * current network has its stored read count raised and is resent without notices. The client
     * ids that resend with 0 are then reported to listeners together. Moments the filter skips are
     * popped anyway and are not resent.
     */
    public final void sendPendingQueue(boolean logined) {
        if (momentStore.getRecentMoments() != null && !momentStore.getRecentMoments().isEmpty()) {
            int nNetType = NetworkUtils.getNetworkType(mContext);
            int size = momentStore.getRecentMoments().size();
            final String[] momentArr = new String[size];
            int index = 0;
            while (!momentStore.getRecentMoments().isEmpty()) {
                Moment moment = momentStore.getRecentMoments().pop();
                // Network type numbers are compared directly: a moment created on type 2 is
                // skipped while the current type is 1.
                if (moment == null || moment.getStatus() == 16
                        || nNetType < moment.getNetwork()) {
                    continue;
                }

                Moment data = SnsDbManager.getMomentByClientId(moment.getClientId());
                if (data != null) {
                    // The read count is the retry counter. The upload and post paths give up with
                    // status 13 once it reaches 2.
                    data.setReadCount(data.getReadCount() + 1);
                    SnsDbManager.getMomentDao().update(data);
                }

                momentStore.removeRecentMoment(moment);
                int ret = resendMoment(moment, logined, -1);
                if(ret == 0){
                    momentArr[index++] = moment.getClientId();
                } else if(ret < 0 && 2 <= (moment.getReadCount() + 1)){
                    // A failed resend once this try brings the count to 2 is marked 13. The queued
                    // copy still holds the old count, so 1 plus this try gives 2.
                    momentStore.updateMomentStatusByClientId(moment.getClientId(), 13, moment.getTimestamp());
                }

                StatisticsAgent.getInstance().onEvent("09000018");
                if(moment.medias != null && moment.medias.size() > 0){
                    StatisticsAgent.getInstance().onEvent("09000024");
                }
            }

            // The array is sized for the whole queue, so slots after the last resent client id
            // stay null, and listeners get the whole array.
            if(momentArr.length > 0){
                new AsyncCollectionNotifier(this) {
                    @Override
                    protected final void onResult(Object param, Collection callbacks) {
                        if (callbacks != null) {
                            for (Callback h : (Collection<Callback>) callbacks) {
                                ((MomentListener) h).onMomentIds(momentArr);
                            }
                        }
                    }
                };
            }
        }
    }

    /**
     * @return 1 if a moment matches the server id, 2 if it matches the client id, otherwise -1
     */
    private static int existMoment(String strId, String clientId, List<Moment> list) {
        int size = list.size();
        int result = -1;
        for (int i = 0; i < size; i++) {
            Moment item = list.get(i);
            // The server-id test runs first for each item, so an item that matches both ids gives
            // 1. Every listed item must have a non-null moment id.
            if (item.getMomentId().equals(strId)) {
                result = 1;
                break;
            } else if (!TextUtils.isEmpty(item.getClientId()) && item.getClientId().equals(clientId)) {
                result = 2;
                break;
            }
        }
        return result;
    }

    /**
     * Copies the account's id, user name, nickname, small avatar url and sex into a new Friend.
     */
    public static Friend toFriend(AccountInfo src) {
        Friend friend = new Friend();
        friend.set_id(src.get_id());
        friend.setUserName(src.getUserName());
        friend.setNickName(src.getNickName());
        friend.setPcSmallImgUrl(src.getPcSmallHeadImgUrl());
        friend.setSex(src.getSex());
        return friend;
    }

    /**
     * True when the image is already in the disk cache, or when priority is at most 1 and
     * shouldPromptFlow is false; an empty url is never ready.
     */
    public static boolean isAvatarReady(String s, int priority) {
        if (!TextUtils.isEmpty(s)) {
            File f = ImageLoader.getInstance().getDiskCache().get(s);
            if (f != null && f.exists()) {
                return true;
            }
            else if (priority <= 1 && !ConfigManager.getInstance().shouldPromptFlow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a synced object only when it is not stored yet and its author is a known friend, then
     * raises message event 34 for a visible friend and 37 otherwise.
     */
    void saveSyncObject(SNSObject sns) {
        Moment old = SnsDbManager.getMomentByMomentId(sns.llId);
        if (old == null) {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(sns.pcUsername);
            if (friend != null) {
                momentStore.saveSnsObject(sns, 5);
                if(ContactNameUtil.isVisibleFriend(friend)) {
                    core.getChatGroupModule().notifyMsgEvent(34, friend.getUserName(), ContactNameUtil.getFriendDisplayName(friend), 1);
                } else{
                    core.getChatGroupModule().notifyMsgEvent(37, friend.getUserName(), ContactNameUtil.getFriendDisplayName(friend), 1);
                }
            }
            // The author becomes the unread-moment user even when the object was not saved. An
            // existing row not at status 16 clears that user instead.
            SnsDbManager.setUnreadMomentUserName(sns.pcUsername);
        } else if(old.getStatus() != 16){
            SnsDbManager.setUnreadMomentUserName(null);
        }
    }

    /**
     * Moments built from a VK wall.get response ({"response":{"items":[...]}}): the post text, its
     * date in seconds and its photo attachments, each by its largest "photo_" url. The id of a post
     * is "vk" + owner id + "_" + post id. Returns an empty list when the response holds no posts.
     */
    public static List<Moment> parseVkMoments(JSONObject json) {
        List<Moment> moments = new ArrayList<Moment>();
        JSONObject response = json == null ? null : json.optJSONObject("response");
        JSONArray items = response == null ? null : response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // The moment id and client id are the same string, e.g. owner -5 and post 17 give
            // "vk-5_17".
            String momentId = "vk" + item.optString("owner_id") + "_" + item.optString("id");
            Moment moment = new Moment();
            moment.setMomentId(momentId);
            moment.setClientId(momentId);
            moment.setContent(item.optString("text"));
            moment.setTimestamp(item.optLong("date"));
            List<MomentMedia> medias = new ArrayList<MomentMedia>();
            JSONArray attachments = item.optJSONArray("attachments");
            for (int j = 0; attachments != null && j < attachments.length(); j++) {
                JSONObject attachment = attachments.optJSONObject(j);
                JSONObject photo = attachment == null ? null : attachment.optJSONObject("photo");
                if (photo == null) {
                    continue;
                }
                String url = null;
                int largest = 0;
                java.util.Iterator<String> keys = photo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.startsWith("photo_")) {
                        // The number after "photo_" picks the size, e.g. of photo_130 and
                        // photo_604 the photo_604 url is kept. A key with a non-numeric suffix
                        // makes parseInt throw NumberFormatException.
                        int size = Integer.parseInt(key.substring(6));
                        if (size > largest) {
                            largest = size;
                            url = photo.optString(key);
                        }
                    }
                }
                if (url != null) {
                    // Media are type 2 with no local file and are indexed in order, so their ids
                    // are the moment id followed by 0, 1 and so on; both urls point at the chosen
                    // photo.
                    MomentMedia media = createMedia(momentId, medias.size(), "", 2,
                            photo.optInt("width"), photo.optInt("height"), 0);
                    media.setUrlBig(url);
                    media.setUrlSmall(url);
                    medias.add(media);
                }
            }
            moment.medias = medias;
            moments.add(moment);
        }
        return moments;
    }

    /**
     * Hands a VK import result to the listeners in vkCallbacks, on the main thread: the flag, 0 or
     * -1 as the code, and the moments.
     */
    public final void notifyVkMoments(final boolean success, final List<Moment> moments) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (com.syvitia.im.core.callback.sns.SnsCallback callback : vkCallbacks.values()) {
                    callback.onMomentsLoaded(success, success ? 0 : -1, moments);
                }
            }
        });
    }

}
