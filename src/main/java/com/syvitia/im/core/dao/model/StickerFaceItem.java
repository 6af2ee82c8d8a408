/*
 * Plain holder for a row id, a face id, an item string, a config string and an isLock flag, each
 * with a getter and setter. getFaceId and getIsLock return 0 in place of an unset value.
 */
package com.syvitia.im.core.dao.model;

public class StickerFaceItem {

    private Long id;

    private Long faceId;

    private String faceItem;

    private String config;

    private Integer isLock;

    public StickerFaceItem() {
    }

    public StickerFaceItem(Long id) {
        this.id = id;
    }

    public StickerFaceItem(Long id, Long faceId, String faceItem, String config, Integer isLock) {
        this.id = id;
        this.faceId = faceId;
        this.faceItem = faceItem;
        this.config = config;
        this.isLock = isLock;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * An unset faceId reads as 0, unlike getId, which returns null.
     */
    public Long getFaceId() {
        return null != faceId ? faceId : 0l;
    }

    public void setFaceId(Long faceId) {
        this.faceId = faceId;
    }

    public String getFaceItem() {
        return faceItem;
    }

    public void setFaceItem(String faceItem) {
        this.faceItem = faceItem;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * isLock is an Integer, not a Boolean; an unset value reads as 0.
     */
    public Integer getIsLock() {
        return null != isLock ? isLock : 0;
    }

    public void setIsLock(Integer isLock) {
        this.isLock = isLock;
    }
}
