/*
 * Static entry points that pack upload and send jobs (source images, videos, files, images and
 * expressions) into WebProxyTaskData and pass them to native code through
 * JavaCallC.MyTestWebProxy. Other methods cancel or query a task by client message id. Each sender
 * sets its own nWebProxyType (4, 3, 2, 6 or 7) and its own subset of fields. Methods that return
 * int pass back the native result. reset empties the pending lists kept here and sets isReset; the
 * senders in this class never add to those lists.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.WebProxyTaskData;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;

public final class WebProxyTaskManager{

	static int taskIndex = 0;

	static ArrayList<Object> pendingSendTasks = new ArrayList<Object>();

	static ArrayList<Object> pendingDownloadTasks = new ArrayList<Object>();

	static ArrayList<String> pendingPaths = new ArrayList<String>();

	static int uploadCounter = 0;

	static int maxRetry = 2;
	
	public static ArrayList<Object> pendingVideoTasks = new ArrayList<Object>();
	public static ArrayList<Object> pendingFileTasks = new ArrayList<Object>();

	private static boolean isInitialized = false;
	private static boolean isCanceled = false;
	
    static boolean isReset = false;
	static int sequenceNumber = 0;
	
	/**
	 * Clears only pendingDownloadTasks; sender is not read.
	 */
	private static synchronized boolean clearSendQueue(String sender) {
		pendingDownloadTasks.clear();
		return true;
	}

	/**
	 * reset itself is not synchronized. It clears pendingSendTasks outside the class lock, then
	 * clears the download, video and file lists through the synchronized helpers.
	 */
	public static void reset(){
		pendingSendTasks.clear();
		clearSendQueue(null);
		clearAllTasks();
	}
	
	/** 清空videoQueue */
	private static synchronized void clearVideoTasks(String sender) {
		pendingVideoTasks.clear();
	}

	/** 清空fileQueue */
	private static synchronized boolean clearFileTasks(String sender) {
		pendingFileTasks.clear();
		return true;
	}


	private static synchronized void clearAllTasks() {
		// isReset is set to true here and nothing in this class sets it back to false.
		isReset = true;
		clearVideoTasks(null);
		clearFileTasks(null);
	}
	
	public static void cancelTask(String pcClientId){
		// Passes upload type 0. cancelTaskById does not read the type and returns true whatever
		// the native cancel does.
		cancelTaskById(0, pcClientId);
	}
	
	public static synchronized boolean cancelTaskById(int uploadType, String pcClientId) {
		JavaCallC.MyTestWebProxy_CancleTask(pcClientId);
		return true;
	}

	public static void uploadSourceImage(String Clientmsgid, String strFilePath, String strSourceFilePath, int nImgType, int iUploadType){
		WebProxyTaskData webproxydata = new WebProxyTaskData();
		webproxydata.pcClientMsgId = Clientmsgid;
		webproxydata.strFilePath = strFilePath;
		webproxydata.strSourceFilePath = strSourceFilePath;
		// Source-image tasks carry no thumbnail and use type 4; the native result is discarded.
		webproxydata.strFileThumb = null;
		webproxydata.nWebProxyType = 4;
		webproxydata.nImgType = nImgType;
		webproxydata.iUploadType = iUploadType;
		JavaCallC.MyTestWebProxy(webproxydata);
	}
	
	public static boolean sendVideoMessage(String clientmsgid, String strFrom, String strTo, int flag, int videolength, String VideoThumbImgPath, String VideoName, 
			String aesKey, String CDNVideoUrl, String msgSource) {
		WebProxyTaskData webproxydata = new WebProxyTaskData();
		webproxydata.pcClientMsgId = clientmsgid;
		webproxydata.strFrom = strFrom;
		webproxydata.strTo = strTo;
		// Video tasks always go out with encryption version 0 and type 3, and the method returns
		// true regardless of the native result.
		webproxydata.iEncryVer = (byte)0;
		webproxydata.iPlayLength = videolength;
		webproxydata.strFileThumb = VideoThumbImgPath;
		webproxydata.strFileVedio = VideoName;
		webproxydata.pcAESKey = aesKey;
		webproxydata.pcCDNVideoUrl = CDNVideoUrl;
		webproxydata.nWebProxyType = 3;
		webproxydata.strMsgSource = msgSource;
		JavaCallC.MyTestWebProxy(webproxydata);
		return true;
	}
	
	public static synchronized int uploadFile(String strFrom, String strTo, String eid, String clientmsgid, int iEncryVer, int iUploadType, String localpath){
		// Forwards with URL type 1 and no CDN URL.
		return sendFileTask(strFrom, strTo, eid, clientmsgid, 1, iUploadType, localpath, null);
	}
	
	private static synchronized int sendFileTask(String strFrom, String strTo, String eid, String clientmsgid, int URLtype, int iUploadType, String localpath, String cdnURL){
		WebProxyTaskData webproxydata = new WebProxyTaskData();
		webproxydata.pcClientMsgId = clientmsgid;
		webproxydata.strFrom = strFrom;
		webproxydata.strTo = strTo;
		// eid goes into strFilePath and the local path into strSourceFilePath. Image type is fixed
		// at 1 and the task type is 2.
		webproxydata.strFilePath = eid;
		webproxydata.nImgType = 1;	
		webproxydata.strSourceFilePath = localpath;
		webproxydata.iUploadType = iUploadType;
		webproxydata.nWebProxyType = 2;
		webproxydata.strMsgSource = null;
		return JavaCallC.MyTestWebProxy(webproxydata);
	}
	
	public static int sendImageMessage(String clientmsgid, String strUserName, int iEncryVer, String strImgPath, String strSourceImgPath, int nImgType) {
		// Returns -1 before the statistics event when the user name or image path is null, so the
		// event counts only requests that reach native code.
		if (strUserName == null || strImgPath == null) {
			return -1;
		}
		
		StatisticsAgent.getInstance().onEvent("09000024");
			
		WebProxyTaskData webproxydata = new WebProxyTaskData();
		webproxydata.index = 0;
		webproxydata.pcClientMsgId = clientmsgid;
		webproxydata.strUserName = strUserName;
		webproxydata.strFilePath = strImgPath;
		webproxydata.strSourceFilePath = strSourceImgPath;
		webproxydata.nImgType = nImgType;
		webproxydata.nWebProxyType = 6;
		return JavaCallC.MyTestWebProxy(webproxydata);
	}
	
	public static synchronized int sendExpression(String strFrom, String strTo,
                                                  String fileName, String clientmsgid,
                                                  int downloadMode, int delIn, String msgSource) {
		// Returns -1 when the client id or file name is missing. Otherwise downloadMode becomes
		// nCopy, delIn becomes nShowTimes and msgSource becomes strOtherMsg, under type 7.
		if (clientmsgid == null || fileName == null)
            return -1;
		WebProxyTaskData webproxydata = new WebProxyTaskData();
		webproxydata.nImgType = 0;
		webproxydata.pcClientMsgId = clientmsgid;
		webproxydata.strFilePath = fileName;
		webproxydata.strFrom = strFrom;
		webproxydata.strTo = strTo;
		webproxydata.nCopy = downloadMode;
		webproxydata.nShowTimes = delIn;
		webproxydata.strOtherMsg = (msgSource);
		webproxydata.nWebProxyType = 7;
		return JavaCallC.MyTestWebProxy(webproxydata);
	}

    public static synchronized boolean queryTask(String clientMsgId) {
        // Returns the native query result unchanged.
        return JavaCallC.MyTestWebProxy_QueryTask(clientMsgId);
    }

}
