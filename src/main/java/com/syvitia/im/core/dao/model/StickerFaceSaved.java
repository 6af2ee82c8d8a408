/*
 * Plain holder for an id, a face path, an add flag, an add time and a single-frame path, each with
 * a getter and setter. The id, flag and time getters replace unset values with 0, false and 0,
 * while both path getters return null when unset.
 */
package com.syvitia.im.core.dao.model;

public class StickerFaceSaved {

    private Long _id;
    private String facePath;
    private Boolean isAddToSticker;
    private Long addTime;
    private String singleFramePath;

    public StickerFaceSaved() {
    }

    /**
     * Sets only facePath; the other getters then report id 0, flag false and time 0.
     */
    public StickerFaceSaved(String facePath) {
        this.facePath = facePath;
    }

    public StickerFaceSaved(Long id, String facePath, Boolean isAddToSticker, Long addTime, String singleFramePath) {
        this._id = id;
        this.facePath = facePath;
        this.isAddToSticker = isAddToSticker;
        this.addTime = addTime;
        this.singleFramePath = singleFramePath;
    }

    /**
     * An unset _id reads as 0, so callers cannot tell an object that has no id from one whose id
     * is 0.
     */
    public Long get_id() {
        return null != _id ? _id : 0l;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    /**
     * An unset flag reads as false.
     */
    public Boolean getIsAddToSticker() {
        return null != isAddToSticker ? isAddToSticker : false;
    }

    public void setIsAddToSticker(Boolean isAddToSticker) {
        this.isAddToSticker = isAddToSticker;
    }

    public Long getAddTime() {
        return null != addTime ? addTime : 0l;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getSingleFramePath() {
        return singleFramePath;
    }

    public void setSingleFramePath(String singleFramePath) {
        this.singleFramePath = singleFramePath;
    }

}
