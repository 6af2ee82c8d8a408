/*
 * Holds one member of a group as a plain entity: stored columns with getters and setters, plus
 * three public view-state fields (isSelect, firstLetterInt, uid) that the full constructor never
 * fills. Every numeric getter except getId maps a null column to 0, and NameComparator sorts
 * members by firstLetterInt alone.
 */
package com.syvitia.im.core.dao.model;

import java.util.Comparator;

/** entity class 群成员信息表
 **/
public class GroupMemberInfo {

    /**
     * These view-state fields are outside the constructor's column list; they keep their defaults
     * (false, 35, 0) until other code assigns them.
     */
    public boolean isSelect;
    /**
     * Every new instance starts at 35, and NameComparator orders on this value, so all members
     * left at the default sort as equals.
     */
    public int firstLetterInt = 35;
    public int uid;

    /**
     * Row key; unlike the other numeric getters, getId returns null as is for an unsaved member.
     */
    private Long id;
    /** 群id */
    private Long roomId;
    /** 群管理者类型 */
    private Integer type;
    /** 群成员username */
    private String userName;
    /** 群成员简写名称 */
    private String nickName;
    /** 群成员标记 */
    private Integer flag;
    /** 图标地址 */
    private String pcSmallImgUrl;
    private Integer modType;
    /** 性别 */
    private Integer sex;
    /** 生日年 */
    private Integer birthYear;
    /** 生日月 */
    private Integer birthMonth;
    /** 生日日 */
    private Integer birthDay;
    /** 城市 */
    private String pcCity;
    private String pyInitial;
    private String quanPin;

    public GroupMemberInfo() {
    }

    /**
     * Sets only the key; all columns stay null, so getters such as getType and getSex read 0.
     */
    public GroupMemberInfo(Long id) {
        this.id = id;
    }

    public GroupMemberInfo(Long id, Long roomId, Integer type, String userName, String nickName, Integer flag, String pcSmallImgUrl, Integer modType, Integer sex, Integer birthYear, Integer birthMonth, Integer birthDay, String pcCity, String pyInitial, String quanPin) {
        this.id = id;
        this.roomId = roomId;
        this.type = type;
        this.userName = userName;
        this.nickName = nickName;
        this.flag = flag;
        this.pcSmallImgUrl = pcSmallImgUrl;
        this.modType = modType;
        this.sex = sex;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.pcCity = pcCity;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** 群id */
    public Long getRoomId() {
        return roomId == null ? 0 : roomId;
    }

    /** 群id */
    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    /** 群管理者类型 */
    public Integer getType() {
        return type == null ? 0 : type;
    }

    /** 群管理者类型 */
    public void setType(Integer type) {
        this.type = type;
    }

    /** 群成员username */
    public String getUserName() {
        return userName;
    }

    /** 群成员username */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 群成员简写名称 */
    public String getNickName() {
        return nickName;
    }

    /** 群成员简写名称 */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getFlag() {
        return flag == null ? 0 : flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /** 图标地址 */
    public String getPcSmallImgUrl() {
        return pcSmallImgUrl;
    }

    /** 图标地址 */
    public void setPcSmallImgUrl(String pcSmallImgUrl) {
        this.pcSmallImgUrl = pcSmallImgUrl;
    }

    public Integer getModType() {
        return modType == null ? 0 : modType;
    }

    public void setModType(Integer modType) {
        this.modType = modType;
    }

    /** 性别 */
    public Integer getSex() {
        return sex == null ? 0 : sex;
    }

    /** 性别 */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /** 生日年 */
    public Integer getBirthYear() {
        return birthYear == null ? 0 : birthYear;
    }

    /** 生日年 */
    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    /** 生日月 */
    public Integer getBirthMonth() {
        return birthMonth == null ? 0 : birthMonth;
    }

    /** 生日月 */
    public void setBirthMonth(Integer birthMonth) {
        this.birthMonth = birthMonth;
    }

    /** 生日日 */
    public Integer getBirthDay() {
        return birthDay == null ? 0 : birthDay;
    }

    /** 生日日 */
    public void setBirthDay(Integer birthDay) {
        this.birthDay = birthDay;
    }

    /** 城市 */
    public String getPcCity() {
        return pcCity;
    }

    /** 城市 */
    public void setPcCity(String pcCity) {
        this.pcCity = pcCity;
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

    /**
     * Orders ascending by firstLetterInt only; names and the other columns play no part, and equal
     * values compare as 0.
     */
    public static class NameComparator implements Comparator<GroupMemberInfo> {

        @Override
        public int compare(GroupMemberInfo lhs, GroupMemberInfo rhs) {
            int first = lhs.firstLetterInt;
            int second = rhs.firstLetterInt;
            // Boxing then compareTo gives the sign of the difference without overflow: 35 against
            // 65 gives a negative result, so the 35 member sorts first; a stable sort such as
            // Collections.sort keeps equal values in input order.
            return new Integer(first).compareTo(new Integer(second));

        }
    }
}
