/*
 * Holds the ten values that StickerRecentDao stores per row, with a getter and setter for each.
 * getEmojiType, getEmojiResId, getIsGif and getStickerId return 0 or false in place of an unset
 * value. getId and the string getters return null instead. Because StickerRecentDao.bindValues
 * reads through these getters, an unset numeric field is written to the database as 0 rather than
 * NULL.
 */
package com.syvitia.im.core.dao.model;

/**
 表情表
 */

public class StickerRecent {

    private Long id; // 表情表id
    private Integer   emojiType;// 表情类型
    private String emojiName;// 表情名
    private Integer   emojiResId;// 表情资源id
    private String emojiPath;// 表情路径
    private String emojiThumbPath;// 表情缩略图路径
    private String emojiUrl;// 表情图片Url
    private String emojiMd5;// 表情图片Md5
    private Boolean isGif;// 是否gif表情
    private Long stickerId;// 表情包id

    public StickerRecent() {
    }

    public StickerRecent(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches cursor columns 0 to 9, which is the order
     * StickerRecentDao.readEntity passes them in.
     */
    public StickerRecent(Long id, Integer emojiType, String emojiName, Integer emojiResId, String emojiPath, String emojiThumbPath, String emojiUrl, String emojiMd5, Boolean isGif, Long stickerId) {
        this.id = id;
        this.emojiType = emojiType;
        this.emojiName = emojiName;
        this.emojiResId = emojiResId;
        this.emojiPath = emojiPath;
        this.emojiThumbPath = emojiThumbPath;
        this.emojiUrl = emojiUrl;
        this.emojiMd5 = emojiMd5;
        this.isGif = isGif;
        this.stickerId = stickerId;
    }

    /**
     * No default here: a null id tells StickerRecentDao to leave _id unbound so SQLite assigns one
     * on insert.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * An unset type reads as 0, and StickerRecentDao stores it that way.
     */
    public Integer getEmojiType() {
        return null != emojiType ? emojiType : 0;
    }

    public void setEmojiType(Integer emojiType) {
        this.emojiType = emojiType;
    }

    public String getEmojiName() {
        return emojiName;
    }

    public void setEmojiName(String emojiName) {
        this.emojiName = emojiName;
    }

    /**
     * An unset resource id reads as 0.
     */
    public Integer getEmojiResId() {
        return null != emojiResId ? emojiResId : 0;
    }

    public void setEmojiResId(Integer emojiResId) {
        this.emojiResId = emojiResId;
    }

    public String getEmojiPath() {
        return emojiPath;
    }

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }

    public String getEmojiThumbPath() {
        return emojiThumbPath;
    }

    public void setEmojiThumbPath(String emojiThumbPath) {
        this.emojiThumbPath = emojiThumbPath;
    }

    public String getEmojiUrl() {
        return emojiUrl;
    }

    public void setEmojiUrl(String emojiUrl) {
        this.emojiUrl = emojiUrl;
    }

    public String getEmojiMd5() {
        return emojiMd5;
    }

    public void setEmojiMd5(String emojiMd5) {
        this.emojiMd5 = emojiMd5;
    }

    /**
     * An unset flag reads as false, which StickerRecentDao stores as 0.
     */
    public Boolean getIsGif() {
        return null != isGif ? isGif : false;
    }

    public void setIsGif(Boolean isGif) {
        this.isGif = isGif;
    }

    /**
     * An unset stickerId reads as 0, and StickerRecentDao stores it that way.
     */
    public Long getStickerId() {
        return null != stickerId ? stickerId : 0l;
    }

    public void setStickerId(Long stickerId) {
        this.stickerId = stickerId;
    }

}
