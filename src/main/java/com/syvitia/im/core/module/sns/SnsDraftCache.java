/*
 * Keeps drafts in memory, one CacheEntry per draft key, each holding the draft text and an
 * optional map of extra values. setText and putExtra create the entry on first use. getText reads
 * the text back, and removeEntry drops the whole entry, text and extras together.
 */
package com.syvitia.im.core.module.sns;

import java.util.HashMap;

public final class SnsDraftCache {

    public HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    public final void removeEntry(String draftKey) {
        entries.remove(draftKey);
    }

    /**
     * 设置内容草稿
     * @param charSequence 内容
     * @param draftKey 草稿的键
     */
    public final void setText(CharSequence charSequence, String draftKey) {
        CacheEntry entry = entries.get(draftKey);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(draftKey, entry);
        }
        entry.text = charSequence;
    }

    /**
     * 添加额外草稿
     * @param key 键
     * @param value 值
     * @param draftKey 草稿的键
     */
    public final void putExtra(String key, Object value, String draftKey) {
        CacheEntry entry = entries.get(draftKey);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(draftKey, entry);
        }
        // The extras map is created only on the first putExtra, so an entry that only ever had
        // text keeps extras null.
        if (entry.extras == null) {
            entry.extras = new HashMap<String, Object>();
        }
        entry.extras.put(key, value);
    }

    /**
     * Returns null both for an unknown key and for an entry that so far holds only extras.
     */
    public final CharSequence getText(String draftKey) {
        CharSequence text = null;
        CacheEntry entry = entries.get(draftKey);
        if (entry != null) {
            text = entry.text;
        }
        return text;
    }

    /**
     * Non-static inner class with a private constructor, so entries are only ever made by this
     * cache's own methods.
     */
    public final class CacheEntry {
        CharSequence text;
        public HashMap<String, Object> extras;

        private CacheEntry() {
        }
    }
}
