package com.syvitia.android.linkmessenger.ui.stickerfactory.model;

import com.syvitia.im.core.dao.model.StickerFaceItem;

/**
 * @Title: 预览中的贴图
 * The sticker a face dialog previews and shares: the face template it is made from, and once
 * made, its GIF and single-frame image.
 */
public class StickerFaceInfo {
    /** The sticker is a finished GIF at filePath rather than a face to be made. */
    public boolean          isGif;
    /** The made GIF, empty until the sticker is made. */
    public String           filePath;
    /** The first frame of the made GIF, as a PNG. */
    public String           singleFramePath;
    /** The face template: its GIF, frame config, lock flag and face id. */
    public StickerFaceItem  faceData;
}
