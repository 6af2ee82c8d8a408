/*
 * Holds one account's profile fields as a greenDAO-style active entity. Getters for numeric fields
 * return 0 in place of null, while String getters pass null through. A session attached through
 * __setDaoSession links the entity to its DAOs. Once attached, getAccountHelpInfo lazily loads the
 * related help record by userName and caches it with the key it used, and getAccountSettingList
 * queries and caches the settings for that userName until reset. delete, update and refresh
 * forward to the attached DAO, and like the relation getters they throw DaoException while no
 * session is attached.
 */
package com.syvitia.im.core.dao.model;

import com.syvitia.im.core.dao.AccountDaoSession;
import com.syvitia.im.core.dao.AccountInfoDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class AccountInfo {

	/**
	 * Shared key for both relations: help info is loaded by it, settings are queried by it, and
	 * setAccountHelpInfo overwrites it.
	 */
	private String userName;
    private Long _id;
    private String pcLinkId;
    private String nickName;
    private String bindMobile;
    private Long status;
    private Long bitFlag;
    private Integer sex;
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDay;
    private Long age;
    private String pcSignature;
    private String pcLanguage;
    private String pcCountry;
    private String pcProvince;
    private String pcCity;
    private String pcHeadImgMD5;
    private String pcSmallHeadImgUrl;
    private String pcBigHeadImgUrl;
    private String pcOrgHeadImgUrl;
    private String pcCoverImgMD5;
    private String pcBigCoverImgUrl;
    private String pcOrgCoverImgUrl;
    private String pcVoiceUrl;
    private Long switchStatus;
    private String pcVKUid;
    private Long fBUserID;
    private String bindEmail;
    private Integer regType;
    private Long monitorFlag0;
    private Long monitorFlag1;
    private Long monitorFlag2;
    private Long monitorFlag3;
    private String pyInitial;
    private String quanPin;
    private Long lastModifyTime;

    /** Used to resolve relations */
    private transient AccountDaoSession daoSession;

    /** Used for active entity operations. */
    private transient AccountInfoDao myDao;

    /**
     * Cached help record, paired with the userName object it was loaded for; a null resolved key
     * means nothing has been resolved yet.
     */
    private AccountHelpInfo accountHelpInfo;
    private String accountHelpInfo__resolvedKey;

    /**
     * Cached settings; null means not loaded, and any non-null result stays cached until
     * resetAccountSettingList.
     */
    private List<AccountSetting> accountSettingList;

    /**
     * Leaves every field null, so numeric getters report 0 and the entity is detached until
     * __setDaoSession is called.
     */
    public AccountInfo() {
    }

    public AccountInfo(String userName) {
        this.userName = userName;
    }

    /**
     * Arguments follow the field declaration order, and any of them may be null; numeric nulls
     * read back as 0 through the getters.
     */
    public AccountInfo(String userName, Long _id, String pcLinkId, String nickName, String bindMobile, Long status, Long bitFlag, Integer sex, Integer birthYear, Integer birthMonth, Integer birthDay, Long age, String pcSignature, String pcLanguage, String pcCountry, String pcProvince, String pcCity, String pcHeadImgMD5, String pcSmallHeadImgUrl, String pcBigHeadImgUrl, String pcOrgHeadImgUrl, String pcCoverImgMD5, String pcBigCoverImgUrl, String pcOrgCoverImgUrl, String pcVoiceUrl, Long switchStatus, String pcVKUid, Long fBUserID, String bindEmail, Integer regType, Long monitorFlag0, Long monitorFlag1, Long monitorFlag2, Long monitorFlag3, String pyInitial, String quanPin, Long lastModifyTime) {
        this.userName = userName;
        this._id = _id;
        this.pcLinkId = pcLinkId;
        this.nickName = nickName;
        this.bindMobile = bindMobile;
        this.status = status;
        this.bitFlag = bitFlag;
        this.sex = sex;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.age = age;
        this.pcSignature = pcSignature;
        this.pcLanguage = pcLanguage;
        this.pcCountry = pcCountry;
        this.pcProvince = pcProvince;
        this.pcCity = pcCity;
        this.pcHeadImgMD5 = pcHeadImgMD5;
        this.pcSmallHeadImgUrl = pcSmallHeadImgUrl;
        this.pcBigHeadImgUrl = pcBigHeadImgUrl;
        this.pcOrgHeadImgUrl = pcOrgHeadImgUrl;
        this.pcCoverImgMD5 = pcCoverImgMD5;
        this.pcBigCoverImgUrl = pcBigCoverImgUrl;
        this.pcOrgCoverImgUrl = pcOrgCoverImgUrl;
        this.pcVoiceUrl = pcVoiceUrl;
        this.switchStatus = switchStatus;
        this.pcVKUid = pcVKUid;
        this.fBUserID = fBUserID;
        this.bindEmail = bindEmail;
        this.regType = regType;
        this.monitorFlag0 = monitorFlag0;
        this.monitorFlag1 = monitorFlag1;
        this.monitorFlag2 = monitorFlag2;
        this.monitorFlag3 = monitorFlag3;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Caches the session's accountInfoDao in myDao. Passing null detaches the entity, after which
     * the relation getters and delete, update and refresh throw DaoException.
     */
    public void __setDaoSession(AccountDaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.accountInfoDao : null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The ternary mixes int 0 with Long, so the value is unboxed to long and reboxed, and the
     * result is never null. A stored null and an explicit 0 therefore look the same through this
     * getter, although the setter still stores null.
     */
    public Long get_id() {
		return _id == null ? 0 : _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public String getPcLinkId() {
        return pcLinkId;
    }

    public void setPcLinkId(String pcLinkId) {
        this.pcLinkId = pcLinkId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    /**
     * Same null-to-0 rule as get_id; every Long and Integer getter below follows it.
     */
    public Long getStatus() {
		return status == null ? 0 : status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Long getBitFlag() {
		return bitFlag == null ? 0 : bitFlag;
	}

	public void setBitFlag(Long bitFlag) {
		this.bitFlag = bitFlag;
	}

	public Integer getSex() {
		return sex == null ? 0 : sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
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

	public Long getAge() {
		return age == null ? 0 : age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public String getPcSignature() {
        return pcSignature;
    }

    public void setPcSignature(String pcSignature) {
        this.pcSignature = pcSignature;
    }

    public String getPcLanguage() {
        return pcLanguage;
    }

    public void setPcLanguage(String pcLanguage) {
        this.pcLanguage = pcLanguage;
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

    public String getPcHeadImgMD5() {
        return pcHeadImgMD5;
    }

    public void setPcHeadImgMD5(String pcHeadImgMD5) {
        this.pcHeadImgMD5 = pcHeadImgMD5;
    }

    public String getPcSmallHeadImgUrl() {
        return pcSmallHeadImgUrl;
    }

    public void setPcSmallHeadImgUrl(String pcSmallHeadImgUrl) {
        this.pcSmallHeadImgUrl = pcSmallHeadImgUrl;
    }

    public String getPcBigHeadImgUrl() {
        return pcBigHeadImgUrl;
    }

    public void setPcBigHeadImgUrl(String pcBigHeadImgUrl) {
        this.pcBigHeadImgUrl = pcBigHeadImgUrl;
    }

    public String getPcOrgHeadImgUrl() {
        return pcOrgHeadImgUrl;
    }

    public void setPcOrgHeadImgUrl(String pcOrgHeadImgUrl) {
        this.pcOrgHeadImgUrl = pcOrgHeadImgUrl;
    }

    public String getPcCoverImgMD5() {
        return pcCoverImgMD5;
    }

    public void setPcCoverImgMD5(String pcCoverImgMD5) {
        this.pcCoverImgMD5 = pcCoverImgMD5;
    }

    public String getPcBigCoverImgUrl() {
        return pcBigCoverImgUrl;
    }

    public void setPcBigCoverImgUrl(String pcBigCoverImgUrl) {
        this.pcBigCoverImgUrl = pcBigCoverImgUrl;
    }

    public String getPcOrgCoverImgUrl() {
        return pcOrgCoverImgUrl;
    }

    public void setPcOrgCoverImgUrl(String pcOrgCoverImgUrl) {
        this.pcOrgCoverImgUrl = pcOrgCoverImgUrl;
    }

    public String getPcVoiceUrl() {
        return pcVoiceUrl;
    }

    public void setPcVoiceUrl(String pcVoiceUrl) {
        this.pcVoiceUrl = pcVoiceUrl;
    }

    public Long getSwitchStatus() {
		return switchStatus == null ? 0 : switchStatus;
	}

	public void setSwitchStatus(Long switchStatus) {
		this.switchStatus = switchStatus;
	}

	public String getPcVKUid() {
        return pcVKUid;
    }

    public void setPcVKUid(String pcVKUid) {
        this.pcVKUid = pcVKUid;
    }

    public Long getFBUserID() {
		return fBUserID == null ? 0 : fBUserID;
	}

	public void setFBUserID(Long fBUserID) {
		this.fBUserID = fBUserID;
	}

	public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public Integer getRegType() {
		return regType == null ? 0 : regType;
	}

	public void setRegType(Integer regType) {
		this.regType = regType;
	}

	public Long getMonitorFlag0() {
		return monitorFlag0 == null ? 0 : monitorFlag0;
	}

	public void setMonitorFlag0(Long monitorFlag0) {
		this.monitorFlag0 = monitorFlag0;
	}

	public Long getMonitorFlag1() {
		return monitorFlag1 == null ? 0 : monitorFlag1;
	}

	public void setMonitorFlag1(Long monitorFlag1) {
		this.monitorFlag1 = monitorFlag1;
	}

	public Long getMonitorFlag2() {
		return monitorFlag2 == null ? 0 : monitorFlag2;
	}

	public void setMonitorFlag2(Long monitorFlag2) {
		this.monitorFlag2 = monitorFlag2;
	}

	public Long getMonitorFlag3() {
		return monitorFlag3 == null ? 0 : monitorFlag3;
	}

	public void setMonitorFlag3(Long monitorFlag3) {
		this.monitorFlag3 = monitorFlag3;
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

    public Long getLastModifyTime() {
		return lastModifyTime == null ? 0 : lastModifyTime;
	}

	public void setLastModifyTime(Long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	/** To-one relationship, resolved on first access. */
    public AccountHelpInfo getAccountHelpInfo() {
        String __key = this.userName;
        // Reloads when no key has been resolved yet or userName is not the key object recorded at
        // the last load.
        if (accountHelpInfo__resolvedKey == null || accountHelpInfo__resolvedKey != __key) {
            // Only a load needs the session; a cached value is returned even while detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // If no row matches, the result is null but the key is still recorded, so the getter
            // returns null without querying again until userName changes.
            AccountHelpInfo accountHelpInfoNew = (AccountHelpInfo) daoSession.accountHelpInfoDao.load(__key);
            // The load runs outside the lock, and only the paired assignments are synchronized, so
            // the value and its key are published together.
            synchronized (this) {
                accountHelpInfo = accountHelpInfoNew;
            	accountHelpInfo__resolvedKey = __key;
            }
        }
        return accountHelpInfo;
    }

    /**
     * Also sets userName to the record's userName, or to null when the record is null. The new
     * userName is marked as resolved, so the getter returns this record without loading. Because
     * userName is shared, the next settings load queries with this new name.
     */
    public void setAccountHelpInfo(AccountHelpInfo accountHelpInfo) {
        synchronized (this) {
            this.accountHelpInfo = accountHelpInfo;
            userName = accountHelpInfo == null ? null : accountHelpInfo.getUserName();
            accountHelpInfo__resolvedKey = userName;
        }
    }

    /**
     * With the key cleared, the next getAccountHelpInfo call loads again and needs an attached
     * session.
     */
    public synchronized void resetAccountHelpInfo() {
        accountHelpInfo = null;
        accountHelpInfo__resolvedKey = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<AccountSetting> getAccountSettingList() {
        // The query runs outside the lock, and the second null check inside keeps a list installed
        // meanwhile by another thread instead of overwriting it.
        if (accountSettingList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Uses the userName current at load time. Changing userName later does not reload the
            // cached list; only resetAccountSettingList clears it.
            List<AccountSetting> accountSettingListNew = daoSession.accountSettingDao.queryByUserName(userName);
            synchronized (this) {
                if(accountSettingList == null) {
                    accountSettingList = accountSettingListNew;
                }
            }
        }
        return accountSettingList;
    }

    public synchronized void resetAccountSettingList() {
        accountSettingList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is null both when no session was ever attached and when null was passed to
        // __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
