package com.syvitia.android.im.msg;

/**
 * 通知添加消息结构
 */
public class AddMsg implements Cloneable {
	/**
	 * The fields are public and also exposed through getters and setters. The setters do not
	 * validate, so both routes give the same result.
	 */
	public int									iMsgId;													// Msg ID
	public String								strFromUserName;										// 消息发送人
	public String								strToUserName;											// 消息接收人
	public int									iMsgType;												// 消息类型
	public String								strMsgText;												// 消息内容
	public long									iCreateTime;											// 消息创建时间
	public String								strMsgSource;											// 消息发送源头
	public String								strPushContent;											// 消息推送内容
	public String								strVoiceId;
	public String strContext;
	public String								strMd5;													// MD5Value
	public int iHeight;
	public int iWidth;
	public int iFileSize;
	public String								strUrlBig;
	public String								strOrgImgUrl;
	public int iOrgLength;
	public String								strFilePath;
	public int									iPlayLen;
	public String								strExternalInfo;
	public int									isOfflineBefore;
	public long									iSeq;
	public long									iStatus;
	public String								strClientMsgId;
	public boolean								isHistoryMsg;

	/**
	 * @return the iMsgId
	 */
	public int getiMsgId() {
		return iMsgId;
	}

	/**
	 * @param iMsgId
	 *            the iMsgId to set
	 */
	public void setiMsgId(int iMsgId) {
		this.iMsgId = iMsgId;
	}

	/**
	 * @return the strFromUserName
	 */
	public String getStrFromUserName() {
		return strFromUserName;
	}

	/**
	 * @param strFromUserName
	 *            the strFromUserName to set
	 */
	public void setStrFromUserName(String strFromUserName) {
		this.strFromUserName = strFromUserName;
	}

	/**
	 * @return the strToUserName
	 */
	public String getStrToUserName() {
		return strToUserName;
	}

	/**
	 * @param strToUserName
	 *            the strToUserName to set
	 */
	public void setStrToUserName(String strToUserName) {
		this.strToUserName = strToUserName;
	}

	/**
	 * @return the iMsgType
	 */
	public int getiMsgType() {
		return iMsgType;
	}

	/**
	 * @param iMsgType
	 *            the iMsgType to set
	 */
	public void setiMsgType(int iMsgType) {
		this.iMsgType = iMsgType;
	}

	/**
	 * @return the strMsgText
	 */
	public String getStrMsgText() {
		return strMsgText;
	}

	/**
	 * @param strMsgText
	 *            the strMsgText to set
	 */
	public void setStrMsgText(String strMsgText) {
		this.strMsgText = strMsgText;
	}

	/**
	 * @return the iCreateTime
	 */
	public long getiCreateTime() {
		return iCreateTime;
	}

	/**
	 * @param iCreateTime
	 *            the iCreateTime to set
	 */
	public void setiCreateTime(long iCreateTime) {
		this.iCreateTime = iCreateTime;
	}

	/**
	 * 获取发送消息的源头
	 */
	public String getMsgSource() {
		return strMsgSource;
	}

	/**
	 * 设置发送消息的源头
	 */
	public void setMsgSource(String strMsgSource) {
		this.strMsgSource = strMsgSource;
	}

	/**
	 * 获取推送内容
	 */
	public String getPushContent() {
		return strPushContent;
	}

	/**
	 * 设置推送内容
	 */
	public void setPushContent(String strPushContent) {
		this.strPushContent = strPushContent;
	}

	/**
	 * Returns a shallow copy made by Object.clone: primitives are copied and the String fields are
	 * shared, which is fine because Strings are immutable. AddMsg implements Cloneable, so the
	 * catch is not reached and the result is not null.
	 */
	public AddMsg cloneAddMsg() {
		AddMsg iAddMsg = null;
		try {
			iAddMsg = (AddMsg) super.clone();
		} catch(CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return iAddMsg;

	}

}
