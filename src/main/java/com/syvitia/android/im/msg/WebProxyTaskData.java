/*
 * Plain holder with no behavior: the caller fills the fields its nWebProxyType needs and leaves
 * the rest at 0 or null. Paths, keys and URLs are plain strings, and nothing here checks that the
 * fields set match the type.
 */
package com.syvitia.android.im.msg;

/**
 * A file transfer handed to the native library: nWebProxyType says what it is (2 picture to a
 * user, 3 video, 4 picture upload, 6 profile photo, 7 sticker).
 */
public class WebProxyTaskData {
	public int		nWebProxyType;
	public int		index;
	public String	pcClientMsgId;
	public String	strFrom;
	public String	strTo;
	public String	strUserName;
	public String	strFilePath;
	public String	strSourceFilePath;
	public String	strFileThumb;
	public String	strFileVedio;
	public int		nImgType;
	public int		iUploadType;
	public int		iEncryVer;
	public int		iPlayLength;
	public String	pcAESKey;
	public String	pcCDNVideoUrl;
	public String	strMsgSource;
	public int		nCopy;
	public int		nShowTimes;
	public String	strOtherMsg;
}
