/*
 * Extends StickerInfo with a selection flag, a reserve flag and a task-detail map. The copy
 * constructor copies a StickerInfo through its getter and setter pairs. Static helpers turn a JSON
 * remark into a flat string map. Instance helpers test, set and clear bits of the Long status
 * field.
 */
package com.syvitia.im.core.module.sticker;

import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * StickerInfo 的拷贝，附带额外字段 selected
 */
public final class StickerInfoCopy extends StickerInfo {

    /**
     * Left false by both constructors; the copy constructor does not set it.
     */
    public boolean selected;
    /**
     * True when the reserve text carries task details, see parseReserveFlag.
     */
    public boolean hasReserveFlag;
    /**
     * The task details parsed from the remark, filled on first use by the shop screens.
     */
    public HashMap<String, String> taskDetails;

    public StickerInfoCopy() {
        super();
    }

    /**
     * Copies each StickerInfo field through its getter and setter, one by one. selected,
     * hasReserveFlag and taskDetails keep their defaults (false, false, null), so callers fill
     * them afterwards if needed.
     */
    public StickerInfoCopy(StickerInfo stickerInfo) {
        setId(stickerInfo.getId());
        setName(stickerInfo.getName());
        setDisplayName(stickerInfo.getDisplayName());
        setIconPath(stickerInfo.getIconPath());
        setState(stickerInfo.getState());
        setUrl(stickerInfo.getUrl());
        setDesc(stickerInfo.getDesc());
        setCondition(stickerInfo.getCondition());
        setFormat(stickerInfo.getFormat());
        setType(stickerInfo.getType());
        setAuthor(stickerInfo.getAuthor());
        setPrice(stickerInfo.getPrice());
        setSize(stickerInfo.getSize());
        setSource(stickerInfo.getSource());
        setCreatetime(stickerInfo.getCreatetime());
        setImportTime(stickerInfo.getImportTime());
        setVersion(stickerInfo.getVersion());
        setCoverMd5(stickerInfo.getCoverMd5());
        setIsMine(stickerInfo.getIsMine());
        setSort(stickerInfo.getSort());
        setStatus(stickerInfo.getStatus());
        setCount(stickerInfo.getCount());
        setThumbs(stickerInfo.getThumbs());
        setIsFromstore(stickerInfo.getIsFromstore());
        setIconActiveUrl(stickerInfo.getIconActiveUrl());
        setIconInactiveUrl(stickerInfo.getIconInactiveUrl());
        setStickId(stickerInfo.getStickId());
        setIsHide(stickerInfo.getIsHide());
        setPcEmojiIconUrlPrefix(stickerInfo.getPcEmojiIconUrlPrefix());
        setRemark(stickerInfo.getRemark());
        setLimitTime(stickerInfo.getLimitTime());
    }

    /**
     * Reads a reserve text such as {"taskDetailDepict":"Invite 3 friends"} into a key to value map.
     * An empty or unparsable text gives an empty map.
     */
    public static HashMap<String, String> parseRemark(String remark) {
        // A fresh map is returned on every call, so callers may change it without touching other
        // results.
        HashMap<String, String> details = new HashMap<String, String>();
        if (!TextUtils.isEmpty(remark)) {
            try {
                JSONObject json = new JSONObject(remark);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns each value into text, so a number 3 is stored as "3" and a
                    // nested object as its JSON text.
                    details.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                // A parse error midway drops any pairs already read, so the result is all or
                // nothing: "{bad" gives an empty map.
                details.clear();
            }
        }
        return details;
    }

    /**
     * True only when the text parses to a JSON object with at least one key; null, "" and "{}" all
     * give false.
     */
    public static boolean parseReserveFlag(String reserve) {
        return !parseRemark(reserve).isEmpty();
    }

    /**
     * 从status字段判断该位 是否为true
     *
     * @param param 与
     * @return true 为1
     */
    public final boolean hasStatusFlag(long param) {
        // Status must be non-null, since unboxing a null Long throws. Any overlapping bit counts:
        // with status 33 (32+1), hasStatusFlag(32) is true and hasStatusFlag(64) is false.
        return (getStatus().longValue() & param) != 0;
    }

    /**
     * 设置status字段中的某位
     *
     * @param param    与
     * @param hasParam 是否置为true
     */
    public final void setStatusFlag(long param, boolean hasParam) {
        // OR sets every bit in param, and AND with the complement clears them. From status 33,
        // setStatusFlag(32, false) leaves 1 and setStatusFlag(4, true) gives 37.
        if (hasParam) {
            setStatus(getStatus() | param);
        } else {
            setStatus(getStatus() & ~param);
        }
    }

    /**
     * 置上status字段中值为65536的位（总是置为true）
     */
    public final void setFlag65536(boolean flag) {
        setStatusFlag(1 << 16, true);
    }

    /**
     * 设置status字段中值为32的位
     */
    public final void setFlag32(boolean flag) {
        // 1 << 5 is 32; the flag argument chooses between setting and clearing that bit.
        setStatusFlag(1 << 5, flag);
    }

}
