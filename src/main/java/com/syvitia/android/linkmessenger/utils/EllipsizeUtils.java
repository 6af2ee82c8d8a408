/*
 * Turns emoticon codes in message text into inline images and shortens display names. A code is
 * any parenthesised run of letters or slashes, such as "(smile)", matched case-insensitively.
 * applyEmoticonSpans looks each match up in three SmileyData tables through getEmoticonResId and
 * covers it with a VerticalCenterImageSpan. Texts over 1000 characters are cut into chunks that
 * try not to split a code near a boundary, spanned one by one and appended into one
 * SpannableStringBuilder. The name helpers truncate to a length and, for some names, append a
 * shared placeholder image span.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.SmileyData;
import com.syvitia.android.linkmessenger.ui.widget.VerticalCenterImageSpan;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EllipsizeUtils {
    /**
     * Created on first use from the first caller's Context; every later span reuses this one
     * Drawable, and each buildDisplayText call resets its bounds.
     */
    private static Drawable placeholderDrawable; // cached and reused across calls
    private static int placeholderWidthHint;
    static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * An iconSize of 0 uses the icon's own size; any other value makes a square of that many
     * pixels. A StackOverflowError from the regex on very long input is caught, and spans set
     * before it remain.
     */
    private static void applyEmoticonSpans(Context context, Spannable messageSpannable,
                                           Pattern pattern, int startIndex, int iconSize) throws Exception {
        Matcher matcher = pattern.matcher(messageSpannable);
        try {
            while (matcher.find()) {
                String code = matcher.group();

                if (matcher.start() >= 0) {
                    int iconResId = EllipsizeUtils.getEmoticonResId(code);
                    // A code with no table entry (0) stays as plain text.
                    if (iconResId != 0) {
                        VerticalCenterImageSpan faceSpan;
                        if (iconSize == 0) {
                            faceSpan = new VerticalCenterImageSpan(context, iconResId);
                        } else {
                            Drawable drawable = context.getResources().getDrawable(iconResId);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            faceSpan = new VerticalCenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                        }
                        // The span only covers the code's characters, so the text itself stays in
                        // the Spannable under the image.
                        messageSpannable.setSpan(faceSpan, matcher.start(), matcher.start() + code.length(), Spanned.SPAN_POINT_MARK);
                    }
                }
            }
        } catch (java.lang.StackOverflowError e) {
            e.printStackTrace();
        }
    }

    /**
     * True for any code-shaped sequence, even one with no icon; a null argument throws
     * NullPointerException from matcher().
     */
    public static boolean containsEmoticon(String strContent) {
        Pattern pattern = Pattern.compile("\\([a-z/]+\\)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(strContent);
        return matcher.find();
    }

    /**
     * Searches the three code tables in order and returns the first exact match. Index i of each
     * code table maps to index i of its thumb table, and 0 means not found. The lookup uses
     * equals, so case matters here even though the regex ignores it.
     */
    public static int getEmoticonResId(String key) {
        int iconId = 0;
        for (int i = 0; i < SmileyData.smileyCodes.length; i += 1) {
            if (SmileyData.smileyCodes[i].equals(key)) {
                iconId = SmileyData.smileyThumbs[i];
                break;
            }
        }

        if (iconId == 0) {
            for (int i = 0; i < SmileyData.smileyCodesTail.length; i++) {
                if (SmileyData.smileyCodesTail[i].equals(key)) {
                    iconId = SmileyData.smileyThumbsTail[i];
                    break;
                }
            }
            if (iconId == 0) {
                for (int i = 0; i < SmileyData.smileyCodesLast.length; i++) {
                    if (SmileyData.smileyCodesLast[i].equals(key)) {
                        iconId = SmileyData.smileyThumbsLast[i];
                        break;
                    }
                }
            }
        }
        return iconId;
    }

    public static Spannable buildEmoticonSpannable(Context context, String text) {
        // An emoticon size of 0 keeps each icon at its own size.
        return buildEmoticonSpannableChunked(context, text, 0);
    }

    public static Spannable buildEmoticonSpannableChunked(Context context, String text, int emoticonSize) {
        // Returns null for empty text or a null context; otherwise it returns a new builder even
        // when the text has no codes.
        if (TextUtils.isEmpty(text) || context == null) {
            return null;
        }
        Spannable messageSpannable = new SpannableString(text);
        Pattern pattern = Pattern.compile("\\([a-z/]+\\)", Pattern.CASE_INSENSITIVE);
        SpannableStringBuilder result = new SpannableStringBuilder();

        // long texts are processed in chunks of about this size
        int chatLength = 1000;
        // Texts of up to 1000 characters are spanned in one pass; longer ones are chunked.
        if (messageSpannable.length() > chatLength) {
            // Ceiling division: 2500 characters give 2 + 1 = 3 chunks, while 2000 give exactly 2.
            int cols = messageSpannable.length() % chatLength > 0 ? messageSpannable.length() / chatLength + 1
                    : messageSpannable.length() / chatLength;

            int start = 0;
            for (int k = 0; k < cols; k++) {
                try {
                    if (k == cols - 1) {
                        Spannable ret = new SpannableString(messageSpannable.subSequence(start, messageSpannable.length()));
                        applyEmoticonSpans(context, ret, pattern, 0, emoticonSize);
                        result.append(ret);
                    } else {
                        CharSequence tmp = messageSpannable.subSequence(start, chatLength * (k + 1));
                        // Looks for '(' in the chunk's last 20 characters, falling back to ')',
                        // and cuts just before it. With a '(' at offset 15, chunk 0 becomes [0,
                        // 995) and the next chunk starts at 995, so a code under 20 characters
                        // crossing 1000 stays whole.
                        CharSequence chatLast20 = tmp.subSequence(tmp.length() - 20, tmp.length());
                        int lastLeftBracket = chatLast20.toString().lastIndexOf("(");
                        if (lastLeftBracket == -1) {
                            lastLeftBracket = chatLast20.toString().lastIndexOf(")");
                        }

                        if (lastLeftBracket != -1) {
                            tmp = messageSpannable.subSequence(start, chatLength * (k + 1) - 20 + lastLeftBracket);
                            start = chatLength * (k + 1) - 20 + lastLeftBracket;
                        } else {
                            // With no bracket near the end, the cut falls exactly on the
                            // 1000-character boundary.
                            start = chatLength * (k + 1);
                        }
                        Spannable ret = new SpannableString(tmp);
                        applyEmoticonSpans(context, ret, pattern, 0, emoticonSize);
                        result.append(ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Short texts are spanned on the SpannableString built above and appended whole.
                applyEmoticonSpans(context, messageSpannable, pattern, 0, emoticonSize);
                result.append(messageSpannable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static Spannable toEmoticonSpannable(Context context, Spannable origin) {
        return toEmoticonSpannableChunked(context, origin, 0);
    }

    public static Spannable toEmoticonSpannableChunked(Context context, Spannable origin, int emoticonSize) {
        // Returns null for null or empty input; the same chunking as buildEmoticonSpannableChunked
        // applies to an existing Spannable.
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        Pattern pattern = Pattern.compile("\\([a-z/]+\\)", Pattern.CASE_INSENSITIVE);
        SpannableStringBuilder result = new SpannableStringBuilder();

        // long texts are processed in chunks of about this size
        int chatLength = 1000;
        if (origin.length() > chatLength) {
            int cols = origin.length() % chatLength > 0 ? origin.length() / chatLength + 1
                    : origin.length() / chatLength;

            int start = 0;
            for (int k = 0; k < cols; k++) {
                try {
                    if (k == cols - 1) {
                        Spannable ret = new SpannableString(origin.subSequence(start, origin.length()));
                        applyEmoticonSpans(context, ret, pattern, 0, emoticonSize);
                        result.append(ret);
                    } else {
                        CharSequence tmp = origin.subSequence(start, chatLength * (k + 1));
                        CharSequence chatLast20 = tmp.subSequence(tmp.length() - 20, tmp.length());
                        int lastLeftBracket = chatLast20.toString().lastIndexOf("(");
                        if (lastLeftBracket == -1) {
                            lastLeftBracket = chatLast20.toString().lastIndexOf(")");
                        }

                        if (lastLeftBracket != -1) {
                            tmp = origin.subSequence(start, chatLength * (k + 1) - 20 + lastLeftBracket);
                            start = chatLength * (k + 1) - 20 + lastLeftBracket;
                        } else {
                            start = chatLength * (k + 1);
                        }
                        Spannable ret = new SpannableString(tmp);
                        applyEmoticonSpans(context, ret, pattern, 0, emoticonSize);
                        result.append(ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Here the spans go onto the caller's origin object itself; the chunked path only
                // spans copies.
                applyEmoticonSpans(context, origin, pattern, 0, emoticonSize);
                result.append(origin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String replaceEmoticonsWithLabel(Context context, String message) {
        // Every code-shaped sequence becomes the recent_chat_msg_emoji string, so "hi (smile)"
        // turns into "hi " plus that label. This pattern has no CASE_INSENSITIVE flag, so only
        // lowercase codes are replaced.
        return message.replaceAll("\\([a-z/]+\\)", context.getString(R.string.recent_chat_msg_emoji));
    }

    public static SpannableStringBuilder buildDisplayText(Context context, String displayName, int maxLength, int placeholderWidth) {
        // Returns null for an empty name.
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }

        SpannableStringBuilder spannable = null;
        if (ContactNameUtil.hasDotSuffix(displayName)) {
            String seenName = ContactNameUtil.stripBrackets(displayName);
            // A maxLength of 0 or less disables truncation. With maxLength 10, an 11-character
            // name is kept, while a 12-character one becomes its first 10 characters plus "...".
            if (maxLength > 0 && seenName.length() > maxLength + " ".length()) {
                seenName = seenName.substring(0, maxLength) + "...";
            }

            if (placeholderDrawable == null) {
                placeholderDrawable = MentionTextUtils.getSquareIcon(context);
            }

            // A placeholderWidth of 0 falls back to the drawable's minimum size.
            if (placeholderWidth != 0) {
                placeholderDrawable.setBounds(0, 0, placeholderWidth, placeholderWidth);
            } else {
                placeholderDrawable.setBounds(0, 0, placeholderDrawable.getMinimumWidth(), placeholderDrawable.getMinimumHeight());
            }

            SpannableStringBuilder str = new SpannableStringBuilder(seenName);

            // The image span covers the single appended space, so the icon sits right after the
            // name.
            int start = str.length();
            str.append(" ");
            int end = str.length();
            ImageSpan imageSpan = new ImageSpan(placeholderDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
            str.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            spannable = str;

        } else {
            // These names are cut to maxLength with no ellipsis added.
            if (maxLength > 0 && displayName.length() > maxLength) {
                displayName = displayName.substring(0, maxLength);
            }
            spannable = new SpannableStringBuilder(displayName);
        }

        return spannable;
    }

    public static String truncateDisplayName(String displayName) {
        // Null or empty input yields "".
        String seenName = "";

        if (!TextUtils.isEmpty(displayName)) {
            seenName = ContactNameUtil.stripBrackets(displayName);
            // Names over 12 characters keep the first 12 plus one ellipsis character, so a
            // 15-character name becomes 13 characters.
            if (seenName.length() > 12) {
                seenName = seenName.substring(0, 12) + "\u2026";
            }
        }

        return seenName;
    }
}
