/*
 * Holds one key/value setting row for a group, tied to that group by groupUserName, the field
 * GroupInfo.getGroupSettingList matches when loading.
 */
package com.syvitia.im.core.dao.model;

/** entity class 群设置表
 **/
public class GroupSetting {

    /**
     * Row key, returned as is, so null until the row is saved or set.
     */
    private Long id;
    /** 项目key */
    private String itemKey;
    /** 群号 */
    private String groupUserName;
    /** 项目值 */
    private String itemValue;

    public GroupSetting() {
    }

    public GroupSetting(Long id) {
        this.id = id;
    }

    /**
     * Fills all four columns; groupUserName must equal the owning GroupInfo's groupUserName for
     * the row to appear in that group's settings list.
     */
    public GroupSetting(Long id, String itemKey, String groupUserName, String itemValue) {
        this.id = id;
        this.itemKey = itemKey;
        this.groupUserName = groupUserName;
        this.itemValue = itemValue;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** 项目key */
    public String getItemKey() {
        return itemKey;
    }

    /** 项目key */
    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    /** 群号 */
    public String getGroupUserName() {
        return groupUserName;
    }

    /** 群号 */
    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    /** 项目值 */
    public String getItemValue() {
        return itemValue;
    }

    /** 项目值 */
    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

}
