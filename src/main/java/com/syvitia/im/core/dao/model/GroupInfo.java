/*
 * Holds one group record as a greenDAO entity: a plain bean of group columns plus an attached
 * session that lets the object delete, update or refresh itself and load its settings.
 * __setDaoSession fills both daoSession and myDao together, and until it is called with a session
 * the active operations and the first settings lookup throw DaoException. Settings are fetched
 * lazily by groupUserName and kept in groupSettingList until resetGroupSettingList clears it.
 * Every numeric getter turns a null column into 0, while String getters return null unchanged.
 */
package com.syvitia.im.core.dao.model;

import com.syvitia.im.core.dao.ContactDaoSession;
import com.syvitia.im.core.dao.GroupInfoDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/** entity class 群信息表
 **/
public class GroupInfo {

    private Long _id;
    /** 群号 */
    private String groupUserName;
    /** 群id */
    private Long groupId;
    /** 群类型 */
    private Integer groupType;
    private String groupNickName;
    private String tPYInitial;
    /** 群名称(全拼) */
    private String quanPin;
    /** 群topic */
    private String topic;
    /**
     * Both bit columns are stored exactly as set; their getters report a null value as 0.
     */
    private Long bitMask;
    private Long bitVal;

    private Long contactType;
    /** 群地址 */
    private String pcAddress;
    /** 当前群成员数量 */
    private Long roomMemberCount;
    /** 群的所有人 */
    private String pcChatRoomOwner;
    /** 这个群的最大成员数量 */
    private Long maxMemberCount;
    /** 加入时间 */
    private Long joinTime;
    private Long memberMaxSeq;
    private Integer status;

    /** Used to resolve relations */
    private transient ContactDaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupInfoDao myDao;

    /**
     * Lazily filled settings cache; null means not yet loaded or just reset, and the next
     * getGroupSettingList call queries again.
     */
    private List<GroupSetting> groupSettingList;

    public GroupInfo() {
    }

    /**
     * Sets only the group number; every other column stays null, so the numeric getters read 0
     * until set.
     */
    public GroupInfo(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    /**
     * Fills every persisted column but attaches no session and loads no settings, so
     * __setDaoSession is still required before delete, update, refresh or getGroupSettingList.
     */
    public GroupInfo(Long _id, String groupUserName, Long groupId, Integer groupType, String groupNickName, String tPYInitial, String quanPin, String topic, Long bitMask, Long bitVal, Long contactType, String pcAddress, Long roomMemberCount, String pcChatRoomOwner, Long maxMemberCount, Long joinTime, Long memberMaxSeq, Integer status) {
        this._id = _id;
        this.groupUserName = groupUserName;
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupNickName = groupNickName;
        this.tPYInitial = tPYInitial;
        this.quanPin = quanPin;
        this.topic = topic;
        this.bitMask = bitMask;
        this.bitVal = bitVal;
        this.contactType = contactType;
        this.pcAddress = pcAddress;
        this.roomMemberCount = roomMemberCount;
        this.pcChatRoomOwner = pcChatRoomOwner;
        this.maxMemberCount = maxMemberCount;
        this.joinTime = joinTime;
        this.memberMaxSeq = memberMaxSeq;
        this.status = status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(ContactDaoSession daoSession) {
        this.daoSession = daoSession;
        // Both references change together; passing null detaches the entity, after which delete,
        // update, refresh and an uncached settings lookup throw.
        myDao = daoSession != null ? daoSession.groupInfoDao : null;
    }

    public Long get_id() {
        // Null maps to 0, so a caller cannot tell an unsaved entity from one whose key is 0 by
        // this getter alone.
        return _id == null ? 0 : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /** 群号 */
    public String getGroupUserName() {
        return groupUserName;
    }

    /** 群号 */
    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    /** 群id */
    public Long getGroupId() {
        return groupId == null ? 0 : groupId;
    }

    /** 群id */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /** 群类型 */
    public Integer getGroupType() {
        return groupType == null ? 0 : groupType;
    }

    /** 群类型 */
    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public String getTPYInitial() {
        return tPYInitial;
    }

    public void setTPYInitial(String tPYInitial) {
        this.tPYInitial = tPYInitial;
    }

    /** 群名称(全拼) */
    public String getQuanPin() {
        return quanPin;
    }

    /** 群名称(全拼) */
    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    /** 群topic */
    public String getTopic() {
        return topic;
    }

    /** 群topic */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Long getBitMask() {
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

    public Long getContactType() {
        return contactType == null ? 0 : contactType;
    }

    public void setContactType(Long contactType) {
        this.contactType = contactType;
    }

    /** 群地址 */
    public String getPcAddress() {
        return pcAddress;
    }

    /** 群地址 */
    public void setPcAddress(String pcAddress) {
        this.pcAddress = pcAddress;
    }

    /** 当前群成员数量 */
    public Long getRoomMemberCount() {
        return roomMemberCount == null ? 0 : roomMemberCount;
    }

    /** 当前群成员数量 */
    public void setRoomMemberCount(Long roomMemberCount) {
        this.roomMemberCount = roomMemberCount;
    }

    /** 群的所有人 */
    public String getPcChatRoomOwner() {
        return pcChatRoomOwner;
    }

    /** 群的所有人 */
    public void setPcChatRoomOwner(String pcChatRoomOwner) {
        this.pcChatRoomOwner = pcChatRoomOwner;
    }

    /** 这个群的最大成员数量 */
    public Long getMaxMemberCount() {
        return maxMemberCount == null ? 0 : maxMemberCount;
    }

    /** 这个群的最大成员数量 */
    public void setMaxMemberCount(Long maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    /** 加入时间 */
    public Long getJoinTime() {
        return joinTime == null ? 0 : joinTime;
    }

    /** 加入时间 */
    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }

    public Long getMemberMaxSeq() {
        return memberMaxSeq == null ? 0 : memberMaxSeq;
    }

    public void setMemberMaxSeq(Long memberMaxSeq) {
        this.memberMaxSeq = memberMaxSeq;
    }

    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<GroupSetting> getGroupSettingList() {
        // The fast path reads without locking; once loaded, the same list is returned on every
        // call until reset.
        if (groupSettingList == null) {
            // Only the session is checked here, because the query goes through
            // daoSession.groupSettingDao rather than myDao.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock and uses the current groupUserName; if that name
            // changes after loading, the cached list still holds the old name's rows until reset.
            List<GroupSetting> groupSettingListNew = daoSession.groupSettingDao.queryByGroupUserName(groupUserName);
            // If two threads both queried, the lock and the second null check keep whichever
            // result was stored first and drop the other.
            synchronized (this) {
                if(groupSettingList == null) {
                    groupSettingList = groupSettingListNew;
                }
            }
        }
        return groupSettingList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGroupSettingList() {
        // Synchronized on the same monitor as the store in getGroupSettingList, so a reset cannot
        // fall between that method's check and its set.
        groupSettingList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // myDao comes only from __setDaoSession; delete, update and refresh each forward this
        // object to it after the same attach check.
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
