/*
 * Holds a Long id and a String path, both null until set by the constructor or setters.
 */
package com.syvitia.im.core.dao.model;

/**
 * A picture saved for use as the face of made stickers.
 */
public class StickerAvatar {

    private Long id;
    /**
     * Only the path is kept here; the picture's bytes are not stored in this object.
     */
    private String avatarPath;

    public StickerAvatar() {
    }

    public StickerAvatar(Long id, String avatarPath) {
        this.id = id;
        this.avatarPath = avatarPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
