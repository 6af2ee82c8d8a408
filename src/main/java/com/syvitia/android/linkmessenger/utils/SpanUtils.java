/*
 * Forwards the screens' mention and highlight span calls to MentionTextUtils, often through
 * several names for the same call. Only buildAtSpannable chooses between two paths, by the type of
 * the mentioned list. Exceptions from the input-method calls pass straight to the caller.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.List;

/**
 * The @-mention and highlight spans of the input boxes and comment lines, as the screens ask for
 * them; the work is done by {@link MentionTextUtils}.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    /**
     * A null text gives null, not an empty span.
     */
    public static CharSequence toSpannable(String text) {
        return text == null ? null : new SpannableString(text);
    }

    /** The name highlighted in the link colour. */
    public static SpannableString getColorSpan(Context context, String name, String highlight) {
        return MentionTextUtils.createColorSpan(context, name, highlight);
    }

    /** The "@name" drawn as one piece, so it is deleted as a whole. */
    public static SpannableString createAtSpan(Context context, String atText) {
        return MentionTextUtils.createTextImageSpan(context, atText);
    }

    /** Inserts a mention at the cursor. */
    public static void insertAtName(EditText editText, String name) {
        MentionTextUtils.insertMention(editText, name);
    }

    /**
     * Same call as insertAtName.
     */
    public static void insertText(EditText editText, String name) {
        MentionTextUtils.insertMention(editText, name);
    }

    /** Redraws the mentions of the group members in the input box. */
    public static void applyMentions(EditText editText, List<GroupMemberInfo> members) {
        MentionTextUtils.refreshMentions(editText, members);
    }

    /**
     * The text with the mentions of the given group members or friends drawn as spans.
     */
    @SuppressWarnings("unchecked")
    public static Spannable buildAtSpannable(Context context, String text, List<?> mentioned, int maxWidth) {
        // The first element decides: a list starting with GroupMemberInfo takes the group path; a
        // null, empty or friend list takes the friend path. The cast is not checked, so every
        // element must be the first one's type.
        if (mentioned != null && !mentioned.isEmpty() && mentioned.get(0) instanceof GroupMemberInfo) {
            return MentionTextUtils.buildGroupMentionText(context, text, (List<GroupMemberInfo>) mentioned, maxWidth);
        }
        return MentionTextUtils.buildFriendMentionText(context, text, (List<Friend>) mentioned, maxWidth);
    }

    /** Sets the mentions of the users on the text view. */
    public static void setAtText(Context context, int scene, TextView textView, String[] userNames, String[] nickNames) {
        MentionTextUtils.applyMentions(context, scene, textView, userNames, nickNames);
    }

    /**
     * Same call as setAtText.
     */
    public static void addAtSpans(Context context, int scene, TextView textView, String[] userNames, String[] nickNames) {
        MentionTextUtils.applyMentions(context, scene, textView, userNames, nickNames);
    }

    /** Shortens the text to the given number of lines; see MentionTextUtils.ellipsizeText. */
    public static int addUserSpan(Context context, TextView textView, String url, int depth, int max) {
        // The arguments are passed on in the same order, and the helper's result is returned
        // unchanged.
        return MentionTextUtils.ellipsizeText(context, textView, url, depth, max);
    }

    /** Lets the links of the text react to taps while the view keeps its long click. */
    public static void adjustLinks(View view) {
        MentionTextUtils.setLongClickTouchListener(view);
    }

    /**
     * A delete with the given input method removes a whole mention at once.
     */
    public static void checkInputMethod(Context context, String inputMethod, EditText editText, TextWatcher watcher) throws Exception {
        MentionTextUtils.handleMentionDelete(context, inputMethod, editText, watcher);
    }

    /**
     * Same call as checkInputMethod, as is handleDelete below.
     */
    public static void applyInputMethod(Context context, String inputMethod, EditText editText, TextWatcher watcher) throws Exception {
        MentionTextUtils.handleMentionDelete(context, inputMethod, editText, watcher);
    }

    public static void handleDelete(Context context, String inputMethod, EditText editText, TextWatcher watcher) throws Exception {
        MentionTextUtils.handleMentionDelete(context, inputMethod, editText, watcher);
    }

    /**
     * Passes the flag straight to MentionTextUtils.setHardwareLayer.
     */
    public static void setLayerTypeEnabled(View view, boolean hardware) {
        MentionTextUtils.setHardwareLayer(view, hardware);
    }
}
