package com.syvitia.android.linkmessenger.model;

import com.syvitia.im.core.dao.model.StickerItem;

/**
 * One emoji entry. EmojiType defaults to EMOJI_TYPE_SYS, and the comments tie resource, sticker
 * and face fields to particular types.
 */
public class EmojiChat {

    /** system emooji */
    public static final int EMOJI_TYPE_SYS = 1;
    /** sticker emooji */
    public static final int EMOJI_TYPE_STICKER = 2;
    /** produce face emooji */
    public static final int EMOJI_TYPE_PRODUCE = 4;

    public boolean isGif;
    public String url;

    /***
     * system emoji resource ID
     */
    public int emojiResId;
    /**
     * system emoji name
     */
    public String emojiName;
    /**
     * face path
     */
    public String facePath;
    /**
     * face frame path
     */
    public String faceFramePath;

    public StickerItem mStickerItem;

    /**
     * 1-system emoji；2-sticker emoji；4-produce face emoji
     */
    public int EmojiType = EMOJI_TYPE_SYS;
}
