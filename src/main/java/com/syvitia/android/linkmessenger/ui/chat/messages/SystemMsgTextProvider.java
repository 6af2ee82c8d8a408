/*
 * Answers the chat core's text requests for system messages. A number is looked up in a fixed
 * table of string resource ids, and the text is read from the app's resources, formatting in an
 * argument when one is given. Numbers missing from the table give an empty text or 0.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

import android.content.Context;
import android.util.SparseIntArray;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.module.chat.callback.ResourceLookup;
import com.syvitia.im.core.module.chat.callback.StringProvider;

/**
 * Gives the chat core the texts of its system messages (group joins, renames, recalls, ...) by
 * the numbers the core asks for, read from the app's string resources.
 */
public final class SystemMsgTextProvider implements ResourceLookup, StringProvider {
    /**
     * Filled once when the class loads. The numbers have gaps, and 2 and 23 share the same text.
     * SparseIntArray.get returns 0 for a missing key, which is why 0 means "no text" below.
     */
    private static final SparseIntArray TEXTS = new SparseIntArray();

    static {
        TEXTS.put(0, R.string.message_txt_secretchat_join);
        TEXTS.put(1, R.string.chat_sysmsg_secretchat_ended);
        TEXTS.put(2, R.string.chat_sysmsg_recalled);
        TEXTS.put(5, R.string.chat_sysmsg_you_invited);
        TEXTS.put(6, R.string.chat_sysmsg_invited);
        TEXTS.put(7, R.string.chat_sysmsg_invited_you);
        TEXTS.put(8, R.string.chat_sysmsg_you_renamed);
        TEXTS.put(9, R.string.chat_sysmsg_renamed);
        TEXTS.put(10, R.string.chat_sysmsg_set_name);
        TEXTS.put(11, R.string.chat_sysmsg_you_removed);
        TEXTS.put(12, R.string.chat_sysmsg_removed);
        TEXTS.put(13, R.string.chat_sysmsg_phone_members_changed);
        TEXTS.put(14, R.string.chat_sysmsg_auto_friend);
        TEXTS.put(16, R.string.chat_sysmsg_created_two);
        TEXTS.put(17, R.string.chat_sysmsg_created_many);
        TEXTS.put(18, R.string.chat_sysmsg_verified);
        TEXTS.put(19, R.string.chat_sysmsg_you_updated);
        TEXTS.put(20, R.string.chat_sysmsg_nearby_joined);
        TEXTS.put(21, R.string.chat_sysmsg_updated);
        TEXTS.put(23, R.string.chat_sysmsg_recalled);
        TEXTS.put(31, R.string.chat_sysmsg_phone_invited);
        TEXTS.put(32, R.string.chat_sysmsg_phone_invited_hint);
        TEXTS.put(33, R.string.chat_sysmsg_invited_by_phone);
        TEXTS.put(35, R.string.chat_sysmsg_secretchat_online);
        TEXTS.put(36, R.string.chat_sysmsg_secretchat_offline);
    }

    private final Context context;

    public SystemMsgTextProvider(Context context) {
        // The application context is kept, so the provider does not hold on to the Activity or
        // other context it was built with.
        this.context = context.getApplicationContext();
    }

    /**
     * An unknown number gives an empty text.
     */
    @Override
    public String getString(int resId) {
        int id = TEXTS.get(resId);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The string resource behind a number, or 0 when there is none.
     */
    @Override
    public int getInt(int resId) {
        return TEXTS.get(resId);
    }

    @Override
    public String getFormattedString(int resId, String arg) {
        int id = TEXTS.get(resId);
        // The argument fills the resource's format placeholder; an unknown number skips formatting
        // and returns an empty text.
        return id == 0 ? "" : context.getString(id, arg);
    }

    @Override
    public boolean isReady() {
        // True whenever the constructor got a non-null application context.
        return context != null;
    }
}
