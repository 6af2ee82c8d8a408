/*
 * Plain holder whose constructor takes id, md5, groupId, name, thumbPath and filePath in that
 * order.
 */
package com.syvitia.im.core.dao.model;

/**
 * One image of a sticker pack: MD5, pack id, name and the paths of the image and its
 * thumbnail.
 */
public class StickerItem {

    private Long id;
    /**
     * Stored exactly as given; this class neither computes it nor checks it against the file at
     * filePath.
     */
    private String md5;
    /**
     * Holds the pack's id, and nothing here checks that the pack exists.
     */
    private Long groupId;
    private String name;
    /**
     * thumbPath and filePath are adjacent String parameters. Swapping them in the constructor
     * still compiles and stores each path in the other field.
     */
    private String thumbPath;
    private String filePath;

    public StickerItem() {
    }

    public StickerItem(Long id, String md5, Long groupId, String name, String thumbPath, String filePath) {
        this.id = id;
        this.md5 = md5;
        this.groupId = groupId;
        this.name = name;
        this.thumbPath = thumbPath;
        this.filePath = filePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
