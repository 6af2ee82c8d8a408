/*
 * Encapsulates one notice in private fields reachable only through paired getters and setters,
 * each setter storing its argument unchanged with no validation. Unlike the other holders here,
 * field names carry a type prefix that the accessor names drop, so getRoomID reads strRoomID and
 * getBeTop reads iBeTop.
 */
package com.syvitia.android.im.msg;

public class ChatRoomNotice {

		/**
		 * The id is an int, while the sequence, flag and both timestamps are long.
		 */
		private int iNoticeId;
		private String strRoomID;
		/**
		 * Stored as an int rather than a boolean, so any value the setter receives is kept as is.
		 */
		private int iBeTop;
		private long iCreateTime;
		private long iUpdateTime;
		/**
		 * Kept as a long; the setter accepts any value, including zero or a negative one.
		 */
		private long iSequence;
		private long iFlag;
		private String strCreator;
		private String strNickName;
		private String strTitle;
		private String strContent;
		private String strNoticeImgID;
		private String strOriImgUrl;
		private String strBigImgUrl;
		
		/**
		 * Accessors do no copying or null checks; a null passed to a String setter comes back from
		 * its getter.
		 */
		public int getNoticeId() {
			return iNoticeId;
		}
		public void setNoticeId(int iNoticeId) {
			this.iNoticeId = iNoticeId;
		}
		public String getRoomID() {
			return strRoomID;
		}
		public void setRoomID(String strRoomID) {
			this.strRoomID = strRoomID;
		}
		public int getBeTop() {
			return iBeTop;
		}
		public void setBeTop(int iBeTop) {
			this.iBeTop = iBeTop;
		}
		public long getCreateTime() {
			return iCreateTime;
		}
		public void setCreateTime(long iCreateTime) {
			this.iCreateTime = iCreateTime;
		}
		public long getUpdateTime() {
			return iUpdateTime;
		}
		public void setUpdateTime(long iUpdateTime) {
			this.iUpdateTime = iUpdateTime;
		}
		public long getSequence() {
			return iSequence;
		}
		public void setSequence(long iSequence) {
			this.iSequence = iSequence;
		}
		public long getFlag() {
			return iFlag;
		}
		public void setFlag(long iFlag) {
			this.iFlag = iFlag;
		}
		public String getCreator() {
			return strCreator;
		}
		public void setCreator(String strCreator) {
			this.strCreator = strCreator;
		}
		public String getNickName() {
			return strNickName;
		}
		public void setNickName(String strNickName) {
			this.strNickName = strNickName;
		}
		public String getTitle() {
			return strTitle;
		}
		public void setTitle(String strTitle) {
			this.strTitle = strTitle;
		}
		public String getContent() {
			return strContent;
		}
		public void setContent(String strContent) {
			this.strContent = strContent;
		}
		public String getNoticeImgID() {
			return strNoticeImgID;
		}
		public void setNoticeImgID(String strNoticeImgID) {
			this.strNoticeImgID = strNoticeImgID;
		}
		public String getOriImgUrl() {
			return strOriImgUrl;
		}
		public void setOriImgUrl(String strOriImgUrl) {
			this.strOriImgUrl = strOriImgUrl;
		}
		public String getBigImgUrl() {
			return strBigImgUrl;
		}
		public void setBigImgUrl(String strBigImgUrl) {
			this.strBigImgUrl = strBigImgUrl;
		}		
	}
