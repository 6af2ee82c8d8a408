/*
 * Plain holder for five fields: a row id, a face id, two icon strings and a name, with a getter
 * and setter for each. Among the getters, only getFaceId replaces an unset value, returning 0.
 */
package com.syvitia.im.core.dao.model;

public class StickerFace {

    private Long id;

    private Long faceId;

    private String iconChosen;

    private String iconUnChosen;

    private String faceName;

    public StickerFace() {
    }

    public StickerFace(Long id) {
        this.id = id;
    }

    public StickerFace(Long id, Long faceId, String iconChosen, String iconUnChosen, String faceName) {
        this.id = id;
        this.faceId = faceId;
        this.iconChosen = iconChosen;
        this.iconUnChosen = iconUnChosen;
        this.faceName = faceName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * An unset faceId reads as 0 rather than null, so callers can unbox the result directly; getId
     * keeps null, so a new object still reports no id.
     */
    public Long getFaceId() {
        return null != faceId ? faceId : 0l;
    }

    public void setFaceId(Long faceId) {
        this.faceId = faceId;
    }

    public String getIconChosen() {
        return iconChosen;
    }

    public void setIconChosen(String iconChosen) {
        this.iconChosen = iconChosen;
    }

    public String getIconUnChosen() {
        return iconUnChosen;
    }

    public void setIconUnChosen(String iconUnChosen) {
        this.iconUnChosen = iconUnChosen;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
