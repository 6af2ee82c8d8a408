/*
 * Holds one contact row as a bean that can also act on its own database row once it is attached to
 * a ContactDaoSession. __setDaoSession stores the session and takes its friendDao. delete, update
 * and refresh go through that DAO and throw DaoException while it is unset. getFriendSettingList
 * uses the session to load and then cache the settings found for this contact's userName. Numeric
 * getters turn null into 0, String getters return fields as stored, and clone makes a shallow copy
 * that keeps the same session, DAO and cached list.
 */
package com.syvitia.im.core.dao.model;

import com.syvitia.im.core.dao.ContactDaoSession;
import com.syvitia.im.core.dao.FriendDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table FRIEND.
 */
public class Friend implements Cloneable{
	public static final int TYPE_OFFICE = 4;//官方账号
	public static final int TYPE_OFFICE_FUNC = 6;//官方账号
	
	/**
	 * getFriendSettingList queries with this value, so changing it after the list is cached leaves
	 * the old list in place until resetFriendSettingList runs.
	 */
	private String userName;
	/**
	 * These public ints and the long start at 0 and are set directly by callers; no accessor or
	 * constructor here touches them.
	 */
	public long iUpdateTime;
	public int iHeadImgAudit;
	public int iOnline;
	private String pyInitial;

	/**
	 * 展示的时候，首字母的顺序
	 */
	public String sortLetters; // 显示数据拼音的首字母
	public String allLetters; // 全拼
	public int position; // 排序位置
	public boolean isShowFirstLetter; // 是否显示字母

	public String firstLetter;
	/**
	 * Starts at the char code of '#', which is 35, rather than 0, so an entry whose letter was
	 * never set still sorts by that value.
	 */
	public int firstLetterInt = '#';
	public boolean isSpecial;
	/**
	 * 服务器备注
	 */
	private String remark;
	public boolean isSelect;

	/**
	 * transient only keeps these out of Java serialization; both start null and are set together
	 * by __setDaoSession.
	 */
	private transient ContactDaoSession daoSession;
	private transient FriendDao myDao;
	/**
	 * get_id reports 0 for a null value, so an unsaved entity and one whose id is 0 look the same
	 * through the getter.
	 */
	private Long _id;
	private String nickName;
	private String quanPin;
	private Integer sex;
	private Long bitMask;
	private Long bitVal;
	private String rmPyInitial;
	private String rmPyquanPin;
	private Integer friendSource;
	private String pcCountry;
	private String pcProvince;
	private String pcCity;
	private String pcSignature;
	private String pcHeadImgMd5;
	private String pcSmallImgUrl;
	private Integer contactType;
	private String pcCoverImgMD5;
	private Integer verifyFlag;
	private Integer birthYear;
	private Integer birthMonth;
	private Integer birthDay;
	private String linkId;
	private Long fBUserID;
	private String pcMobile;
	private Integer orderByLetterEN;
	private Integer orderByLetterRU;
	private Integer orderByLetterCN;
	private Long addTime;
	private String pcVKUid;

	/**
	 * Null means the list has not been loaded; getFriendSettingList fills it lazily and
	 * resetFriendSettingList clears it.
	 */
	private List<FriendSetting> friendSettingList;

	public Friend() {
	}

	public Friend(String userName) {
		this.userName = userName;
	}

	/**
	 * The argument order differs from the field declaration order: userName comes before _id, and
	 * remark sits between bitVal and rmPyInitial, so positional callers must follow this
	 * signature. The daoSession is left unset, so the new object stays detached until
	 * __setDaoSession runs.
	 */
	public Friend(String userName, Long _id, String nickName, String pyInitial, String quanPin, Integer sex, Long bitMask, Long bitVal, String remark, String rmPyInitial, String rmPyquanPin, Integer friendSource, String pcCountry, String pcProvince, String pcCity, String pcSignature, String pcHeadImgMd5, String pcSmallImgUrl, Integer contactType, String pcCoverImgMD5, Integer verifyFlag, Integer birthYear, Integer birthMonth, Integer birthDay, String linkId, Long fBUserID, String pcMobile, Integer orderByLetterEN, Integer orderByLetterRU, Integer orderByLetterCN, Long addTime, String pcVKUid) {
		this.userName = userName;
		this._id = _id;
		this.nickName = nickName;
		this.pyInitial = pyInitial;
		this.quanPin = quanPin;
		this.sex = sex;
		this.bitMask = bitMask;
		this.bitVal = bitVal;
		this.remark = remark;
		this.rmPyInitial = rmPyInitial;
		this.rmPyquanPin = rmPyquanPin;
		this.friendSource = friendSource;
		this.pcCountry = pcCountry;
		this.pcProvince = pcProvince;
		this.pcCity = pcCity;
		this.pcSignature = pcSignature;
		this.pcHeadImgMd5 = pcHeadImgMd5;
		this.pcSmallImgUrl = pcSmallImgUrl;
		this.contactType = contactType;
		this.pcCoverImgMD5 = pcCoverImgMD5;
		this.verifyFlag = verifyFlag;
		this.birthYear = birthYear;
		this.birthMonth = birthMonth;
		this.birthDay = birthDay;
		this.linkId = linkId;
		this.fBUserID = fBUserID;
		this.pcMobile = pcMobile;
		this.orderByLetterEN = orderByLetterEN;
		this.orderByLetterRU = orderByLetterRU;
		this.orderByLetterCN = orderByLetterCN;
		this.addTime = addTime;
		this.pcVKUid = pcVKUid;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(ContactDaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session also clears myDao, so after detaching, delete, update and refresh throw
		// instead of using the previous DAO.
		myDao = daoSession != null ? daoSession.friendDao : null;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long get_id() {
		// 0l is a long literal, so a null _id becomes a boxed 0L.
		return _id == null ? 0l : _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPyInitial() {
		return pyInitial;
	}

	public void setPyInitial(String pyInitial) {
		this.pyInitial = pyInitial;
	}

	public String getQuanPin() {
		return quanPin;
	}

	public void setQuanPin(String quanPin) {
		this.quanPin = quanPin;
	}

	public Integer getSex() {
		return sex == null ? 0 : sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Long getBitMask() {
		// The Long field and the int literal promote to long, so a null bitMask yields 0L;
		// getBitVal follows the same rule.
		return bitMask == null ? 0 : bitMask;
	}

	public void setBitMask(Long bitMask) {
		this.bitMask = bitMask;
	}

	public Long getBitVal() {
		return bitVal == null ? 0 : bitVal;
	}

	public void setBitVal(Long bitVal) {
		this.bitVal = bitVal;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRmPyInitial() {
		return rmPyInitial;
	}

	public void setRmPyInitial(String rmPyInitial) {
		this.rmPyInitial = rmPyInitial;
	}

	public String getRmPyquanPin() {
		return rmPyquanPin;
	}

	public void setRmPyquanPin(String rmPyquanPin) {
		this.rmPyquanPin = rmPyquanPin;
	}

	public Integer getFriendSource() {
		return friendSource == null ? 0 : friendSource;
	}

	public void setFriendSource(Integer friendSource) {
		this.friendSource = friendSource;
	}

	public String getPcCountry() {
		return pcCountry;
	}

	public void setPcCountry(String pcCountry) {
		this.pcCountry = pcCountry;
	}

	public String getPcProvince() {
		return pcProvince;
	}

	public void setPcProvince(String pcProvince) {
		this.pcProvince = pcProvince;
	}

	public String getPcCity() {
		return pcCity;
	}

	public void setPcCity(String pcCity) {
		this.pcCity = pcCity;
	}

	public String getPcSignature() {
		return pcSignature;
	}

	public void setPcSignature(String pcSignature) {
		this.pcSignature = pcSignature;
	}

	public String getPcHeadImgMd5() {
		return pcHeadImgMd5;
	}

	public void setPcHeadImgMd5(String pcHeadImgMd5) {
		this.pcHeadImgMd5 = pcHeadImgMd5;
	}

	public String getPcSmallImgUrl() {
		return pcSmallImgUrl;
	}

	public void setPcSmallImgUrl(String pcSmallImgUrl) {
		this.pcSmallImgUrl = pcSmallImgUrl;
	}

	public Integer getContactType() {
		return contactType == null ? 0 : contactType;
	}

	public void setContactType(Integer contactType) {
		this.contactType = contactType;
	}

	public String getPcCoverImgMD5() {
		return pcCoverImgMD5;
	}

	public void setPcCoverImgMD5(String pcCoverImgMD5) {
		this.pcCoverImgMD5 = pcCoverImgMD5;
	}

	public Integer getVerifyFlag() {
		return verifyFlag == null ? 0 : verifyFlag;
	}

	public void setVerifyFlag(Integer verifyFlag) {
		this.verifyFlag = verifyFlag;
	}

	public Integer getBirthYear() {
		return birthYear == null ? 0 : birthYear;
	}

	public void setBirthYear(Integer birthYear) {
		this.birthYear = birthYear;
	}

	public Integer getBirthMonth() {
		return birthMonth == null ? 0 : birthMonth;
	}

	public void setBirthMonth(Integer birthMonth) {
		this.birthMonth = birthMonth;
	}

	public Integer getBirthDay() {
		return birthDay == null ? 0 : birthDay;
	}

	public void setBirthDay(Integer birthDay) {
		this.birthDay = birthDay;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public Long getFBUserID() {
		return fBUserID == null ? 0l : fBUserID;
	}

	public void setFBUserID(Long fBUserID) {
		this.fBUserID = fBUserID;
	}

	public String getPcMobile() {
		return pcMobile;
	}

	public void setPcMobile(String pcMobile) {
		this.pcMobile = pcMobile;
	}

	public Integer getOrderByLetterEN() {
		return orderByLetterEN == null ? 0 : orderByLetterEN;
	}

	public void setOrderByLetterEN(Integer orderByLetterEN) {
		this.orderByLetterEN = orderByLetterEN;
	}

	public Integer getOrderByLetterRU() {
		return orderByLetterRU == null ? 0 : orderByLetterRU;
	}

	public void setOrderByLetterRU(Integer orderByLetterRU) {
		this.orderByLetterRU = orderByLetterRU;
	}

	public Integer getOrderByLetterCN() {
		return orderByLetterCN == null ? 0 : orderByLetterCN;
	}

	public void setOrderByLetterCN(Integer orderByLetterCN) {
		this.orderByLetterCN = orderByLetterCN;
	}

	public Long getAddTime() {
		return addTime == null ? 0 : addTime;
	}

	public void setAddTime(Long addTime) {
		this.addTime = addTime;
	}

	public String getPcVKUid() {
		return pcVKUid;
	}

	public void setPcVKUid(String pcVKUid) {
		this.pcVKUid = pcVKUid;
	}

	/**
	 * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity.
	 */
	public List<FriendSetting> getFriendSettingList() {
		// This is the fast path with no lock once the list is loaded. An empty list counts as
		// loaded and is not queried again.
		if (friendSettingList == null) {
			if (daoSession == null) {
				// The detached check runs only when nothing is cached, so a list loaded earlier is
				// still returned after the session is cleared.
				throw new DaoException("Entity is detached from DAO context");
			}
			// The query runs outside the lock, so two threads that reach this point together may
			// both query.
			List<FriendSetting> friendSettingListNew = daoSession.friendSettingDao.findByFriendName(userName);
			synchronized (this) {
				// The value is checked again under the lock, so only the first stored result is
				// kept. A later thread drops its own query result and gets that same list.
				if (friendSettingList == null) {
					friendSettingList = friendSettingListNew;
				}
			}
		}
		// This returns the cached instance, so every caller, and any clone made after loading,
		// shares one list object until a reset.
		return friendSettingList;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a fresh result.
	 */
	public synchronized void resetFriendSettingList() {
		// Synchronized on this, the same lock that guards storing the list, so a reset never lands
		// in the middle of that store.
		friendSettingList = null;
	}

	/**
	 * Deletes this entity through its DAO.
	 * 
	 * Entity must attached to an entity context.
	 */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Updates this entity through its DAO.
	 * 
	 * Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/**
	 * Refreshes this entity through its DAO.
	 * 
	 * Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	@Override
	public Friend clone() {
		// Object.clone copies every field by reference, so Strings, boxed values, daoSession,
		// myDao and friendSettingList are shared with the original, and edits to the cached list
		// show in both.
		Friend user = null;
		try {
			user = (Friend) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return user;
	}
}
