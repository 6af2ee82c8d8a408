/*
 * Plain record for one batch: numeric id, source, size and status fields, many descriptive and URL
 * strings, and an MD5 string list grown through addEmoticonMD5.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class EmoticonBatch {
	public long						iID;
	public int						iSource;		// 0: 系统 1: 用户自己添加
	public int						iPkgSize;
	public long						iStatus;
	public long						iCreateTime;
	public long						iReserve;
	public String					strName;
	public String					pcEmojiIconUrlPrefix;
	public String					strIconUnChosenUrl;
	public String					strDepict;		// slogan
	public String					strIconChosenUrl;
	public String					strCoverPath;
	public String					strDetailDepict;
	public String					strBGUrl;
	public String					strPrice;
	public String					strURL;
	public String					strTimeLimit;
	public String					strAuthorName;
	public String					strPkgVersion;
	public String					strReserve;
	/**
	 * Starts empty; entries keep add order, duplicates are kept, and nothing ties the list length
	 * to iPkgSize.
	 */
	public ArrayList<String>		emoticonMD5List	= new ArrayList<String>();

	public void addEmoticonMD5(String emoticonMD5) {
		emoticonMD5List.add(emoticonMD5);
	}
}
