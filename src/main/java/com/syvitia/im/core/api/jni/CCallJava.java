/*
 * Static handlers take results and notices from native code and route each one to a module fetched
 * from the CoreManager singleton. Most handlers do one of three things: delegate straight away,
 * pack the arguments into a model object for a module task, or start a bolts Task in the
 * background whose continuation runs on Task.UI_THREAD_EXECUTOR. Several methods return values to
 * native code: sync keys, the current user name, network type, file paths, an AES key id and the
 * sync scene. Shared state touched here includes the login module's loginInProgress flag, the
 * ApiClient and ApiManager callback maps keyed by UUID, P2PChatManager's notify map and cleanup
 * timer, and SystemConfig keys.
 */
package com.syvitia.im.core.api.jni;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.im.msg.BaseResponse;
import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.android.im.msg.CRegResponse;
import com.syvitia.android.im.msg.ChatRoom;
import com.syvitia.android.im.msg.ChatRoomMember;
import com.syvitia.android.im.msg.ChatRoomNotice;
import com.syvitia.android.im.msg.ChatRoomPhotoPostResponse;
import com.syvitia.android.im.msg.CreateChatRoomResponse;
import com.syvitia.android.im.msg.CreateGroupResponse;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.android.im.msg.EmoticonBatch;
import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.android.im.msg.FriendPositionResponse;
import com.syvitia.android.im.msg.FuzzySearchChatRoomRespone;
import com.syvitia.android.im.msg.GetCharmListRespone;
import com.syvitia.android.im.msg.GetCharmSee;
import com.syvitia.android.im.msg.GetChatRoomCountResponse;
import com.syvitia.android.im.msg.GetChatSceneListRespone;
import com.syvitia.android.im.msg.GetContactResponse;
import com.syvitia.android.im.msg.GetRedotListResponse;
import com.syvitia.android.im.msg.GetUserChatRoomResponse;
import com.syvitia.android.im.msg.GuestLoginResponse;
import com.syvitia.android.im.msg.HotChatRoomResponse;
import com.syvitia.android.im.msg.InitResponse;
import com.syvitia.android.im.msg.LbsChatRoomResponse;
import com.syvitia.android.im.msg.LbsResponse;
import com.syvitia.android.im.msg.ModChatRoomInfo;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.android.im.msg.NewRegRespone;
import com.syvitia.android.im.msg.NewSyncData;
import com.syvitia.android.im.msg.NewUserRecommend;
import com.syvitia.android.im.msg.OfflineMsg;
import com.syvitia.android.im.msg.P2PAboutMsgInfo;
import com.syvitia.android.im.msg.P2PAboutMsgResponse;
import com.syvitia.android.im.msg.P2PNetInfo;
import com.syvitia.android.im.msg.PromoteChatRoomRespone;
import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.android.im.msg.SNSLbsFindResponse;
import com.syvitia.android.im.msg.SNSLocFindResponse;
import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.android.im.msg.SNSSync;
import com.syvitia.android.im.msg.SNSTimeLine;
import com.syvitia.android.im.msg.SNSUserPage;
import com.syvitia.android.im.msg.SearchContactResponse;
import com.syvitia.android.im.msg.SnsGetCommentResponse;
import com.syvitia.android.im.msg.SnsObjectDetail;
import com.syvitia.android.im.msg.SyncChatRoomNoticeByPageResponse;
import com.syvitia.android.im.msg.SyncChatRoomNoticeRespone;
import com.syvitia.android.im.msg.SyncFriendResponse;
import com.syvitia.android.im.msg.SyncGroupMemberResponse;
import com.syvitia.android.im.msg.SyncLBSMatch;
import com.syvitia.android.im.msg.TalkRoom;
import com.syvitia.android.im.msg.UserProfileInfo;
import com.syvitia.android.im.msg.VerifyUserResponse;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.ApiClientSendTask;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.ResponseCallable;
import com.syvitia.im.core.api.ResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.eventbus.redot.RedotCheckTask;
import com.syvitia.im.core.eventbus.redot.RedotFetchCallable;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.eventbus.redot.RedotResultContinuation;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.IconCleanupCallable;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.AuthSuccessCallable;
import com.syvitia.im.core.module.account.FriendInfoCache;
import com.syvitia.im.core.module.account.LoginFailureContinuation;
import com.syvitia.im.core.module.account.LoginResultCallable;
import com.syvitia.im.core.module.account.NotifyListenersContinuation;
import com.syvitia.im.core.module.account.NotifyMessageTask;
import com.syvitia.im.core.module.account.PhotoUploadContinuation;
import com.syvitia.im.core.module.account.ReAuthFailureContinuation;
import com.syvitia.im.core.module.account.ReAuthResultCallable;
import com.syvitia.im.core.module.account.RegistIconCallable;
import com.syvitia.im.core.module.account.ResultTask;
import com.syvitia.im.core.module.account.ServerInfoTask;
import com.syvitia.im.core.module.account.SessionStatusNotifier;
import com.syvitia.im.core.module.chat.ChatDataNotifier;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatInfoNotifier;
import com.syvitia.im.core.module.chat.ChatModule;
import com.syvitia.im.core.module.chat.ChatBgModule;
import com.syvitia.im.core.module.chat.ChatMsgSaveHandler;
import com.syvitia.im.core.module.chat.DirectSendNotifier;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.P2PSendCallable;
import com.syvitia.im.core.module.chat.PushSettingTask;
import com.syvitia.im.core.module.chat.RelayMsgTask;
import com.syvitia.im.core.module.chat.RelayResultHandler;
import com.syvitia.im.core.module.chat.VoipManager;
import com.syvitia.im.core.module.chat.model.P2PMessage;
import com.syvitia.im.core.module.chat.model.P2PNotifyBean;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.contact.FriendRequestManager;
import com.syvitia.im.core.module.contact.PossibleFriendModule;
import com.syvitia.im.core.module.contact.PossibleFriendSyncTask;
import com.syvitia.im.core.module.contact.VerifyResponseTask;
import com.syvitia.im.core.module.contact.VerifyUserResponseTask;
import com.syvitia.im.core.module.emoticon.EmoticonListErrorTask;
import com.syvitia.im.core.module.emoticon.EmoticonListNotifyTask;
import com.syvitia.im.core.module.emoticon.StickerNoopNotifyTask;
import com.syvitia.im.core.module.emoticon.StickerListNotifyTask;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.emoticon.StickerErrorNotifyTask;
import com.syvitia.im.core.module.emoticon.StickerRefreshNotifyTask;
import com.syvitia.im.core.module.sns.CommentResultCallable;
import com.syvitia.im.core.module.sns.GetCommentCallable;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.MomentReadyNotifier;
import com.syvitia.im.core.module.sns.ObjectDetailCallable;
import com.syvitia.im.core.module.sns.ObjectOptResultCallable;
import com.syvitia.im.core.module.sns.PostResultCallable;
import com.syvitia.im.core.module.sns.SyncCallable;
import com.syvitia.im.core.module.sns.TimeLineCallable;
import com.syvitia.im.core.module.sns.UserPageCallable;
import com.syvitia.im.core.module.sns.model.SNSComment;
import com.syvitia.im.core.module.sns.model.SNSObjectOpt;
import com.syvitia.im.core.module.system.NewRealTimeSyncCallable;
import com.syvitia.im.core.module.system.NotifyConnectStateTask;
import com.syvitia.im.core.module.system.SaveServerAddrTask;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SyncModule;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.im.core.module.system.SyncSettingsIntTask;
import com.syvitia.im.core.module.system.SyncSettingsLongTask;
import com.syvitia.im.core.module.system.SyncSettingsStringLongTask;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.thread.dispatch.ThreadPools;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.utils.HashUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 由C层通过JNI回调的Java入口
 */
public class CCallJava {
    /**
     * Log tag for the calls that pass TAG; several other calls in this class write the same text
     * as a literal, so renaming TAG does not change those.
     */
    private static final String TAG = "CCallJava";

    public static void cplusCall() {
    }

    /**
     * SaveServerAddrTask runs on a background thread with the native code and message, then
     * NotifyConnectStateTask runs on the UI thread with the same values. Because continueWith is
     * used rather than onSuccess, the UI step runs even when the save step fails or is cancelled.
     */
    @SuppressWarnings("unused")
    public static void socketError(final int nCode, final String strMsg) {
        final SocketConnectModule socketModule = CoreManager.getInstance().getSocketModule();
        Logger.i("N2A", "n2a_socketConn_nCode:" + nCode + ",msg:"+strMsg);
        Task.callInBackground(new SaveServerAddrTask(socketModule, nCode, strMsg))
                .continueWith(new NotifyConnectStateTask(socketModule, nCode, strMsg), Task.UI_THREAD_EXECUTOR, null);
    }

    //登录返回
    public static void onLogin(final CAuthResponse response) {
        final AccountLoginModule loginModule = CoreManager.getInstance().getLoginModule();
        final int nRetCode = response.nRetCode;
        // loginInProgress is cleared as soon as native code reports, before the result is processed.
        // Registration and re-auth results do the same.
        loginModule.loginInProgress = false;

        // LoginResultCallable handles the whole response on a background thread.
        // LoginFailureContinuation then runs on the UI thread with the response and the return
        // code read above. bolts continueWith runs it whether the background step succeeded, threw
        // or was cancelled.
        Task.callInBackground(new LoginResultCallable(loginModule, response))
                .continueWith(new LoginFailureContinuation(loginModule, nRetCode, response), Task.UI_THREAD_EXECUTOR, null);
    }

    public static void onNewRegist(final CAuthResponse response) {
        final AccountLoginModule loginModule = CoreManager.getInstance().getLoginModule();
        final int nRetCode = response.nRetCode;
        loginModule.loginInProgress = false;

        // AuthSuccessCallable handles the response in the background, then SessionStatusNotifier
        // gets only the return code on the UI thread; continueWith runs it even if
        // AuthSuccessCallable throws.
        Task.callInBackground(new AuthSuccessCallable(loginModule, response))
                .continueWith(new SessionStatusNotifier(loginModule, nRetCode), Task.UI_THREAD_EXECUTOR, null);
    }

    @SuppressWarnings("unused")
    public static void N2A_GuestLogin(GuestLoginResponse response) {
    }

    public static void onRegist(CRegResponse response) {
    }

    /**
     * The init response goes straight to SyncModule on the calling native thread; no task or
     * thread switch happens here.
     */
    public static void onNewInit(InitResponse response) {
        CoreManager.getInstance().getSyncModule().onNewInit(response);
    }

    @SuppressWarnings("unused")
    public static void onSearchContact(final SearchContactResponse response) {
        CoreManager.getInstance().getContactModule().onSearchContact(response);
    }

    public static void onRegInfoSet(BaseResponse response) {
    }

    public static void onGetContact(GetContactResponse response) {
    }

    public static void onLbsFind(LbsResponse response) {
        CoreManager.getInstance().getLbsModule().onLbsFind(response);
    }

    @SuppressWarnings("unused")
    public static void N2A_LbsSet(int nRetCode, String referString, long largtitude, long longtitude,
                                           long fromLargtitude, long fromLongtitude,
                                           long target_longitude, long target_largtitude) {
    }

    @SuppressWarnings("unused")
    public static void recvMSG(String strJson) {
    }

    /**
     * Returns an empty string for every user and type, whereas the path getters below return null,
     * so native callers get one or the other depending on which getter they call.
     */
    public static String GetIconPath(final String strUserName, final int nType) {
        return "";
    }

    public static String getAccountPath(String url, boolean bBig) {
        // Returns null for any url and size flag, as do the voice, avatar and cover path getters
        // that follow.
        return null;
    }

    public static String getVoicePath(String strVoiceName) {
        return null;
    }

    public static String getAccountAvatarPathByMD5(String requestMD5, boolean bBig) {
        return null;
    }

    public static String getContactAvatarPathByMD5(String md5, boolean bBig) {
        return null;
    }

    public static String getAccountCoverImgPathByMD5(String md5) {
        return null;
    }

    public static String getContactCoverImgPathByMD5(String md5) {
        return null;
    }

    public static String getCoverImgPath(String accountUserName) {
        return null;
    }

    public static void N2A_Icon(String strUserName, int nType, int nRet, String pcClientMsgId) {
    }

    //速度统计回调
    public static void N2A_Speed(int nTmpID, int nBytesReceived, int nTotalBytesToReceive) {
    }

    public static void N2A_Icon_UpLoad(String strUUID, int nRet, int nSrvAck, String pcClientMsgId, String strSourceUrl,
                                       String strThumbUrls, String strMD5, String strErrMsg)
    {
    }

    public static void N2A_Get_Friend_VerfyStr(String strHello)
    {
    }

    @SuppressWarnings("unused")
    public static void N2A_Add_Friend_OK(int nType, String strVerfy, String strSrvHalf)
    {
    }

    public static void N2A_Friend_AddSucc(int nType, String strHello, String strRet)
    {
    }

    public static void N2A_Add_Friend_Wait_Check(int nType, String strHello, String strRet)
    {
    }

    public static void N2A_Check_OK(int nType, String strHello, String strRet)
    {
    }

    public static void N2A_Friend_Verify_TextMsg(int vCount, String vLoginUsrs, String vContent)
    {
    }

    public static void N2A_Friend_Verify_RecvTextMsg_Ex(int nRetCode, String strContent, int nMsgId, String strMsgIdStr, String currUserName,
                                                        String strUserNameEx, int nCreateTime, String strMsgContent, int nMsgType)
    {
        // Only prints the method name to standard output; none of the arguments travel further.
        System.out.println("N2A_Friend_Verify_RecvTextMsg_Ex");
    }

    public static void OnNewSyncData(final NewSyncData newSyncData)
    {
        // The same SyncModule instance is given both to NewRealTimeSyncCallable and to
        // handleSyncTask, so the callable and the tracker act on one module.
        final SyncModule syncModule = CoreManager.getInstance().getSyncModule();
        // The sync task is handed to SyncModule to track, rather than being chained here. It runs
        // on this thread, so syncs apply in the order they come: an older contact state applied
        // after a newer one undid a bit the user had just set.
        syncModule.handleSyncTask(Task.call(new NewRealTimeSyncCallable(syncModule, newSyncData)));
    }

    public static void OnNewSyncData() {
    }

    public static int[] N2A_GetLastCurrSyncKey(int[] pCurrSyncKey)
    {
        // Each sync-key getter prints its name to standard output and returns whatever SyncModule
        // returns for the passed array; that array is what native code receives as the result.
        System.out.println("N2A_GetLastCurrSyncKey");
        return CoreManager.getInstance().getSyncModule().N2A_GetLastCurrSyncKey(pCurrSyncKey);
    }

    public static int[] N2A_GetLastMaxSyncKey(int[] pMaxSyncKey)
    {
        System.out.println("N2A_GetLastMaxSyncKey");
        return CoreManager.getInstance().getSyncModule().N2A_GetLastMaxSyncKey(pMaxSyncKey);
    }

    public static void N2A_SetLastSyncKey(int[] pCurrSyncKey,int[] pKeyBuf,int[] pMaxSyncKey)
    {
        // The current, buffer and maximum key arrays are forwarded in the same order; nothing is
        // returned, so any stored keys live in SyncModule.
        CoreManager.getInstance().getSyncModule().N2A_SetLastSyncKey(pCurrSyncKey,pKeyBuf,pMaxSyncKey);
    }

    public static int N2A_GetSyncMultiCurrKey(int iKey, String strUser)
    {
        // The multi-key getter and setter both hand SyncModule's int result back to native code
        // unchanged.
        return CoreManager.getInstance().getSyncModule().N2A_GetSyncMultiCurrKey(iKey, strUser);
    }

    public static int N2A_SetSyncMultiCurrKey(int iKey, String strUser, int iCurrKey, int iMaxKey)
    {
        return CoreManager.getInstance().getSyncModule().N2A_SetSyncMultiCurrKey(iKey, strUser, iCurrKey, iMaxKey);
    }

    @SuppressWarnings("unused")
    public static void N2A_RecvAllMsg(final String[] arrayData, final boolean bIsAllMsgServer) {
    }

    //聊天消息发送之后返回
    public static void N2A_SendTextMsg(final int iRet, final String tErrMsg,
                                       final String clientMsgId,
                                       final long tCreateTime, final int nMsgLocalId,
                                       final String strPhote, final long nServerMsgId) {
        Log.i(TAG, "N2A_SendTextMsg");

        // Every result, success or not, goes through sendLocalMsg with nMsgLocalId as the fourth
        // argument and false as the fifth. The voice, emoji and video upload handlers pass the
        // constants 2, 6 and 5 in that position instead, and the P2P handlers pass 0 with true.
        // The last argument is null here, so no extra string travels with a text result.
        CoreManager.getInstance().getChatModule()
                .sendLocalMsg(iRet, clientMsgId, tCreateTime, nMsgLocalId, false, nServerMsgId,
                        null);
        // Only iRet == -1 is reported to statistics, with location chat, type common and info
        // disconnect; another nonzero code such as -2 reaches only sendLocalMsg.
        if (iRet == -1) {
            ClientErrorFileEvent event = new ClientErrorFileEvent();
            event.location = "chat";
            event.errorType = "common";
            event.code = iRet;
            event.info = "disconnect";
            event.stackTrace = "";
            StatisticsAgent.getInstance().onEvent(event);
        }
    }

    public static void N2A_Recv_VoiceNote(String strFrom, String strTo, int nTick, int nVoiceLen, String uuid,
                                          String strUserName, String strClientMsgID, long tCreateTime) {
    }

    public static void N2A_RecvVoicEnd(int nRet, String strMsgErr, String pcClientMsgId, String strUserName) {
    }

    public static void N2A_RecvVoicEnd(int nRet, String strMsgErr, String pcClientMsgId, String uuid, String strUserName)
    {
    }

    public static void N2A_UploadVoiceEnd(int nRet, String strMsgErr, String pcClientMsgId, long tCreateTime, long serverMsgId, String strUserName)
    {
        // Voice upload results pass 2 as the fourth argument and forward the server message id and
        // user name; tCreateTime is passed as native code gave it.
        CoreManager.getInstance().getChatModule().sendLocalMsg(nRet, pcClientMsgId, tCreateTime, 2, false, serverMsgId, strUserName);
    }

    public static void N2A_RecvMsgImgNote(int nRet,String strMsgErr, String pcClientMsgId, String strUrl, String strUUID,int nWidth, String strFrom,String strDstUser, long msgSvrId)
    {
    }

    public static void N2A_RecvMsgImgEnd(int nRet,int nRet_2 ,String strMsgErr, String pcClientMsgId, String uuid, int nImgWidth, String strUserName)
    {
        Log.i(TAG, "N2A_RecvMsgImgEnd");
    }

    public static void N2A_UploadImgEnd(final int nRet, final String strMsgErr, final String pcClientMsgId,
                                     final long tCreateTime, long nSvrMsgId,
                                     final String strUserName) {
        Logger.i("N2A_Chat", "N2A_UploadImgEnd -- pcClientMsgId = " + pcClientMsgId + ",Err = "
                + strMsgErr);
        ChatImgModule chatImgModule = CoreManager.getInstance().getChatImgModule();
        // The long server id is cast to int, which keeps its low 32 bits; ids within int range
        // pass unchanged.
        int svrMsgId = (int) nSvrMsgId;
        Logger.i("ChatImgModule", "N2A_UploadImgEnd_nRet:" + nRet + ",strMsgErr:" + strMsgErr +
                ",pcClientMsgId:" + pcClientMsgId+",serverMsgId:"+svrMsgId);
        // The new ChatMsg carries the upload result to ImgUploadResultTask. The raw code goes into
        // reserve int 1, the status comes from getStatusFromCode(nRet, false), the error text goes
        // into content and strUserName into the url field. The chat friend is parsed from the
        // client message id by ChatFileNameBuilder.
        ChatMsg msg = new ChatMsg();
        msg.setResereInt1(nRet);
        msg.setStatus(ChatFileNameBuilder.getStatusFromCode(nRet, false));
        msg.setClientMsgID(pcClientMsgId);
        msg.setTimeStamp(tCreateTime);
        msg.setChatFriend(ChatFileNameBuilder.getChatFriend(pcClientMsgId));
        msg.setContent(strMsgErr);
        msg.setServerMsgID(svrMsgId);
        msg.setUrl(strUserName);
        ThreadManager.getInstance().addCallableTask(new ChatImgModule.ImgUploadResultTask(chatImgModule, msg));
    }

    public static void N2A_RecvEmojNote(int nRet,String strMsgErr, String pcClientMsgId, String strUrl, String strUUID,String strfrom, String strDstUser, String EmojiId,long MsgSvrId)
    {
    }

    public static void N2A_RecvEmojEnd(int nRet, String strMsgErr, String pcClientMsgId, String uuid, String strDstUser)
    {
    }

    public static void N2A_UploadEmojEnd(int iRet,String strMsgErr, String strClientMsgId, long tCreateTime, long svrMsgId)
    {
        // Emoji upload results use 6 as the fourth argument and carry no extra string, unlike the
        // video path, which passes the local video path.
        CoreManager.getInstance().getChatModule()
                .sendLocalMsg(iRet, strClientMsgId, tCreateTime, 6, false,
                        svrMsgId, null);
    }

    public static void N2A_RecvVedioNote(int iRet, String tErrMsg, String uuid, String strClientMsgId, String UsrName, int nVedioWidth,
                                             int nVedioHeight, String imgUid, String strMsgContent, long tCreateTime)
    {
    }

    public static void N2A_RecvVedioEnd(int iRet, String tErrMsg, int nSvrMsgId, String vedioThumImg, String strClientMsgId)
    {
        Log.i(TAG, "N2A_RecvVedioEnd");
    }

    public static void N2A_UploadVedioEnd(int iRet, String tErrMsg, String strClientMsgId, long tCreateTime, long msgSvrId, String strVedioPath) {
        // The code is printed to standard output, then strVedioPath is passed as the last argument
        // of sendLocalMsg. In that slot the voice path passes a user name and the text and emoji
        // paths pass null.
        System.out.println("N2A_UploadVedioEnd"+iRet);
        CoreManager.getInstance().getChatModule().sendLocalMsg(iRet, strClientMsgId, tCreateTime, 5, false,
                msgSvrId, strVedioPath);
    }

    public static void N2A_Speed_DownVedio(int nSpeed, int nTmpID, int nUiId)
    {
        CoreManager.getInstance().getVideoModule().notifyVideoUploadProgress(nSpeed, null, nTmpID, nUiId);
    }

    public static void N2A_Speed_UpVedio(String nBytesSent, int nTmpID,  int nTotalBytesToSend)
    {
        CoreManager.getInstance().getVideoModule().notifyVideoDownloadProgress(nBytesSent, nTmpID, nTotalBytesToSend);
    }

    public static void N2A_Speed_DownEmoj(String clientId, int nTmpID, int nUiIid)
    {
        CoreManager.getInstance().getEmojiModule().sendEmoji(0, clientId, nTmpID, nUiIid);
    }

    public static void N2A_Speed_UpEmoj(String clientId, int nTmpID, int nTotalBytesToSend)
    {
        CoreManager.getInstance().getEmojiModule().notifyEmojiProgress(clientId, nTmpID, nTotalBytesToSend);
    }

    public static void N2A_Speed_UpImg(String nBytesSent, int nTmpID, int nTotalBytesToSend)
    {
        Log.i("CCallJava", "N2A_Speed_UpImg -- "+nTmpID);
    }

    public static void N2A_Speed_DownImg(int nSpeed, int nTmpID, int nUiId)
    {
        Log.i("CCallJava", "N2A_Speed_DownImg -- "+nTmpID);
    }

    public static void N2A_Speed_UpVoice(String strUUID, int nTmpID, int nTotalBytesToSend)
    {
    }

    public static void N2A_Speed_DownVoice(String strUUID, int nTmpID, int nUIID)
    {
    }

    public static String GetSaveFile_Thumbnail(String strUUID) {
        return null;
    }

    public static String GetFileSavePath_MsgImg_Big(int nType, int nWidth) {
        return null;
    }

    public static String GetSaveFile_VedioThumbnail(String strUUID) {
        return null;
    }

    public static String GetSaveFile_Vedio(int nType) {
        return null;
    }

    public static String GetSaveFile_EmojiThumbnail(String strUUID) {
        // Thumbnail and full emoji paths come from the same FileUtils helper; this getter passes
        // selector 2 and GetSaveFile_Emoji passes 1.
        return FileUtils.getEmojiFilePath(strUUID, 2);
    }

    public static String GetSaveFile_Emoji(String strUUID) {
        return FileUtils.getEmojiFilePath(strUUID, 1);
    }

    public static void N2A_ReAuth_Result(int nRetCode, String strErrMsg, long uin, long reserve1, long reserve2,
                                         long reserve3, long reserve4, int reserveInt, String reserveStr) {
        Logger.d("ffffffff---N2A_ReAuth_Result");
        final AccountLoginModule loginModule = CoreManager.getInstance().getLoginModule();
        loginModule.loginInProgress = false;
        // Only the code and uin reach ReAuthResultCallable in the background. The error message
        // goes to ReAuthFailureContinuation on the UI thread, which continueWith runs whatever the
        // background step's outcome. The four reserve longs, reserveInt and reserveStr are not
        // forwarded.
        Task.callInBackground(new ReAuthResultCallable(loginModule, nRetCode, uin))
                .continueWith(new ReAuthFailureContinuation(loginModule, nRetCode, strErrMsg), Task.UI_THREAD_EXECUTOR, null);
    }

    public static void N2A_CloseBus(int nCmdId, int[] busIds) {
    }

    public static void N2A_TimeOutBus(int nCmdId, int[] busIds) {
    }

    public static void N2A_DelContact(int nRet, String strErr, String strUserName) {
        // The contact module receives only the code and user name; N2A_ModRemark likewise forwards
        // only its code.
        CoreManager.getInstance().getContactModule().onDelContact(nRet, strUserName);
    }

    public static void N2A_ModRemark(int nRet, String strErr) {
        CoreManager.getInstance().getContactModule().onModRemark(nRet);
    }

    public static void N2A_SetContactBitVal(int nRow, String strUserName) {
        // The same row and user name go first to the contact module and then to the group module,
        // both on the calling thread.
        CoreManager.getInstance().getContactModule().onSetContactBitVal(nRow, strUserName);
        CoreManager.getInstance().getGroupModule().notifyGroupUpdate(nRow, strUserName);
    }

    @SuppressWarnings("unused")
    public static void N2A_ModLbsMatchContactRemark(int nRet, String strAlias)
    {
    }

    public static void N2A_SetLbsMatchContactBitVal(int nRow, String strAlias) {
    }

    public static void N2A_LBSMATCH_End(int nMatchType, String strFriendUser, int iBase,
                                        String strSession, int nVerfyFlag)
    {
    }

    @SuppressWarnings("unused")
    public static void N2A_SYNCLbsMatch_InfoList(SyncLBSMatch SyncMatch)
    {
    }

    public static String GetCurUserName()
    {
        // Returns null when CoreManager has no account info, otherwise that account's user name.
        Logger.i(TAG,"C ---> Java :GetCurUserName");
        if (CoreManager.getInstance().getAccountInfo() !=null){
            return CoreManager.getInstance().getAccountInfo().getUserName();
        }
        return null;
    }

    public static int getVersion()
    {
        // Every call returns -1; no version lookup happens.
        return -1;
    }

    @SuppressWarnings("unused")
    public static void N2A_JoinRoom_Request(String strUserName, String strRoomName, String strTicket, String strRecomMsg)
    {
    }

    @SuppressWarnings("unused")
    public static void N2A_LbsMatch_Succ(String strTitle, String strContent)
    {
    }

    public static void N2A_CreateChatRoom( CreateChatRoomResponse swigcptr) {
    }

    public static void N2A_AddChatRoomMember( AddChatRoomMemberResponse swigcptr) {
    }

    public static void N2A_DelChatRoomMember( int nRet,  String strErr,  String strRoom,  String[] pMember) {
    }

    public static void N2A_QuitChatRoom( int nRet,  String strErr,  String strRoom,  String strRoomTopic) {
    }

    public static void N2A_GetChatRoomProfile(int nRet,
                                              String strErr,
                                              ChatRoom chatRoom) {
    }

    public static void N2A_SearchChatRoom(int nRet,
                                           String strErr,
                                           ChatRoom chatRoom) {
    }

    public static void N2A_FuzzySearchChatRoom(FuzzySearchChatRoomRespone fuzzySearchChatRoomRespone) {
    }

    public static void N2A_LbsChatRoomFind(LbsChatRoomResponse lbsChatRoomResponse) {
    }

    public static void N2A_HotChatRoomFind(HotChatRoomResponse hotChatRoomResponse) {
    }

    public static void N2A_JoinChatRoom(int nRet, String strErr, String strRoom, String strRoomUser)
    {
    }

    public static void N2A_JoinChatRoomNote(String strRoom, String strInviteUser, String strNickName, String strPassTicket, String strSvrBuff,
                                            String strGroupLink, String strGroupTopic, int iAllowBeAdd, int iAllowSnsVisible,
                                            int iVerifyFlag, int iEnterDirect) {
    }

    public static void N2A_JoinChatRoomPass(int nRet, String strErr, String strRoom, String strRoomUser) {
    }

    public static void N2A_JoinChatRoomReject(int nRet, String strErr, String strRoom, String strRoomUser) {
    }

    public static void N2A_InviteChatRoomMember(int nRet, String strErr, String strRoom,String[] pInviteMemberUser, int[] iSrvAck) {
    }

    public static void N2A_InviteChatRoomNote(String strFrom, String strGroupName, String strGroupMebmer, String strRandNum, String strGroupTopic, String strPassTicket,int iGroupSize){
    }

    public static void N2A_InviteChatRoomPass(int nRet, String strErr, String strRoom) {
    }

    public static void N2A_InviteChatRoomReject(int nRet, String strErr, String strRoom) {
    }

    @SuppressWarnings("unused")
    public static void N2A_CloseChatRoom(int nRet, String strErr, String strRoom) {
    }

    @SuppressWarnings("unused")
    public static void N2A_SetChatRoomMemberFlag(int nRet, String strErr, String strRoom, String[] pOtherUser, int[] pVal, int[] pFlag) {
    }

    public static void N2A_SetChatRoomMemberShutUpTime( int nRet,  String strErr,  String strRoom,  String[] vOtherUser,  int[] vShutUpTime,  int[] vFlag,  int[] vLastTime) {
    }

    public static void N2A_ChatRoomPhotoUplaod_Speed(String strUUID, int nTmpID, int nTotalBytesToSend) {
    }

    public static void N2A_ChatRoomPhotoUplaod(int nRet, String strErr, String pcClientMsgId, String strSourceUrl, String strFile, String  strXml, int nSrvAck, int tModTime){
    }

    public static void N2A_ChatRoomPhotoPost(ChatRoomPhotoPostResponse swigcptr, int nSrvAck) {
    }

    public static void N2A_UserPhotoUplaod(int nRetCode, String getErrMsg, String pcClientMsgId, String strSourceUrl, String strThumbUrls, String strMD5) {
        Logger.i("CCallJava","N2A_UserPhotoUplaod  == "+pcClientMsgId);
        // A client id that contains IGG_MEDIAIMG# anywhere, such as IGG_MEDIAIMG#12, routes the
        // result to the sticker task, which Task.call runs on the UI thread. Every other id takes
        // the account avatar path below.
        if (pcClientMsgId.contains("IGG_MEDIAIMG#")) {
            // The sticker path uses StickerModule instead of AccountManager.
            StickerModule stickerImageModule = CoreManager.getInstance().getStickerImageModule();
            Task.call(new StickerModule.StickerResultNotifyTask(stickerImageModule, nRetCode, pcClientMsgId, strSourceUrl,
                    strThumbUrls, strMD5, getErrMsg), Task.UI_THREAD_EXECUTOR);
        } else {
            AccountManager accountManager = CoreManager.getInstance().getAccountManager();
            Logger.i("AccountModule","N2A_UserPhotoUplaod nRetCode:"+nRetCode);
            Logger.i("AccountModule","N2A_UserPhotoUplaod getErrMsg:"+getErrMsg);
            Logger.i("AccountModule","N2A_UserPhotoUplaod pcClientMsgId:"+pcClientMsgId);
            Logger.i("AccountModule","N2A_UserPhotoUplaod strSourceUrl:"+strSourceUrl);
            Logger.i("AccountModule","N2A_UserPhotoUplaod strThumbUrls:"+strThumbUrls);
            Logger.i("AccountModule","N2A_UserPhotoUplaod strMD5:"+strMD5);
            // The id is split on '#', and only a three-part id yields data: for a#123#abc,
            // createTime is 123 and msgLocalId is abc. String.split drops trailing empty strings,
            // so a#123# gives two parts and falls to the null and 0 branch, as does any id without
            // exactly three parts.
            String[] contentStrArr = pcClientMsgId.split("#");
            String msgLocalId;
            int createTime;
            if (contentStrArr != null && contentStrArr.length == 3) {
                msgLocalId = contentStrArr[2];
                try {
                    // A middle part that is not a number or is beyond int range, such as a#x#abc,
                    // is logged and leaves createTime at 0, while msgLocalId is still taken from
                    // the third part.
                    createTime = Integer.parseInt(contentStrArr[1]);
                } catch (Exception e) {
                    Logger.e("cast N2A_UserPhotoUplaod pcClientMsgId to int fail! str:" + contentStrArr[1]);
                    createTime = 0;
                }
            } else {
                msgLocalId = null;
                createTime = 0;
            }
            // On success a statistics event is recorded, then three steps run in order:
            // RegistIconCallable in the background, then PhotoUploadContinuation and
            // ServerInfoTask on the UI thread. continueWith runs each step after the one before,
            // even if that one failed. The parsed createTime and msgLocalId go to both UI-thread
            // steps.
            if (nRetCode == 0) {
                StatisticsAgent.getInstance().onEvent("09000025");
                Task.callInBackground(new RegistIconCallable(accountManager, pcClientMsgId, strSourceUrl, strThumbUrls, strMD5))
                        .continueWith(new PhotoUploadContinuation(accountManager, pcClientMsgId, createTime, msgLocalId,
                                strSourceUrl, strThumbUrls, strMD5), Task.UI_THREAD_EXECUTOR, null)
                        // the profile screens hear of the upload from AccountModule
                        .continueWith(new ServerInfoTask(CoreManager.getInstance().getAccountModule(), pcClientMsgId,
                                createTime, msgLocalId, strSourceUrl, strThumbUrls, strMD5), Task.UI_THREAD_EXECUTOR, null);
            } else {
                // On failure IconCleanupCallable runs in the background with only the client id.
                // Then NotifyListenersContinuation and ResultTask each receive the code and error
                // message on the UI thread, in that order.
                Task.callInBackground(new IconCleanupCallable(accountManager, pcClientMsgId))
                        .continueWith(new NotifyListenersContinuation(accountManager, nRetCode, getErrMsg), Task.UI_THREAD_EXECUTOR, null)
                        .continueWith(new ResultTask(CoreManager.getInstance().getAccountModule(), nRetCode, getErrMsg),
                                Task.UI_THREAD_EXECUTOR, null);
            }
        }
    }

    public static void N2A_UserPhotoPost(ChatRoomPhotoPostResponse swigcptr) {
    }

    //群公告
    public static void N2A_AddChatRoomNotice( int nRet,  String strErr, int iTimeStamp, String strPCClientMsgID, int iSrvAck) {
    }

    public static void N2A_EditChatRoomNotice(int nRetCode,  String getErrMsg, int uTimeStamp,  String pcClientMsgId,  int nSrvAck, String strChatRoomName, String strChatRoomPCClientMsgID) {
    }

    public static void N2A_DelChatRoomNotice(int nRet,  String strErr, int iTimeStamp, String strChatRoom) {
    }

    public static void N2A_RecvNoteChatRoomNotice( int nRet,  String strErr, ChatRoomNotice notice) {
    }

    public static void N2A_SyncChatRoomNotice( SyncChatRoomNoticeRespone swigcptr) {
    }

    public static void N2A_SyncChatRoomNoticeByPage( SyncChatRoomNoticeByPageResponse swigcptr) {
    }

    public static void N2A_CreateGroup(CreateGroupResponse swigcptr){
    }

    public static void N2A_AddGroupMember(AddChatRoomMemberResponse swigcptr){
        // Group member results pass to the group module unchanged, on the calling thread, as do
        // the delete and quit results below.
        CoreManager.getInstance().getGroupModule().N2A_AddGroupMember(swigcptr);
    }

    public static void N2A_DelGroupMember(int nRet,String strErr,String strRoom,String[] pMember){
        CoreManager.getInstance().getGroupModule().N2A_DelGroupMember(nRet, strErr, strRoom, pMember);
    }

    public static void N2A_QuitGroup(int nRet,String strErr,String strRoom,String strRoomTopic){
        CoreManager.getInstance().getGroupModule().N2A_QuitGroup(nRet, strErr, strRoom, strRoomTopic);
    }

    public static void N2A_SyncFriend(SyncFriendResponse response) {
        PossibleFriendModule friendSyncModule = CoreManager.getInstance().getFriendSyncModule();
        // Friend sync has no continuation. Any follow-up is left to PossibleFriendSyncTask itself.
        Task.callInBackground(new PossibleFriendSyncTask(friendSyncModule, response));
    }

    public static void N2A_SyncFriend_Sync(int nCmdID, int nErrCode, String strErr) {
        // The argument order changes: native code gives the command id first, while
        // onSyncFriendResult takes the error code and message first and the command id last.
        CoreManager.getInstance().getFriendSyncModule().onSyncFriendResult(nErrCode, strErr, nCmdID);
    }

    public static void N2A_MoblieWork(int nRetCode, String strErr, int nSrvAck, String mobileUserName)
    {
        CoreManager.getInstance().getMobileModule().dispatchRegResult(nRetCode, strErr, nSrvAck, mobileUserName);
    }

    public static void N2A_EmailWor(int nRetCode, String strErr, int nSrvAck) {
    }

    @SuppressWarnings("unused")
    public static void N2A_OtherThreeFrind(int nRetCode, String szWechatIDorEmail, int nOptCode, int nUserType)
    {
        PossibleFriendModule friendSyncModule = CoreManager.getInstance().getFriendSyncModule();
        Logger.d("BASE nRetCode:" + nRetCode);
        Logger.d("BASE getErrMsg:" + szWechatIDorEmail);
        Logger.d("nOptCode:" + nOptCode);
        Logger.d("nUserType:" + nUserType);
        // This handler always passes 1 as the first argument to onSyncFriendAck. szWechatIDorEmail
        // is logged under the label getErrMsg and forwarded as the third argument.
        friendSyncModule.onSyncFriendAck(1, nRetCode, szWechatIDorEmail, nOptCode, nUserType);
    }

    @SuppressWarnings("unused")
    public static void N2A_ModUserInfo(int nModInfoIndex, String strAccount, ModUserInfo  userInfo)
    {
        // The ModUserInfo payload is not forwarded, only the index and account. Listeners hear of a
        // failure here; a change that was taken reaches them by sync (onReconnect).
        if (nModInfoIndex != 0) {
            AccountModule accountModule = CoreManager.getInstance().getAccountModule();
            accountModule.runTask(new NotifyMessageTask(accountModule, nModInfoIndex, strAccount));
        }
    }

    public static void N2A_ModPassWord(int nRetCode, String strAccount, int passwordIndex)
    {
        CoreManager.getInstance().getMobileModule().N2A_ModPassWord(nRetCode, strAccount, passwordIndex);
    }

    public static void N2A_ModUserName(final int nRetCode, String strUserName)
    {
        FriendInfoCache accountModifyModule = CoreManager.getInstance().getAccountModifyModule();
        // Task.call with Task.UI_THREAD_EXECUTOR runs LoginListenerNotifier on the UI thread.
        // Nothing is chained after it, and this method returns without waiting.
        Task.call(new FriendInfoCache.LoginListenerNotifier(accountModifyModule, nRetCode, strUserName), Task.UI_THREAD_EXECUTOR);
    }

    public static void N2A_ModChatRoomTopic(int nRet, String strErr, String pcClientMsgId, int nSrvAck, String strTopic, String strSvrBuff)
    {
    }

    public static void N2A_ModChatRoomInfo(int nRet, String strErr, ModChatRoomInfo response)
    {
    }

    public static void N2A_ModGroupTopic(int nRetCode, String strErr, String strChatRoom, String strNewGroupName)
    {
        CoreManager.getInstance().getGroupModule().N2A_ModGroupTopic(nRetCode, strErr, strChatRoom, strNewGroupName);
    }

    public static void N2A_GetProfile(UserProfileInfo response)
    {
    }

    public static void N2A_GetUserChatRoom(GetUserChatRoomResponse response) {
    }

    public static void N2A_WebProxyInfo(int nRet, String[] proxyList) {
    }

    public static void N2A_UploadCoverImgEnd(int nRet, String strErr, String strUserName, String strCoverImgMD5,
                                             String coverImgFilePath, String strXml) {
    }

    public static void N2A_DownloadCoverImgEnd(int nRet, String strErr, String strUserName, String strCoverImgMD5) {
    }

    public static void N2A_ChatUpdate(String strUserName, String strData) {
    }

    public static void N2A_JoinRoomSucc(String strRoom, String strUserName) {
    }

    public static void N2A_GroupTicketOut(String strRoom, String strTicket) {
    }

    public static void N2A_GroupMiss(String strRoom, String strUserName) {
    }

    public static void N2A_ThirdFriend_Join_link(int iType, String strUserName , String strNickName ,
                                                 String strAuthKey )
    {
    }

    public static void N2A_OtherDeviceLogin()
    {
        // A login on another device reaches the login module as kickOut with the fixed code -73;
        // this callback carries no other data.
        CoreManager.getInstance().getLoginModule().kickOut(-73);
    }

    public static void N2A_Notify_UpProFile()
    {
    }

    public static void N2A_ReportProfile(int nRet, String strErr, String strUsrName, String strNotice)
    {
        // The contact module receives only the code and user name.
        CoreManager.getInstance().getContactModule().onReportProfile(nRet, strUsrName);
    }

    public static void N2A_ReportGroup(int nRet, String strErr, long nSrvAck)
    {
    }

    public static void N2A_BanGroup(int nRet, String strErr, long nSrvAck)
    {
    }

    public static void N2A_FunctionSwitch(int nRet, String strErr, int iValue)
    {
    }

    public static void N2A_Group_Admin(String strUserName, String strAnnouncement, boolean isHaveInfo)
    {
    }

    public static void N2A_Group_Other_Verify_Member(String strUserName, String tempStr, String strDisPlay, String strPhoto, String special, String tempStr2, int iResult)
    {
    }

    public static void N2A_AppUpdate(int nRetCode, String strErr, int nUpdateType , String  strNewVersion,
                                     int nFile, String strFileURL, String strTip, int nTipType)
    {
    }

    public static void N2A_ShowUiTip(String strTip)
    {
    }

    public static void N2A_SNS_POST(String strClientMsgId, SNSObject snsObject) {
        // The same MomentModule instance is passed twice to the callable, a pattern every SNS
        // handler in this class shares.
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        // A nonzero return code is only logged. The object is still dispatched with the client id
        // attached, so PostResultCallable sees failures too.
        if (snsObject.nRetCode != 0) {
            Logger.w("SnsModule", "N2A_SNS_POST nRetCode:" + snsObject.nRetCode);
        }
        snsObject.strClientMsgId = strClientMsgId;
        ThreadPools.getInstance().executeLinkTask(new PostResultCallable(snsModule, snsModule, snsObject));
    }

    public static void N2A_SNS_TimeLine(SNSTimeLine line) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        Logger.i("SnsModule", "N2A_SNS_TimeLine");
        // Timeline results are handed over as received; this method does not check a return code.
        ThreadPools.getInstance().executeLinkTask(new TimeLineCallable(snsModule, snsModule, line));
    }

    public static void N2A_SNS_UserPage(int nType, String strUserName, String llMaxId, SNSUserPage page) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        // Type 1 is only used to read the total object count. Nothing is dispatched to
        // UserPageCallable in that branch.
        if (nType == 1) {
            // Codes 0 and 207 are both treated as readable; any other code in the type 1 branch is
            // ignored without logging.
            if (page.nRetCode == 0 || 207 == page.nRetCode) {
                int iObjectTotalCount = page.iObjectTotalCount;
                Logger.i("SnsModule", "N2A_SNS_MyUserPageTotalCount_totalCount:" + iObjectTotalCount);
                // Only a total of exactly 2 acts. For user u1, the boolean key
                // u1key_moment_invite_isshow is set to true and committed, then
                // MomentReadyNotifier is constructed; a total of 1 or 3 changes nothing. The
                // notifier object is not kept, so its only effect is whatever its constructor
                // does.
                if (iObjectTotalCount == 2) {
                    SystemConfig systemConfig = SystemConfig.getInstance();
                    systemConfig.putBoolean(CoreManager.getInstance().getAccountInfo().getUserName() + "key_moment_invite_isshow", true);
                    systemConfig.commit();
                    new MomentReadyNotifier(snsModule, snsModule);
                }
            }
        } else {
            Logger.i("SnsModule", "N2A_SNS_UserPage");
            // For other types the user name and max id from the call are copied onto the page
            // before dispatch, so UserPageCallable reads them from the page itself.
            page.strUserName = strUserName;
            page.llMaxId = llMaxId;
            ThreadPools.getInstance().executeLinkTask(new UserPageCallable(snsModule, snsModule, page));
        }
    }

    public static void N2A_SNS_ObjectDetail(String strId, SnsObjectDetail detail) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        Logger.i("SnsModule", "N2A_SNS_ObjectDetail");
        // The id is copied onto the detail object before dispatch, the same way N2A_SNS_POST
        // attaches its client id.
        detail.strId = strId;
        ThreadPools.getInstance().executeLinkTask(new ObjectDetailCallable(snsModule, snsModule, detail));
    }

    public static void N2A_SNSUpload(int iRet, String strErrMsg, String strClientId, String strSourceUrl,
                                     String strThumbUrl, String strMD5, String strExtra) {
        Logger.d("------------SnsBuss-------N2A_SNSUpload ----iRet " + iRet);
        // Upload result fields are reordered for onUploadResult: code, error text, MD5, client id
        // and extra, then the source and thumb URLs.
        CoreManager.getInstance().getSnsModule().onUploadResult(iRet, strErrMsg, strMD5, strClientId, strExtra,
                strSourceUrl, strThumbUrl);
    }

    public static void N2A_SNS_Comment(int iRet, String strErrMsg, String strClientMsgId, String strMomentId, int iType,
            SNSObject snsObject) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        Logger.i("SnsModule", "N2A_SNS_Comment");
        // The separate arguments are packed into one SNSComment so a single callable carries them.
        // iRet is not checked here, so failed comments are dispatched too.
        SNSComment comment = new SNSComment();
        comment.iRet = iRet;
        comment.strErrMsg = strErrMsg;
        comment.strClientMsgId = strClientMsgId;
        comment.strMomentId = strMomentId;
        comment.iType = iType;
        comment.snsObject = snsObject;
        ThreadPools.getInstance().executeLinkTask(new CommentResultCallable(snsModule, snsModule, comment));
    }

    public static void N2A_SNS_Sync(SNSSync sync) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        Logger.i("SnsModule", "N2A_SNS_Sync");
        ThreadPools.getInstance().executeLinkTask(new SyncCallable(snsModule, snsModule, sync));
    }

    public static void N2A_SNS_GetComment(SnsGetCommentResponse response) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        Logger.i("SnsModule", "N2A_SNS_GetComment nRetCode:" + response.nRetCode);
        Logger.i("SnsModule", "N2A_SNS_GetComment getErrMsg:" + response.getErrMsg());
        Logger.i("SnsModule", "N2A_SNS_GetComment llId:" + response.llId);
        Logger.i("SnsModule", "N2A_SNS_GetComment iSkip:" + response.iSkip);
        Logger.i("SnsModule", "N2A_SNS_GetComment iNextSkip:" + response.iNextSkip);
        Logger.i("SnsModule", "N2A_SNS_GetComment commentCount:" + response.commentList.size());
        ThreadPools.getInstance().executeLinkTask(new GetCommentCallable(snsModule, snsModule, response));
    }

    public static void N2A_SNS_LbsFind(SNSLbsFindResponse response) {
    }

    public static void N2A_SNS_LocFind(SNSLocFindResponse response) {
    }

    public static void N2A_LogFileUpload(String strFilePath) {
    }

    public static void N2A_Client_ERR_FORBID_LOGI() {
    }

    public static void N2A_OnNewReg(NewRegRespone respone) {
    }

    public static void N2A_SrvLog(String strType, String strKey, String strContent) {
        System.out.println("N2A_SrvLog");
    }

    public static int N2A_GetUINetType() {
        // The type code from NetworkUtils is returned to native code unchanged; its readable name
        // is only logged, at error level.
        int netType = NetworkUtils.getNetType(CoreManager.getInstance().getContext());
        Logger.e("N2A_GetUINetType:" + NetworkUtils.getNetTypeName(netType));
        return netType;
    }

    public static String N2A_GetUINetIP() {
        // Every call returns an empty string.
        return "";
    }

    public static void N2A_NewUserRecommend(NewUserRecommend recommend) {
    }

    public static void N2A_BeSetBlackList(String strUserName) {
    }

    public static void N2A_DelAccountNote(String strUserName) {
        CoreManager.getInstance().getAccountNoteModule().N2A_DelAccountNote(strUserName);
    }

    public static void N2A_DelUser(int nRet, String strErr) {
        FriendInfoCache accountModifyModule = CoreManager.getInstance().getAccountModifyModule();
        // Only the code reaches ConnectionListenerNotifier, which runs on the UI thread with
        // nothing chained after it.
        Task.call(new FriendInfoCache.ConnectionListenerNotifier(accountModifyModule, nRet), Task.UI_THREAD_EXECUTOR);
    }

    public static void N2A_RelayMsg(RelayMsgResponse response) {
        ChatModule chatModule = CoreManager.getInstance().getChatModule();
        Logger.d("N2A_RelayMsg iRet:" + response.nRetCode);
        Logger.d("N2A_RelayMsg tErrMsg:" + response.getErrMsg());
        Logger.d("N2A_RelayMsg strClientMsgId:" + response.strClientMsgId);
        Logger.d("N2A_RelayMsg strMsgContent:" + response.strMsgContent);
        Logger.d("N2A_RelayMsg iCreateTime:" + response.iCreateTime);
        Logger.d("N2A_RelayMsg iMsgId:" + response.iMsgId);
        // RelayMsgTask processes the response in the background, then RelayResultHandler gets the
        // same response on the UI thread; continueWith runs it whatever the background outcome.
        Task.callInBackground(new RelayMsgTask(chatModule, response))
                .continueWith(new RelayResultHandler(chatModule, response), Task.UI_THREAD_EXECUTOR, null);
    }

    public static void N2A_SilentUserPush(String strFrom, String strTo, String strNickName, int iType, int iCount,
                                          String strTitle, String strContent, String strExtra, long tCreateTime) {
    }

    public static void N2A_GetEmoticonsList(EmoticonBatchListResponse response) {
        CoreManager.getInstance().getStickerModule().N2A_GetEmoticonsList(response);
    }

    public static void N2A_GetEmoticons(int nRetCode, String strErrMsg, EmoticonBatch batch) {
        StickerManager stickerModule = CoreManager.getInstance().getStickerModule();
        Logger.i("StickerMng", "N2A_GetEmoticons nRetCode:" + nRetCode);
        Logger.i("StickerMng", "N2A_GetEmoticons getErrMsg:" + strErrMsg);
        Logger.i("StickerMng", "N2A_GetEmoticons iType:" + batch.iSource);
        Logger.i("StickerMng", "N2A_GetEmoticons emoticonMD5List.size:" + batch.emoticonMD5List.size());
        // The MD5 list is copied into an array sized to the list, so an empty list gives a
        // zero-length array, not null.
        String[] md5Array = batch.emoticonMD5List.toArray(new String[batch.emoticonMD5List.size()]);
        // Both outcomes construct a task object and discard it, so any notification happens inside
        // its constructor. The success task gets the MD5 array; the failure task gets the code,
        // the message and the same array.
        if (nRetCode == 0) {
            new StickerListNotifyTask(stickerModule, stickerModule, null, md5Array);
        } else {
            new StickerNoopNotifyTask(stickerModule, stickerModule, null, nRetCode, strErrMsg, md5Array);
        }
    }

    public static void N2A_GetMyEmoticonsList(EmoticonBatchListResponse response) {
        StickerManager stickerModule = CoreManager.getInstance().getStickerModule();
        Logger.i("StickerMng", "N2A_GetMyEmoticonsList nRetCode:" + response.nRetCode);
        Logger.i("StickerMng", "N2A_GetMyEmoticonsList getErrMsg:" + response.getErrMsg());
        Logger.i("StickerMng", "N2A_GetMyEmoticonsList iSkip:" + response.iSkip);
        Logger.i("StickerMng", "N2A_GetMyEmoticonsList iTotalCount:" + response.iTotalCount);
        Logger.i("StickerMng", "N2A_GetMyEmoticonsList emoticonBatchList.size:" + response.emoticonBatchList.size());
        if (response.nRetCode == 0) {
            // Batches are converted and saved one at a time, all before the list notification
            // below.
            for (EmoticonBatch batch : response.emoticonBatchList) {
                StickerInfo info = StickerManager.convertBatchToStickerInfo(batch);
                if (info != null) {
                    StringBuilder builder = new StringBuilder();
                    // A batch with no MD5 entries, or one that convertBatchToStickerInfo maps to null, is
                    // skipped and not saved.
                    if (batch.emoticonMD5List.size() > 0) {
                        // Each MD5 is appended with a trailing comma and the last comma is then
                        // removed, so [a, b] becomes a,b.
                        for (String md5 : batch.emoticonMD5List) {
                            builder.append(md5);
                            builder.append(",");
                        }
                        builder.deleteCharAt(builder.length() - 1);
                        info.setThumbs(builder.toString());
                        // Saved stickers are marked as mine with 1, and saveSticker is called with
                        // false, as in N2A_UpdateEmoticons.
                        info.setIsMine(1);
                        stickerModule.saveSticker(info, false);
                    }
                }
            }
        }
        // The return code is checked a second time. Success constructs EmoticonListNotifyTask and
        // failure constructs EmoticonListErrorTask, each with the whole response; the failure path
        // saves nothing.
        if (response.nRetCode == 0) {
            new EmoticonListNotifyTask(stickerModule, stickerModule, null, response);
        } else {
            new EmoticonListErrorTask(stickerModule, stickerModule, null, response);
        }
    }

    public static void N2A_UpdateEmoticons(int nRetCode, String strErrMsg, long iEmojiID, long status, int iSource) {
        // The type stored when the hasFlag test on 16 does not match.
        int defaultType = 1;
        StickerManager stickerModule = CoreManager.getInstance().getStickerModule();
        Logger.i("StickerMng", "N2A_GetEmoticons nRetCode:" + nRetCode);
        Logger.i("StickerMng", "N2A_GetEmoticons getErrMsg:" + strErrMsg);
        Logger.i("StickerMng", "N2A_GetEmoticons iEmojiID:" + iEmojiID);
        Logger.i("StickerMng", "N2A_GetEmoticons Status:" + status);
        Logger.i("StickerMng", "N2A_GetEmoticons iSource:" + iSource);
        if (nRetCode == 0) {
            // Only a sticker already known to the manager is updated. An unknown iEmojiID changes
            // nothing, but a zero code still sends the refresh notification below.
            StickerInfo info = stickerModule.getStickerInfo(iEmojiID);
            if (info != null) {
                // Format, mine and type are each set from a HashUtils.hasFlag test on status, with
                // 4, 1 and 16. Type is inverted: it is 0 when the 16 test passes and defaultType
                // otherwise.
                info.setFormat(HashUtils.hasFlag(status, 4L) ? 1 : 0);
                info.setIsMine(HashUtils.hasFlag(status, 1L) ? 1 : 0);
                info.setType(HashUtils.hasFlag(status, 16L) ? 0 : defaultType);
                stickerModule.saveSticker(info, false);
            }
        }
        // Success constructs StickerRefreshNotifyTask with no sticker data; failure constructs
        // StickerErrorNotifyTask with the code and message.
        if (nRetCode == 0) {
            new StickerRefreshNotifyTask(stickerModule, stickerModule, null);
        } else {
            new StickerErrorNotifyTask(stickerModule, stickerModule, null, nRetCode, strErrMsg);
        }
    }

    public static void N2A_GetChatSceneList(GetChatSceneListRespone respone) {
        ChatBgModule chatSceneModule = CoreManager.getInstance().getChatBgModule();
        // SceneListSaveTask handles the scene list in the background, then SceneSyncNotifier runs
        // on the UI thread with the same response, whatever the save step's outcome.
        Task.callInBackground(new ChatBgModule.SceneListSaveTask(chatSceneModule, respone))
                .continueWith(new ChatBgModule.SceneSyncNotifier(chatSceneModule, respone), Task.UI_THREAD_EXECUTOR, null);
    }

    public static void N2A_SnsObjectShare(int nRet, String strErr, String strId, String strUserName) {
    }

    public static void N2A_PersonalCardShare(int nRet, String strErr, String strUserName, String strCardUser,
                                             String strClientMsgId, int nSrvAck) {
    }

    public static void N2A_ChatRoomCardShare(int nRet, String strErr, String strUserName, String strRoom,
                                             String strClientMsgId, int nSrvAck) {
    }

    public static void N2A_SetMemberRoomFlag(int nRet, String strErr, String[] vRoom, int[] vVal, int[] vFlag) {
    }

    public static void N2A_SetMemberRoomDisPlayName(int nRet, String strErr, String[] vRoom, int[] vVal, int[] vFlag,
                                                    String[] vDisplayName, String[] vUserName) {
    }

    public static void N2A_FriendPositionRequest(float fLongitude, float fLatitude, FriendPositionResponse response) {
    }

    public static void N2A_VerifyUser(String strUserName, VerifyUserResponse response) {
        FriendRequestManager friendRequestManager = CoreManager.getInstance().getFriendRequestManager();
        // A null response is ignored. Otherwise two background tasks start, one for
        // FriendRequestManager and one for ContactVerifyManager, with no ordering between them;
        // both get the same response and user name.
        if (response != null) {
            Task.callInBackground(new VerifyResponseTask(friendRequestManager, response, strUserName));
            // Requests sent through ContactVerifyManager wait for the answer in its own callbacks.
            Task.callInBackground(new VerifyUserResponseTask(CoreManager.getInstance().getContactVerifyManager(), response, strUserName));
        }
    }

    public static void N2A_SearchRoomsByRoomPoint(LbsChatRoomResponse response, String strRoomPoint) {
    }

    public static void N2A_GetOfflineMsg(OfflineMsg msg) {
    }

    public static void N2A_ChkNeedGetRedotList(int nRet, long llTimestamp, String strData, long llVersion) {
        RedotManager redotManager = CoreManager.getInstance().getRedotManager();
        // The arguments are reordered for RedotCheckTask (code, timestamp, version, then data) and
        // the task runs in the background with nothing chained. N2A_GetRedotList is the callback
        // here that has a UI-thread step.
        Task.callInBackground(new RedotCheckTask(redotManager, nRet, llTimestamp, llVersion, strData));
    }

    public static void N2A_GetRedotList(GetRedotListResponse response) {
        RedotManager redotManager = CoreManager.getInstance().getRedotManager();
        // RedotFetchCallable handles the list in the background, then RedotResultContinuation runs
        // on the UI thread with only the manager and the finished task, so any data it uses comes
        // from those two.
        Task.callInBackground(new RedotFetchCallable(redotManager, response))
                .continueWith(new RedotResultContinuation(redotManager), Task.UI_THREAD_EXECUTOR, null);
    }

    public static void N2A_P2PKeyExchange(String strUserName, String strMsg, int nRet, int nType, String strKey,
                                          int nKeyType, int nReserved) {
        Logger.d("N2A_P2PKeyExchange" + strMsg);
        // The message, code, type, key and key type are forwarded, with null as the last argument
        // of onP2PSessionResult.
        CoreManager.getInstance().getP2PChatManager().onP2PSessionResult(strUserName, strMsg, nRet, nType, strKey, nKeyType, null);
    }

    public static void N2A_P2PSendPublicKey(String strUserName, int nRet) {
    }

    public static void N2A_P2PSendAesKey(String strUserName, int nRet) {
    }

    public static void N2A_P2PCancel(String strUserName, int nRet) {
    }

    public static void N2A_P2PCanceled(String strUserName, String strClientMsgId, int nRet) {
        Logger.d("N2A_P2PChannel_Close");
        CoreManager.getInstance().getP2PChatManager().N2A_P2PCanceled(strUserName, strClientMsgId, nRet);
    }

    public static void N2A_P2PTextSent(String strUserName, String strClientMsgId, int iRet) {
        // For -65532 a new key exchange is requested from this user, and the stored message is looked up
        // and written back as is, without going through sendLocalMsg. The same rule applies in
        // N2A_P2PSendText, N2A_P2PSendFile and N2A_P2PFileSent.
        if (iRet == -65532) {
            CoreManager.getInstance().getP2PChatManager();
            P2PChatManager.sendP2PPublicKey(strUserName);
            ChatMsg msg = CoreManager.getInstance().getMessageManager().getMsgByClientId(strUserName, strClientMsgId);
            // The looked-up message is written back unchanged. getMsgByClientId may return null for an
            // unknown id.
            CoreManager.getInstance().getMessageManager().insertMsgIfValid(msg);
        } else {
            // Any other code, including 0, goes to sendLocalMsg with type 0, the P2P flag true and
            // the current time in whole seconds: a clock of 1234567 ms gives 1234.
            CoreManager.getInstance().getChatModule().sendLocalMsg(iRet, strClientMsgId,
                    System.currentTimeMillis() / 1000L, 0, true, 0L, null);
            Logger.i("CCallJava", "N2A_P2PTextSent iRet = " + iRet);
        }
    }

    public static void N2A_P2PSendText(int iRet, String strUserName, String strClientMsgId) {
        if (iRet == -65532) {
            CoreManager.getInstance().getP2PChatManager();
            P2PChatManager.sendP2PPublicKey(strUserName);
            ChatMsg msg = CoreManager.getInstance().getMessageManager().getMsgByClientId(strUserName, strClientMsgId);
            CoreManager.getInstance().getMessageManager().insertMsgIfValid(msg);
        } else {
            // Unlike N2A_P2PTextSent and N2A_P2PFileSent, a zero code here skips sendLocalMsg and
            // is only logged.
            if (iRet != 0) {
                CoreManager.getInstance().getChatModule().sendLocalMsg(iRet, strClientMsgId,
                        System.currentTimeMillis() / 1000L, 0, true, 0L, null);
            }
            Logger.i("CCallJava", "N2A_P2PSendText iRet = " + iRet);
        }
    }

    public static void N2A_P2PRecvTextMsg(String strFromUser, String strToUser, String strClientMsgId, String strContent,
                                          int iCreateTime, int iMsgType, int iFlag) {
        P2PChatManager p2PChatManager = CoreManager.getInstance().getP2PChatManager();
        // The statistics event is recorded for every received callback, even when
        // buildP2PMsg returns null and nothing is stored.
        StatisticsAgent.getInstance().onEvent("01000143");
        ChatMsg msg = p2PChatManager.buildP2PMsg(strFromUser, strClientMsgId, strContent, strToUser,
                iCreateTime, iMsgType, iFlag);
        // A built message is marked with handleP2PNotify(from, 200), 200 being one of the command
        // ids N2A_P2PNotify decodes. It is then inserted with true as the second argument and
        // announced through the chat module, and the badge is updated last, in that order.
        if (msg != null) {
            p2PChatManager.handleP2PNotify(strFromUser, 200);
            p2PChatManager.getChatManager().insertMsg(msg, true);
            CoreManager.getInstance().getChatModule().notifyNewMsg(msg);
            CoreManager.getInstance().getBadgeModule().updateBadge();
        }
    }

    public static void N2A_P2PChannel_Create(int iRet, String strUserName, String strChannel) {
    }

    public static void N2A_P2PChannel_Close(int iRet, String strUserName, String strChannel) {
        Logger.d("N2A_P2PChannel_Close");
    }

    public static void N2A_P2PChannel_RecvFile(String strUserName, String strClientMsgId, String strOtherMsg,
                                               String strFilePath, int iFileType, int iFileSize) {
        Logger.d("N2A_P2PChannel_RecvFile , Recv Msg!!! strOtherMsg=" + strOtherMsg);
        // P2PSendCallable processes the received file in the background, then ChatMsgSaveHandler
        // runs on the UI thread whether or not the callable succeeded.
        P2PChatManager p2PChatManager = CoreManager.getInstance().getP2PChatManager();
        // The file path moves to the last argument, after type and size, when handed to
        // P2PSendCallable.
        Task.callInBackground(new P2PSendCallable(p2PChatManager, strUserName, strClientMsgId, strOtherMsg, iFileType,
                iFileSize, strFilePath)).continueWith(new ChatMsgSaveHandler(p2PChatManager), Task.UI_THREAD_EXECUTOR, null);
    }

    public static P2PNetInfo GetNetInfo() {
        // Every call returns null; no network info is built.
        return null;
    }

    public static void N2A_P2PSendFile(int iRet, String strUserName, String strClientMsgId, String strFilePath) {
        Logger.i("Chat", "ffffffff-----------N2A_P2PSendFile ..........111 111 iret=" + iRet);
        if (iRet == -65532) {
            CoreManager.getInstance().getP2PChatManager();
            P2PChatManager.sendP2PPublicKey(strUserName);
            ChatMsg msg = CoreManager.getInstance().getMessageManager().getMsgByClientId(strUserName, strClientMsgId);
            CoreManager.getInstance().getMessageManager().insertMsgIfValid(msg);
        } else {
            // On success a statistics event is recorded only when the stored message exists and
            // its type is 3; a missing message only skips the event.
            if (iRet == 0) {
                ChatMsg msg = CoreManager.getInstance().getMessageManager().getMsgByClientId(strUserName, strClientMsgId);
                if (msg != null && msg.getMsgType().intValue() == 3) {
                    StatisticsAgent.getInstance().onEvent("09000025");
                }
            }
            // Every code other than -65532, 0 included, then reaches sendLocalMsg with the current
            // time in seconds.
            CoreManager.getInstance().getChatModule().sendLocalMsg(iRet, strClientMsgId,
                    System.currentTimeMillis() / 1000L, 0, true, 0L, null);
        }
    }

    public static void N2A_P2PSendFileTimeOut(int iRet, String strUserName, String strClientMsgId) {
        Logger.i("Chat", "N2A_P2PSendFileTimeOut UIclientMsgId=" + strClientMsgId + ",strUserName=" + strUserName);
        // The account's user name gates the whole method: when it is null, nothing is reported,
        // either locally or to native code.
        String userName = CoreManager.getInstance().getAccountManager().getUserName();
        if (userName != null) {
            // The timeout is first reported locally with the native code. Then one IGG_TEXT
            // message JSON and one status JSON are sent back through JavaCallC.P2P_Msg_About with
            // count 1. The status JSON uses the client id for both id slots and 0 as its last
            // argument. The message JSON takes the time in milliseconds, while sendLocalMsg gets
            // seconds.
            CoreManager.getInstance().getChatModule().sendLocalMsg(iRet, strClientMsgId,
                    System.currentTimeMillis() / 1000L, 0, true, 0L, null);
            String msgJson = ChatFileNameBuilder.createMsgJson("IGG_TEXT", userName, strUserName,
                    System.currentTimeMillis());
            String statusJson = ChatFileNameBuilder.createMsgStatusJson(strClientMsgId, strClientMsgId, 0);
            JavaCallC.P2P_Msg_About(userName, strUserName, new String[]{msgJson}, new String[]{statusJson}, 1);
        }
    }

    public static void N2A_P2PMsgStatus(String strUserName, int iRet, String strClientMsgId) {
        Logger.i("CCallJava", "N2A_P2PMsgStatus");
    }

    public static void N2A_P2PChannel_RecvMsgStatus(int iRet, String strUserName, int iStatus, String strClientMsgId,
                                                    int iType) {
        Logger.d("N2A_P2PChannel_RecvMsgStatus UI, iRet=" + iRet + ",clientMsgId=" + strClientMsgId
                + ",strUserName=" + strUserName + "type=" + iType);
    }

    public static void N2A_P2PFileSent(String strUserName, String strClientMsgId, int iRet) {
        Logger.d("ffffffff-----------N2A_P2PFileSent ..........222 222 iret=" + iRet);
        if (iRet == -65532) {
            CoreManager.getInstance().getP2PChatManager();
            P2PChatManager.sendP2PPublicKey(strUserName);
            ChatMsg msg = CoreManager.getInstance().getMessageManager().getMsgByClientId(strUserName, strClientMsgId);
            CoreManager.getInstance().getMessageManager().insertMsgIfValid(msg);
        } else {
            CoreManager.getInstance().getChatModule().sendLocalMsg(iRet, strClientMsgId,
                    System.currentTimeMillis() / 1000L, 0, true, 0L, null);
        }
    }

    public static void N2A_NewSyncCheck_End(int iRet) {
        Logger.i("CCallJava", "N2A_NewSyncCheck_End ==== " + iRet);
        // Success clears the receiving state only while no message sync is running, which leaves
        // an in-progress sync to settle the state. Any nonzero result sets it unconditionally.
        if (iRet == 0) {
            if (!CoreManager.getInstance().getMsgHandler().isRecving()) {
                CoreManager.getInstance().getMsgHandler().setRecvingMsg(false);
            }
        } else {
            CoreManager.getInstance().getMsgHandler().setRecvingMsg(true);
        }
    }

    public static String GetAesKeyID() {
        // The id is android# followed by the current epoch time in milliseconds, so a clock of
        // 12345 gives android#12345; two calls in the same millisecond return equal ids.
        return "android#" + String.valueOf(System.currentTimeMillis());
    }

    public static void N2A_P2P_SendFileSpeed(String strClientMsgId, int nTmpID, int nTotalBytesToSend) {
        // P2P file send progress goes to the video module's notifyVideoDownloadProgress, the same
        // method N2A_Speed_UpVedio calls, with the client id in the first slot.
        CoreManager.getInstance().getVideoModule().notifyVideoDownloadProgress(strClientMsgId, nTmpID, nTotalBytesToSend);
    }

    public static void N2A_P2POfflineRsa(int iRet, String strUserName, String strRsaKey) {
        Logger.d("N2A_P2POfflineRsa UI, iRet=" + iRet + ",userName=" + strUserName + ",rsaKey content=" + strRsaKey);
        CoreManager.getInstance().getP2PChatManager();
        // When parseP2PMsg yields exactly five parts, the AES key is sent with parts 2, 1 and 3,
        // in that order.
        String[] keyParts = P2PChatManager.parseP2PMsg(strRsaKey);
        if (keyParts != null && keyParts.length == 5) {
            JavaCallC.P2PSendAesKey(strUserName, keyParts[2], keyParts[1], keyParts[3]);
        } else {
            // Any other result is treated as a session result, with part 1 as the message, part 0
            // as the key and type 1. A null array or one with fewer than two parts throws, and the
            // catch only logs the message.
            try {
                CoreManager.getInstance().getP2PChatManager().onP2PSessionResult(strUserName, keyParts[1], iRet, 1,
                        keyParts[0], 0, null);
            } catch (Exception e) {
                Logger.i("CCallJava", "N2A_P2POfflineRsa " + e.getMessage());
            }
        }
    }

    public static void N2A_SetP2PMsgStatue(P2PAboutMsgResponse response, String strUserName, String strClientMsgId) {
        P2PChatManager p2PChatManager = CoreManager.getInstance().getP2PChatManager();
        // Every condition must hold: a response, a non-empty user name, a return code that is
        // neither 0 nor -65535, and a message type, read from the client id, that isSecureResult
        // accepts.
        if (response != null && !TextUtils.isEmpty(strUserName) && response.nRetCode != 0
                && response.nRetCode != -65535
                && P2PChatManager.isSecureResult(ChatFileNameBuilder.getMsgTypeFromClientId(strClientMsgId))) {
            ArrayList<String> list = new ArrayList<>();
            for (P2PAboutMsgInfo info : response.mList) {
                // Only entries whose own iRet is neither 0 nor -65535 add their client id, and
                // null entries are passed over. The list may end up empty and is still passed to
                // saveReadStates.
                if (info != null && info.iRet != 0 && info.iRet != -65535) {
                    list.add(info.clientMsgId);
                }
            }
            p2PChatManager.getChatManager().saveReadStates(list, strUserName);
        }
    }

    public static void N2A_GetOnlineInfo(int iRet, long llOnline, long llTime, String strUserName, String strData,
                                         int iType) {
        // Only llOnline == 1 counts as online; 0, 2 or any other value is passed as false.
        CoreManager.getInstance().getP2PChatManager().onOnlineInfo(iRet, llOnline == 1L, llTime, strUserName,
                strData, iType);
    }

    public static void N2A_SNS_ObjectOpt(int iRet, String strId, int iOpType, int nDelId, String pcClientId) {
        MomentModule snsModule = CoreManager.getInstance().getSnsModule();
        Logger.i("SnsModule", "N2A_SNS_ObjectOpt");
        // The five arguments are packed into one SNSObjectOpt before dispatch, without checking
        // iRet.
        SNSObjectOpt opt = new SNSObjectOpt();
        opt.iRet = iRet;
        opt.strId = strId;
        opt.iOpType = iOpType;
        opt.nDelId = nDelId;
        opt.pcClientId = pcClientId;
        ThreadPools.getInstance().executeLinkTask(new ObjectOptResultCallable(snsModule, snsModule, opt));
    }

    public static void N2A_DirectSendRecv(String strFrom, String strData) {
        Logger.e("from " + strFrom + "Data :" + strData);
        ChatModule chatModule = CoreManager.getInstance().getChatModule();
        // The notifier is constructed and discarded, so delivery happens in its constructor. Data
        // and sender are passed in that order, the reverse of the arguments.
        new DirectSendNotifier(chatModule, chatModule, strData, strFrom);
    }

    public static void N2A_GetUserPositionByIp(int iRet, float fLongitude, float fLatitude) {
        Logger.d("ffffffff-N2A_GetUserPositionByIp  fLongitude=" + fLongitude + ", fLatitude=" + fLatitude
                + ", iRet=" + iRet);
    }

    public static void N2A_GetChatRoomCount(GetChatRoomCountResponse response) {
    }

    public static void N2A_CleanLBS(int iRet, String strErr) {
        CoreManager.getInstance().getLbsModule().onCleanLbs(iRet);
    }

    public static void N2A_CharmLike(int iRet, String strErr, int iCount, int iType) {
    }

    public static void N2A_GetCharmLike(GetCharmListRespone respone) {
    }

    public static void N2A_GetCharmSee(GetCharmSee see) {
    }

    public static void N2A_DelMySee(int iRet, String strErr, int iCount) {
    }

    public static void N2A_SyncSetting(int nRet, String strErr, int[] keys, int[] values) {
        // Keys and values are read in pairs only when the arrays have the same length. On a
        // mismatch no setting is saved, but the summary task at the end still runs.
        SyncSettings syncSettings = CoreManager.getInstance().getSyncSettings();
        if (keys.length == values.length) {
            for (int index = 0; index < keys.length; index++) {
                long flag = 0L;
                long value = 0L;
                // Keys 1 to 11 map to the flag 1 << (key - 1), so key 3 gives 4 and key 10 gives
                // 512, and key 14 maps to 2048. Each known key saves its value under that flag
                // together with nRet, even when nRet is nonzero.
                switch (keys[index]) {
                    case 1:
                        flag = 1L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 1L, value);
                        break;
                    case 2:
                        flag = 2L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 2L, value);
                        break;
                    case 3:
                        flag = 4L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 4L, value);
                        break;
                    case 4:
                        flag = 8L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 8L, value);
                        break;
                    case 5:
                        flag = 16L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 16L, value);
                        break;
                    case 6:
                        flag = 32L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 32L, value);
                        break;
                    case 7:
                        flag = 64L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 64L, value);
                        break;
                    case 8:
                        flag = 128L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 128L, value);
                        break;
                    case 9:
                        flag = 256L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 256L, value);
                        break;
                    case 10:
                        flag = 512L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 512L, value);
                        break;
                    case 11:
                        flag = 1024L;
                        value = values[index];
                        SyncSettings.saveSetting(nRet, 1024L, value);
                        // Key 11 also removes the no_disturb entry from SystemConfig and commits
                        // the change.
                        SystemConfig.getInstance().remove("no_disturb");
                        SystemConfig.getInstance().commit();
                        break;
                    case 14:
                        flag = 2048L;
                        // 服务端值取反后只保留最低位
                        value = ~values[index] & 1;
                        // With the inversion above, a server value of 1 saves 0, a value of 0
                        // saves 1, and a value of 2 also saves 1.
                        SyncSettings.saveSetting(nRet, 2048L, value);
                        break;
                    // Any other key, such as 12 or 13, saves nothing and leaves flag and value at
                    // 0, so the notification below still runs for it with flag 0.
                    default:
                        break;
                }
                // One notification is sent per key. Success constructs SyncSettingsLongTask with
                // flag and value; failure constructs SyncSettingsStringLongTask, which also gets
                // the code and message.
                if (nRet == 0) {
                    new SyncSettingsLongTask(syncSettings, syncSettings, null, flag, value);
                } else {
                    new SyncSettingsStringLongTask(syncSettings, syncSettings, null, nRet, strErr, flag, value);
                }
            }
        }
        // The summary task gets the raw arrays and is constructed once after the loop, whatever
        // the code or the array lengths.
        new SyncSettingsIntTask(syncSettings, syncSettings, null, nRet, keys, values, strErr);
    }

    public static void N2A_LasterLooker(String strUserName) {
    }

    public static void N2A_PromoteChatRoom(PromoteChatRoomRespone respone) {
    }

    public static void N2A_QRcodeUpload(int iRet, String strErr, String strUrl, String strClientMsgId) {
    }

    public static void N2A_SyncGroupMember(SyncGroupMemberResponse swigcptr){
        CoreManager.getInstance().getGroupModule().N2A_SyncGroupMember( swigcptr);
    }

    public static void N2A_Batchdelsee(String[] userList, int size)
    {
    }

    public static void  N2A_GetChatRoomMember(String roomName,ChatRoomMember roomMember){
    }

    public static void N2A_SetMemberRelation(String strOptObject,  String strRoom,  int iRet) {
    }

    @SuppressWarnings("unused")
    public static void N2A_MediaUpload(String strUUID, int nRet, int nSvrAck, String strFileId,
                                           String strFileUrl, String strErrMsg) {
    }

    @SuppressWarnings("unused")
    public static void N2A_MediaUpload_Speed(String strUUID, int nTmpID, int nUiId,
                                                 int nBytesSent,
                                                 int nTotalBytesToSend, int nSvrAck) {
    }

    public static void N2A_NotifyContinueFlagIsZero(){
    }

    public static void N2A_UploadGameInfo(int iRet, String strErr, int iGameId, String strGameName, String strData) {
    }

    public static void N2A_BatchSetContactBitVal(int[] vOptCode, final String[]  vOther, String[] pRelationData)
    {
    }

    public static void N2A_PushSetting(int nRet, String strErr, int enType, String strData) {
        Logger.d("N2A_PushSetting - strErr" + strErr + " tmpcToken - " + strData);
        final ChatModule chatModule = CoreManager.getInstance().getChatModule();
        // The task object is constructed and not kept, so it acts from its constructor; strData,
        // logged above as tmpcToken, is passed on with the type.
        new PushSettingTask(chatModule, chatModule, nRet, strErr, enType, strData);
    }

    public static void  N2A_EnterTalkRoom(int nRet,String strErr,int iTalkRoomID,int iSVRID,int iMuteds,int TcpPort,int UdpDataPort) {
    }

    public static void  N2A_QuitTalkRoom(int nRet,String strErr,int iTalkRoomID,int iRoomKey,int iContinue) {
    }

    public static void  N2A_GetTalkRoom(int nRet,String strErr,int iTalkRoomID,int iResult,int IContinue,ChatRoomMember[] vMember) {
    }

    public static void  N2A_LbsTalkRoom(int nRet,String strErr,float fLatiTude,float fLongitude,int IContinue,TalkRoom[] vTalkRoom) {
    }

    public static void  N2A_ModTalkRoom(String strRoom,int nOptCode,int nOptResult,int iTalkRoomIDRelated,int iSVRIDRelated,int TcpPortRelated,int UdpDataPortRelated) {
    }

    public static void  N2A_JoinTalkRoom(String strRoom,String strInviteUserName,String strSvrBuff,String strSvrBuffRelated) {
    }

    public static void N2A_OnTimer(int nStr) {
        // The timer argument is not forwarded. The tick only reconnects when the socket is down.
        CoreManager.getInstance().getSocketModule().connectServer();
    }

    public static void N2A_PublicInterface(int iRet, String tInterfaceInfo, String str) {
        // tInterfaceInfo carries the request UUID; a null or empty value ends the call with no
        // lookup and no removal.
        ApiClient apiClient = ApiClient.getInstance();
        if (!TextUtils.isEmpty(tInterfaceInfo)) {
            if (AppBuildConfig.isDebug) {
                // The raw JSON is logged only in debug builds.
                Logger.i("ApiManager", str);
            }
            UUID uuid = UUID.fromString(tInterfaceInfo);
            // The waiting callback is looked up by UUID. If none is registered, nothing is parsed,
            // but the remove below still runs.
            ResultCallback responseHandler = apiClient.pendingCallbacks.get(uuid);
            if (responseHandler != null) {
                // The JSON is parsed into the type ApiClient.getResponseType reports for this
                // handler, or into plain JniResponse when that is null. A Gson failure is printed,
                // and the handler then receives a null response along with iRet.
                Type type = ApiClient.getResponseType(responseHandler);
                Gson gson = new Gson();
                JniResponse response;
                try {
                    response = type != null ? (JniResponse) gson.fromJson(str, type)
                            : gson.fromJson(str, JniResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                }
                responseHandler.onResult(iRet, response);
            }
            // The entry is removed only after onResult returns, so the handler is still registered
            // while it runs; a second reply with the same UUID finds nothing.
            apiClient.pendingCallbacks.remove(uuid);
        }
    }

    public static void N2A_SendDataPacket(int iResultCode, String strErr, String strClientId,
                                          DataPacket dataPacket) {
        // strClientId carries the request UUID. The ApiClient map is checked first and wins; the
        // ApiManager map is consulted only when ApiClient has no handler. Neither entry is removed
        // here.
        final ApiClient apiClient = ApiClient.getInstance();
        try {
            if (!TextUtils.isEmpty(strClientId)) {
                final UUID uuid = UUID.fromString(strClientId);
                final ApiCallback apiHandler = apiClient.pendingDataCallbacks.get(uuid);
                if (apiHandler != null) {
                    // The packet is delivered through ApiClientSendTask on a background thread, so
                    // this native callback returns without waiting.
                    Task.callInBackground(new ApiClientSendTask(apiClient, apiHandler, dataPacket, iResultCode,
                            strErr));
                } else if (ApiManager.getInstance().detailedCallbacks.get(uuid) != null) {
                    // Requests sent through ApiManager wait in its own map.
                    Task.callInBackground(new ResponseCallable(ApiManager.getInstance(),
                            ApiManager.getInstance().detailedCallbacks.get(uuid), dataPacket, iResultCode, strErr));
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including the IllegalArgumentException UUID.fromString raises for a
            // malformed id, is printed and logged, and no handler is called.
            e.printStackTrace();
            Logger.w("exception:", e.getMessage());
        }
    }

    public static void N2A_ServerNotify(DataPacket dataPacket) {
        // Routing uses the response and request command ids. 700010 with request 1 goes to
        // ChatInfoNotifier, 700010 with request 2 goes to the VoIP status listeners, 700016 with
        // an odd request id goes to ChatDataNotifier, and 600019 goes to the contact module.
        // Everything else, such as 700016 with request 2 or 700010 with request 3, falls through
        // to the account manager.
        if (dataPacket.iResponseCmdID == 700010 && dataPacket.iRequestCmdID == 1) {
            Logger.i("111111111","SyncNotify:MM_VOIP_PUSHTYPE_INVITE");
            final VoipManager voipManager = CoreManager.getInstance().getVoipManager();
            // ChatInfoNotifier is constructed and discarded, so it acts from its constructor; it
            // gets the manager twice plus the JSON and the packet, as ChatDataNotifier does below.
            new ChatInfoNotifier(voipManager, voipManager, dataPacket.strJson, dataPacket);
        } else if (dataPacket.iResponseCmdID == 700010 && dataPacket.iRequestCmdID == 2) {
            Logger.i("111111111","SyncNotify:MM_VOIP_PUSHTYPE_CANNEL_INVITE:"+dataPacket.strJson);
            CoreManager.getInstance().getVoipManager().notifyStatusListeners(dataPacket);
        } else if (dataPacket.iResponseCmdID == 700016 && (dataPacket.iRequestCmdID & 1) != 0) {
            Logger.i("111111111","SyncNotify:" + dataPacket.iResponseCmdID + dataPacket.strJson);
            final VoipManager voipManager = CoreManager.getInstance().getVoipManager();
            new ChatDataNotifier(voipManager, voipManager, dataPacket.strJson, dataPacket);
        } else if (dataPacket.iResponseCmdID == 600019) {
            CoreManager.getInstance().getContactModule().handleServerNotify(dataPacket);
        } else {
            CoreManager.getInstance().getAccountManager().N2A_ServerNotify(dataPacket);
        }
    }

    public static int getNewSyncScene() {
        Logger.i("CCallJava", "getNewSyncScene");
        ChatModule chatModule = CoreManager.getInstance().getChatModule();
        int scene;
        // A null chat module yields scene 0; otherwise the module's current scene is returned to
        // native code.
        if (chatModule == null) {
            Logger.d("getNewSyncScene chatModule = null!");
            scene = 0;
        } else {
            scene = chatModule.getScene();
        }
        return scene;
    }

    @SuppressWarnings("unused")
    public static void N2A_BaseResponseError(int errCode, long cmdId) {
        Logger.i(TAG, "N2A_BaseResponseError " + errCode + " cmd id = " + cmdId);
        // 取消该项请求
        if (errCode == -1) {
            // Only -1 cancels, and cmdId is narrowed to int for cancelRequest; any other code is
            // only logged.
            ApiClient.cancelRequest((int) cmdId);
        }
    }

    /**
     * P2P通知
     */
    public static void N2A_P2PNotify(int nCmdID, byte[] pData) {
        // pData may be null. Its length is then logged as 0, and the method returns before any
        // parsing.
        Logger.d("nCmdID = " + nCmdID + "  pData Length = " + (pData == null ? 0 : pData.length));
        final P2PChatManager p2PChatManager = CoreManager.getInstance().getP2PChatManager();
        Logger.d("P2P CmdId = " + nCmdID);

        if (pData == null) {
            return;
        }
        P2PMessage p = null;
        // Commands 200 and 201 are decoded the same way: BufferToJson turns the bytes into a
        // DataPacket, and Gson maps its strJson to P2PMessage. Any other command leaves p null,
        // and the method returns below.
        switch (nCmdID) {
            case 200:
                DataPacket buff200 = JavaCallC.BufferToJson("P2PMessage", pData);
                p = new Gson().fromJson(buff200.strJson, P2PMessage.class);
                break;
            case 201:
                DataPacket buff201 = JavaCallC.BufferToJson("P2PMessage", pData);
                p = new Gson().fromJson(buff201.strJson, P2PMessage.class);
                break;
        }

        // A message without a sender name buffer is dropped, because that buffer is the key of
        // p2pNotifyMap.
        if (p == null || p.FromUserName.Buff == null) {
            return;
        }

        // A repeat sender only updates cmdId and clears isCanRemove; the first recvTime and
        // message stay. A new sender gets a bean holding the current time in milliseconds and this
        // message.
        P2PNotifyBean bean = p2PChatManager.p2pNotifyMap.get(p.FromUserName.Buff);
        if (bean != null) {
            bean.cmdId = nCmdID;
            bean.isCanRemove = false;
        } else {
            bean = new P2PNotifyBean();
            bean.cmdId = nCmdID;
            bean.recvTime = System.currentTimeMillis();
            bean.message = p;
            p2PChatManager.p2pNotifyMap.put(p.FromUserName.Buff, bean);
        }

        // The handler is created lazily on the main looper, so the cleanup runnable runs on the UI
        // thread whichever thread delivered this callback.
        if (p2PChatManager.handler == null) {
            p2PChatManager.handler = new Handler(Looper.getMainLooper());
        }

        // Cleanup is scheduled only when none is pending. removeCallbacks drops any queued copy,
        // the runnable is posted 60 * 1000 = 60000 ms later, and the flag stops later
        // notifications from pushing it back.
        if (!p2PChatManager.isCleanupScheduled) {
            p2PChatManager.handler.removeCallbacks(p2PChatManager.cleanupRunnable);
            p2PChatManager.handler.postDelayed(p2PChatManager.cleanupRunnable, 60 * 1000);
            p2PChatManager.isCleanupScheduled = true;
        }
    }
}
