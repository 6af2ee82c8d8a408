package com.syvitia.im.core.module.sns;

import java.util.HashMap;

/**
 * Drafts are kept per key in memory only. setText and putExtra create entries lazily, and
 * removeEntry drops them.
 */
public final class SnsDraftCache {

    public HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    public final void removeEntry(String str) {
        entries.remove(str);
    }

    /**
     * 设置内容草稿
     * @param charSequence 内容
     * @param str 草稿的键
     */
    public final void setText(CharSequence charSequence, String str) {
        CacheEntry entry = entries.get(str);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(str, entry);
        }
        entry.text = charSequence;
    }

    /**
     * 添加额外草稿
     * @param key 键
     * @param obj 值
     * @param str 草稿的键
     */
    public final void putExtra(String key, Object obj, String str) {
        CacheEntry entry = entries.get(str);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(str, entry);
        }
        // extras is created on the first putExtra, so an entry made only by setText has null
        // extras.
        if (entry.extras == null) {
            entry.extras = new HashMap<String, Object>();
        }
        entry.extras.put(key, obj);
    }

    /**
     * This returns null both for an unknown key and for an entry that holds only extras.
     */
    public final CharSequence getText(String str) {
        CharSequence text = null;
        CacheEntry entry = entries.get(str);
        if (entry != null) {
            text = entry.text;
        }
        return text;
    }

    public final class CacheEntry {
        CharSequence text;
        public HashMap<String, Object> extras;

        private CacheEntry() {
        }
    }
}
