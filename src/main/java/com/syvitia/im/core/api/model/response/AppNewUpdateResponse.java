/*
 * Carries the upgrade reply (ID 10600106): download links, title and text, newest version, force
 * flag, start pages, a byte buffer and score switches.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.StartPage;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;

import java.util.HashMap;

/**
 * 软件升级
 */
public class AppNewUpdateResponse extends JniResponse {
	/**
	 * 升级地址
	 */
	public String Url;
	public String BakUrl;
	/**
	 * 升级标题
	 */
	public StringBuff UpdateTitle;
	/**
	 * 升级内容
	 */
	public StringBuff UpdateContent;
	/**
	 * 最新版本号
	 */
	public long NewVersion;
	/**
	 * 强制升级标志
	 */
	public int ForceUpdateFlag;

	/**
	 * Each count travels beside its collection, and nothing here checks it against the
	 * collection's length.
	 */
	public long StartPageCount;
	public StartPage[] StartPageList;

	public ByteBuff Activity1;

	/** 评分功能总开关 */
	public long GradeFlag;
	public long ScoreSwitchCount;
	public HashMap<String, Integer> ScoreSwitchList;
}
