/*
 * Builds a WebProxyTaskData record for each image, video, file or repeated-message request and
 * hands it to native code through JavaCallC.MyTestWebProxy. Each record carries a fixed
 * nWebProxyType of 2, 3, 4, 6 or 7, depending on the method that builds it. Cancelling and
 * querying pass the client message ID straight to their own native calls. Here only clearAllTasks
 * and its helpers touch the static lists and flags: it empties the upload and send lists, then
 * resetQueues sets sCleared and empties the file and media lists.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.WebProxyTaskData;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;

/**
 * 网络代理 执行任务管理
 */
public final class WebProxyTasks {
    //上传队列
    static ArrayList<Object> sUploadQueue = new ArrayList();
    //发送队列
    static ArrayList<Object> sSendQueue = new ArrayList();
    //上传和发送队列当前状态
    static int sState = 0;
    //取消任务的ClientMsgId
    static ArrayList<String> sCancelIds = new ArrayList();

    static int sRetryCount = 0;
    static int sMaxRetry = 2;

    //是否已经停止上传和发送
    private static boolean sStopped = false;
    //上传和发送队列是否被清除掉的标志位
    static boolean sCleared = false;
    //WebProxy是否暂停
    private static boolean sPaused = false;
    static int sPendingCount = 0;
    /**
     * These public lists are emptied by resetQueues, through clearImageQueue and clearVideoQueue;
     * no other method here fills them.
     */
    public static ArrayList<Object> sFileTasks = new ArrayList();
    public static ArrayList<Object> sMediaTasks = new ArrayList();

    /**
     * Passes type 0, but cancelWebProxyTask forwards only the message ID to native code.
     */
    public static void cancelTask(String clientMsgId) {
        cancelWebProxyTask(0, clientMsgId);
    }

    /**
     * 清除所有上传任务
     */
    public static void clearAllTasks() {
        sUploadQueue.clear();
        // clearSendQueue never reads its argument, so passing null still empties the whole send
        // list.
        clearSendQueue(null);
        // resetQueues runs after the upload and send lists are emptied, so sCleared is set only
        // once those two lists are already empty.
        resetQueues();
    }

    /**
     * Like the other clear helpers, this ignores its uuid argument and clears the entire list
     * rather than one entry.
     */
    private static synchronized void clearImageQueue(String uuid) {
        sFileTasks.clear();
    }

    private static synchronized boolean clearSendQueue(String uuid) {
        sSendQueue.clear();
        return true;
    }

    private static synchronized boolean clearVideoQueue(String uuid) {
        sMediaTasks.clear();
        return true;
    }

    private static synchronized void resetQueues() {
        sCleared = true;
        clearImageQueue(null);
        clearVideoQueue(null);
    }

    /**
     * 取消WebProxy 任务
     */
    public static synchronized boolean cancelWebProxyTask(int type, String pcClientMsgId) {
        // The result is true whatever the native cancel does, so callers cannot tell whether a
        // task was found.
        JavaCallC.MyTestWebProxy_CancleTask(pcClientMsgId);

        return true;
    }

    /**
     * 通过WebProxy上传加了接口图片,
     *
     * @param strFilePath 图片路径
     * @param strSourceFilePath 原图路径
     * @param imgType      图片类型
     * @param uploadType   上传类型
     */
    public static void uploadImage(String pcClientMsgId, String strFilePath, String strSourceFilePath, int imgType, int uploadType) {
        WebProxyTaskData taskTmp = new WebProxyTaskData();
        taskTmp.pcClientMsgId = pcClientMsgId;
        taskTmp.strFilePath = strFilePath;
        taskTmp.strSourceFilePath = strSourceFilePath;
        // Image uploads send no thumbnail; only the file paths, image type and upload type reach
        // native code.
        taskTmp.strFileThumb = null;
        taskTmp.nWebProxyType = 4; //固定为 4
        taskTmp.nImgType = imgType;
        taskTmp.iUploadType = uploadType; //拍照/相册等类型
        JavaCallC.MyTestWebProxy(taskTmp);
    }

    /**
     * 通过WebProxy添加视频任务
     * @param strFromName 发送者
     * @param iEncryVer 加密方式
     * @param iPlayLength 播放时长
     * @param strFileThumb AES加密后的视频缩略图
     * @param strFileVedio 加密后的视频路径
     * @param pcAESKey 生成的AES秘钥
     * @param pcCDNVideoUrl 上传到cdn后的url
     */
    public static boolean uploadVideo(String pcClientMsgId, String strFromName, String strToName, int iEncryVer, int iPlayLength, String strFileThumb, String strFileVedio, String pcAESKey, String pcCDNVideoUrl, String strMsgSource) {
        WebProxyTaskData taskTmp = new WebProxyTaskData();
        taskTmp.pcClientMsgId = pcClientMsgId;
        taskTmp.strFrom = strFromName; //视频发送者的username
        taskTmp.strTo = strToName; //接收者name
        // The iEncryVer argument is not copied, so every video task goes to native code with
        // version 0.
        taskTmp.iEncryVer = 0; //目前为0
        taskTmp.iPlayLength = iPlayLength; //视频播放时长

        taskTmp.strFileThumb = strFileThumb; //AES加密后的视频缩略图文件路径
        taskTmp.strFileVedio = strFileVedio; //AES加密后的视频文件路径
        taskTmp.pcAESKey = pcAESKey; //AES加密的秘钥
        taskTmp.pcCDNVideoUrl = pcCDNVideoUrl;

        taskTmp.nWebProxyType = 3; //固定为 3
        taskTmp.strMsgSource = strMsgSource;
        JavaCallC.MyTestWebProxy(taskTmp);
        // Returns true unconditionally; failures can only surface from the native side.
        return true;
    }

    /**
     * 通过WebProxy添加图片任务
     *
     * @param strFromName 图片发送方name
     * @param strToName  图片接受方name
     * @param strFilePath 网络代理原图路径
     * @param clientMsgId 客户端消息ID
     * @param iUploadType 上传类型
     */
    public static synchronized boolean sendImage(String strFromName, String strToName, String strFilePath, String clientMsgId, int iType, int iUploadType, String strSourceFilePath) {
        // The caller's iType is dropped and 1 is passed instead, and the message source is always
        // null.
        return sendImageTask(strFromName, strToName, strFilePath, clientMsgId, 1, iUploadType, strSourceFilePath, null);
    }

    /**
     *
     * @param strFromName 图片发送方name
     * @param strToName  图片接受方name
     * @param strFilePath 网络代理原图路径
     * @param clientMsgId 客户端消息ID
     * @param iUploadType 上传类型
     */
    private static synchronized boolean sendImageTask(String strFromName, String strToName, String strFilePath, String clientMsgId, int iType, int iUploadType, String strSourceFilePath, String strMsgSource) {
        WebProxyTaskData taskTmp = new WebProxyTaskData();
        taskTmp.pcClientMsgId = clientMsgId;
        taskTmp.strFrom = strFromName;
        taskTmp.strTo = strToName;
        taskTmp.strFilePath = strFilePath;
        // The image type is fixed at 1 whatever iType the caller supplied.
        taskTmp.nImgType = 1;
        taskTmp.strSourceFilePath = strSourceFilePath;
        taskTmp.iUploadType = iUploadType;
        taskTmp.nWebProxyType = 2; //固定为 2
        // The strMsgSource parameter is not copied, so native code always receives null here.
        taskTmp.strMsgSource = null;
        JavaCallC.MyTestWebProxy(taskTmp);

        return true;
    }

    /**
     * 发送文件
     *
     * @param strFilePath 文件路径
     * @param imgType 图片类型
     */
    public static boolean sendFileToUser(String pcClientMsgId, String strToName, int iFileType, String strFilePath, String strSourceFilePath, int imgType) {
        // A missing recipient or path returns false before the statistics event is recorded, so
        // only accepted requests are counted.
        if (strToName == null || strFilePath == null) {
            return false;
        }
        StatisticsAgent.getInstance().onEvent("09000024");

        WebProxyTaskData taskTmp = new WebProxyTaskData();
        // File tasks address the recipient through strUserName with index 0, unlike image and
        // video tasks, which fill strFrom and strTo.
        taskTmp.index = 0;
        taskTmp.pcClientMsgId = pcClientMsgId;
        taskTmp.strUserName = strToName;
        taskTmp.strFilePath = strFilePath;
        taskTmp.strSourceFilePath = strSourceFilePath;
        taskTmp.nImgType = imgType;
        taskTmp.nWebProxyType = 6;
        JavaCallC.MyTestWebProxy(taskTmp);
        return true;
    }
    
    
    /**
     * 发重复性的消息
     * 
     * @param nTimes  次数
     * @param strOtherMsg 额外消息
     */
    public static synchronized boolean sendRepeatedFile(final String strFrom, final String strTo, final String strFilePath, final String strClientMsgId, int type, int nTimes, String strOtherMsg) {
    	//文件路径为空, 或者strClientMsgId为空
    	if ((strClientMsgId == null) || (strFilePath == null)) {
    		// Rejected before any task is built; the sender and recipient are not checked and may
    		// still be null.
    		return false;
    	}
    	
    	WebProxyTaskData taskTmp = new WebProxyTaskData();
		taskTmp.nImgType = 0;
		taskTmp.pcClientMsgId = strClientMsgId;
		taskTmp.strFilePath = strFilePath;
		taskTmp.strFrom = strFrom;
		taskTmp.strTo = strTo;
		// The caller's type travels as nCopy and nTimes as nShowTimes, so native code decides how
		// they shape the repeated message.
		taskTmp.nCopy = type;
		taskTmp.nShowTimes = nTimes;
		taskTmp.strOtherMsg = strOtherMsg;
		taskTmp.nWebProxyType = 7; //固定为 7
		JavaCallC.MyTestWebProxy(taskTmp);
    	return true;
    }

    /**
     * 查询网络代理任务
     */
    public static synchronized boolean queryTask(String strClientMsgId) {
        // The boolean comes directly from the native query, unlike the other methods here, which
        // return a fixed true.
        return JavaCallC.MyTestWebProxy_QueryTask(strClientMsgId);
    }
}
