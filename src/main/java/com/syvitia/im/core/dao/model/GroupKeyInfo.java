/*
 * Plain holder for a group's member sync state. Its full constructor takes id, roomId, type,
 * maxMemberSeq, curMemberKey, count, resetFlag and flag in that order. The accessors copy values
 * without checking that they agree with each other.
 */
package com.syvitia.im.core.dao.model;

/**
 * Member sync keys of one group: the last member sequence, the current member key, the member
 * count and flags.
 */
public class GroupKeyInfo {

    private Long id;
    private Long roomId;
    private Integer type;
    /**
     * Nothing here keeps curMemberKey at or below maxMemberSeq, or keeps count in step with
     * either. A caller that updates one of them must update the others itself.
     */
    private Long maxMemberSeq;
    private Long curMemberKey;
    private Long count;
    /**
     * resetFlag is an Integer and flag is a Long, so the two are set and compared using different
     * boxed types.
     */
    private Integer resetFlag;
    private Long flag;

    public GroupKeyInfo() {
    }

    /**
     * Seven of the eight parameters are Long or Integer. A swapped pair such as maxMemberSeq and
     * curMemberKey still compiles and quietly stores the wrong values.
     */
    public GroupKeyInfo(Long id, Long roomId, Integer type, Long maxMemberSeq, Long curMemberKey, Long count, Integer resetFlag, Long flag) {
        this.id = id;
        this.roomId = roomId;
        this.type = type;
        this.maxMemberSeq = maxMemberSeq;
        this.curMemberKey = curMemberKey;
        this.count = count;
        this.resetFlag = resetFlag;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getMaxMemberSeq() {
        return maxMemberSeq;
    }

    public void setMaxMemberSeq(Long maxMemberSeq) {
        this.maxMemberSeq = maxMemberSeq;
    }

    public Long getCurMemberKey() {
        return curMemberKey;
    }

    public void setCurMemberKey(Long curMemberKey) {
        this.curMemberKey = curMemberKey;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Integer getResetFlag() {
        return resetFlag;
    }

    public void setResetFlag(Integer resetFlag) {
        this.resetFlag = resetFlag;
    }

    public Long getFlag() {
        return flag;
    }

    public void setFlag(Long flag) {
        this.flag = flag;
    }
}
