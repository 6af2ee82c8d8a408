/*
 * Entry points that screens use to turn chat text with emoticon codes into styled text, a cut
 * display name, a label-only string or HTML-escaped text. Every method but escapeHtml forwards its
 * arguments unchanged to EllipsizeUtils, so the behavior, including on null text, is whatever
 * EllipsizeUtils does. The class keeps no state.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * Text with the emoticon codes drawn as pictures, as the chat and moment screens ask for it; the
 * work is done by {@link EllipsizeUtils}.
 */
public final class SpannableUtils {

    private SpannableUtils() {
    }

    /** True when the text holds an emoticon code such as "(smile/)". */
    public static boolean isEmoticon(String text) {
        // The null check runs first, so containsEmoticon is never handed null, and null text
        // counts as holding no emoticon.
        return text != null && EllipsizeUtils.containsEmoticon(text);
    }

    /**
     * Same call as getSpannable; both names reach one builder.
     */
    public static Spannable toSpannable(Context context, String text) {
        return EllipsizeUtils.buildEmoticonSpannable(context, text);
    }

    public static Spannable getSpannable(Context context, String text) {
        return EllipsizeUtils.buildEmoticonSpannable(context, text);
    }

    /** The text with its emoticons drawn at the given size. */
    public static Spannable getEmojiSpannable(Context context, String text, int size) {
        // Same call as buildTextSpannable; size is passed through untouched.
        return EllipsizeUtils.buildEmoticonSpannableChunked(context, text, size);
    }

    public static Spannable buildTextSpannable(Context context, String text, int size) {
        return EllipsizeUtils.buildEmoticonSpannableChunked(context, text, size);
    }

    /** A display name cut to the length, with its emoticons drawn. */
    public static SpannableStringBuilder buildSpannable(Context context, String name, int maxLength, int placeholderWidth) {
        return EllipsizeUtils.buildDisplayText(context, name, maxLength, placeholderWidth);
    }

    /** The text with the emoticon codes replaced by their names, for places without pictures. */
    public static String formatText(Context context, String text) {
        return EllipsizeUtils.replaceEmoticonsWithLabel(context, text);
    }

    /** The text made safe to put into HTML. */
    public static String escapeHtml(String text) {
        // Null becomes an empty string instead of being passed to htmlEncode.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
