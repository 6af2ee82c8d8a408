/*
 * Turns message text that carries mentions, written as "@" followed by a name and ending in a tab
 * character, into styled Spannables, and also handles link spans, ellipsizing, mention entry and
 * deletion, and a few view and window helpers. The mention builders scan the text from left to
 * right. Each "@...\t" segment is paired, in order, with the next entry of a names array or member
 * list. Each matched segment is rebuilt as the resolved name (with a clickable span and an
 * optional square icon) or as a bitmap chip from createTextImageSpanWithWidth, and the result is
 * passed through EllipsizeUtils' emoticon conversion. Every method is static, and the only shared
 * state is the constant arrays; insertMention writes the "@name\t" chips that refreshMentions
 * later parses back out of the EditText's plain text.
 */
package com.syvitia.android.linkmessenger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.ProfileClickSpan;
import com.syvitia.android.linkmessenger.ui.widget.moment.LinkClickableSpan;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;

import java.util.List;

/**
 * Static-only helper class; nothing here holds per-instance state.
 */
public final class MentionTextUtils {

    /**
     * These identifiers are matched as substrings of the action string in handleMentionDelete; the
     * bracket-aware deletion runs only when at least one of them occurs.
     */
    public static final String[] INPUT_METHOD_IDS = {"com.android.inputmethod.latin.LatinIME", "com.android.inputmethod.latin/.LatinIME"};
    private static final String[] SEPARATORS = new String[]{" ", "&", ",", "/", "@"};

    /**
     * Returns null for a null name; otherwise colors every character of the name with the given
     * color string and applies no other styling.
     */
    public static SpannableString createColorSpan(Context context, String name, String contentTextHighlight) {
        if (name == null) {
            return null;
        }
        int displayNameLength = name.length();
        String text = name.substring(0, displayNameLength);
        SpannableString spanText = new SpannableString(text);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
        // method does not catch it.
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor(contentTextHighlight)), 0, displayNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static SpannableString createTextImageSpan(Context context, String text) {
        return createTextImageSpanWithWidth(context, text, 0);
    }

    /**
     * Renders the text into the item_text_todeep layout, snapshots the laid-out view as a bitmap,
     * and sets that bitmap as one ImageSpan over the whole string. The text therefore displays as
     * a single chip, but the underlying characters stay in the string. A maxWidth of 0 or less
     * leaves the TextView uncapped.
     */
    private static SpannableString createTextImageSpanWithWidth(Context context, String text, int maxWidth) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(text)) {
            spannableString = new SpannableString(text);
            View todeepView = LayoutInflater.from(context).inflate(R.layout.item_text_todeep, null);
            TextView textView = (TextView) todeepView.findViewById(R.id.item_text_todeep_txt);
            textView.setText(text);
            if (maxWidth > 0) {
                textView.setMaxWidth(maxWidth);
            }
            // UNSPECIFIED specs let the view take its natural size, limited only by any max width
            // set above, so the measured size is exactly what the bitmap needs.
            todeepView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            todeepView.layout(0, 0, todeepView.getMeasuredWidth(), todeepView.getMeasuredHeight());

            // The view is never attached to a window, so the drawing cache is its only rendering;
            // the bitmap's size comes from the layout call above.
            todeepView.buildDrawingCache();
            Bitmap todeepBM = todeepView.getDrawingCache();

            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), todeepBM);
            // Stores the source text length as the drawable's level; the span below still covers
            // every character of the text.
            drawable.setLevel(text.length());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Because the characters remain beneath the image, toString() on the result still
            // yields the original text such as "@name\t". This is what refreshMentions parses back
            // out of an EditText.
            spannableString.setSpan(new ImageSpan(drawable), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Null when text is null or empty, since the span is built only inside the non-empty
        // branch.
        return spannableString;
    }

    @SuppressLint("InflateParams")
    public static SpannableString createLikeMoreSpan(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        View todeepView = LayoutInflater.from(context).inflate(R.layout.layout_like_more, null);
        TextView textView = (TextView) todeepView.findViewById(R.id.count_txt);
        textView.setText(text);
        todeepView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        todeepView.layout(0, 0, todeepView.getMeasuredWidth(), todeepView.getMeasuredHeight());

        todeepView.buildDrawingCache();
        Bitmap todeepBM = todeepView.getDrawingCache();

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), todeepBM);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span join the image span,
        // unlike the EXCLUSIVE_EXCLUSIVE chips above.
        spannableString.setSpan(new ImageSpan(drawable), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static Spannable buildMentionText(Context context, final int scence, String temp, final String[] userNames, final String[] displayNames, int maxWidth) {
        if (!TextUtils.isEmpty(temp) && userNames != null) {
            try {
                // The signed-in account lets a mention of the user's own name be resolved without
                // a contact lookup.
                AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountInfo();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String text = temp;
                boolean match = false;
                int nameIndex = 0;

                // 末尾是 tab 时补一个空格，下面就能用最多的那个逻辑来处理了
                if (text.endsWith("\t")) {
                    text = text + " ";
                }
                // Each pass handles text up to the first tab. A tab before the next '@' only ends
                // plain text; a tab after the '@' closes a mention. With no tab left, the rest is
                // copied verbatim and the loop ends.
                int atIndex = text.indexOf("@");
                String nicknameTemp = null;
                while (atIndex >= 0) {
                    int tabIndex = text.indexOf("\t");
                    if (tabIndex < 0) {
                        builder.append(text);
                        text = "";
                        break;
                    }

                    // Plain text runs up to the tab; that text is copied, but the tab itself is
                    // dropped from the output.
                    if (atIndex > tabIndex) {
                        builder.append(text, 0, tabIndex);
                        tabIndex++;
                        text = text.substring(tabIndex, text.length());
                    } else {
                        // szText spans from the '@' through the tab inclusive. For text "a
                        // @Bo\tx", atIndex 2 and tabIndex 5 give szText "@Bo\t", builder gets "a
                        // ", and text becomes "x".
                        String szText = text.substring(atIndex, tabIndex + 1);
                        builder.append(text, 0, atIndex);
                        text = text.substring(atIndex + szText.length(), text.length());
                        // 有些特殊的，昵称 + szText 要拼回去
                        int nicknameIndex = szText.lastIndexOf("@");
                        if (nicknameIndex > 0) {
                            nicknameTemp = szText.substring(0, nicknameIndex);
                            szText = szText.substring(nicknameIndex, szText.length());
                        } else {
                            nicknameTemp = null;
                        }

                        Friend friend = null;
                        // A scence of -1 skips both the self-match and the contact lookup, so only
                        // displayNames can supply a name.
                        if (scence != -1) {
                            if (accountInfo.getUserName().equals(userNames[nameIndex])) {
                                friend = new Friend();
                                friend.setUserName(accountInfo.getUserName());
                                friend.setNickName(accountInfo.getNickName());
                                friend.set_id(accountInfo.get_id());
                            } else {
                                // The contact module may return null here, which falls through to
                                // the displayNames branch below.
                                friend = ImCoreProvider.getInstance().getContactModule().getFriend(userNames[nameIndex]);
                            }
                        }
                        String displayName = null;
                        boolean isGroupLink = false;
                        if (friend != null) {
                            displayName = ContactNameUtil.getFriendDisplayName(friend);
                            isGroupLink = ContactNameUtil.isGroupLinkContact(friend);
                        } else if (displayNames != null && displayNames.length == userNames.length) {
                            displayName = displayNames[nameIndex];
                        }

                        // The square icon is shown for group-link contacts or for names that
                        // ContactNameUtil reports as having a dot suffix. The check uses the name
                        // before the brackets are stripped.
                        boolean hasDot = isGroupLink || ContactNameUtil.hasDotSuffix(displayName);
                        displayName = ContactNameUtil.stripBrackets(displayName);

                        // 名字为空时为无效用户
                        boolean hasName = !TextUtils.isEmpty(displayName);
                        if (hasName) {
                            // 重建名字
                            szText = "@" + displayName + "\t";

                            if (!TextUtils.isEmpty(nicknameTemp)) {
                                // If the leading part already occurs inside the rebuilt "@name\t",
                                // it is discarded so the name is not shown twice.
                                if (szText.indexOf(nicknameTemp) >= 0) {
                                    // 昵称不拼回去
                                    nicknameTemp = null;
                                }
                            }
                        }

                        // When no name was resolved, only this leading part can reach the output;
                        // the raw "@...\t" segment itself is not appended, so an unresolved
                        // mention disappears from the text.
                        if (nicknameTemp != null) {
                            if (szText.indexOf(nicknameTemp) == -1) {
                                builder.append(nicknameTemp);
                            }
                        }

                        if (hasName) {
                            // Start offset of the mention, so the click span later covers "@", the
                            // name, any icon placeholder and the closing tab.
                            final int szLength = builder.length();
                            // 先把名字拼上去
                            builder.append("@");
                            builder.append(displayName);

                            if (hasDot) {
                                // 插入图标标志
                                final int length2 = builder.length();
                                // The three characters "img" are only a placeholder that the
                                // ImageSpan draws over; they stay in the underlying text.
                                builder.append("img");
                                Drawable squareDrawable = getSquareIcon(context);
                                ImageSpan imageSpan = null;
                                if (maxWidth > 0 && squareDrawable != null) {
                                    // The icon is sized from maxWidth, which callers pass as the
                                    // text size. For example, a maxWidth of 40 gives a 36 by 36
                                    // icon; without a width or drawable, the resource icon is used
                                    // at its own size.
                                    squareDrawable.setBounds(0, 0, (int) (maxWidth * 0.9), (int) (maxWidth * 0.9));
                                    imageSpan = new ImageSpan(squareDrawable, ImageSpan.ALIGN_BASELINE);
                                } else {
                                    imageSpan = new ImageSpan(context, R.drawable.ic_office_square, ImageSpan.ALIGN_BASELINE);
                                }

                                builder.setSpan(imageSpan, length2, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            builder.append("\t");

                            // Names taken only from displayNames, with no friend and no icon, stay
                            // as plain text without a ProfileClickSpan.
                            if (friend != null || hasDot) {
                                builder.setSpan(new ProfileClickSpan(userNames[nameIndex], context, scence, displayName, false, maxWidth), szLength, builder.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }

                        match = true;
                        nameIndex++;
                        // Mentions are consumed one per username; after the last one the loop
                        // stops, and the remaining text, including further "@...\t" segments, is
                        // appended unchanged below.
                        if (nameIndex >= userNames.length) {
                            break;
                        }

                    }
                    atIndex = text.indexOf("@");
                }

                // 后面可能还带着字符
                if (text.length() > 0) {
                    builder.append(text);
                }

                // With no matched segment the result is null, so callers keep their existing text.
                // A positive maxWidth selects the chunked emoticon conversion, which is given that
                // width.
                return (match ? maxWidth > 0 ? EllipsizeUtils.toEmoticonSpannableChunked(context, builder, maxWidth) : EllipsizeUtils.toEmoticonSpannable(context, builder) : null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;

    }

    /**
     * Uses the view's text size as maxWidth and replaces the text only when buildMentionText
     * returns a non-null result; otherwise the TextView is left as it was.
     */
    public static void applyMentions(Context context, int scence, TextView textView, String[] userNames, String[] displayNames) {
        String temp = textView.getText().toString();
        if (!TextUtils.isEmpty(temp) || userNames != null) {
            Spannable spannable = buildMentionText(context, scence, temp, userNames, displayNames, (int) textView.getTextSize());
            if (spannable != null) {
                textView.setText(spannable);
            }
        }
    }

    /**
     * Colors each case-insensitive occurrence of the highlight with coffee_deep. An empty or null
     * highlight returns the text unstyled.
     */
    private static SpannableString createHighlightedText(Context context, String text, String highlightLowerCase, boolean usePinyin) {
        SpannableString htmlString = new SpannableString(text);
        if (!TextUtils.isEmpty(highlightLowerCase)) {
            highlightLowerCase = highlightLowerCase.toLowerCase();
            ForegroundColorSpan span = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.coffee_deep));
            applyHighlight(span, text, htmlString, highlightLowerCase);
        }
        return htmlString;
    }

    /**
     * Finds matches in the lowercased text and resumes each search just past the previous match,
     * so matches never overlap. For "AnnaAn" and "an", spans are set at 0 to 2 and 4 to 6.
     */
    private static void applyHighlight(ForegroundColorSpan span, String text,
                                       SpannableString htmlString, String highlightLowerCase) {
        int highlightIndex = text.toLowerCase().indexOf(highlightLowerCase);
        int nameLength = highlightLowerCase.length();
        while (highlightIndex != -1 && nameLength <= text.length()) {
            htmlString.setSpan(new ForegroundColorSpan(span.getForegroundColor()), highlightIndex, highlightIndex
                    + nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightIndex = text.toLowerCase().indexOf(highlightLowerCase,
                    highlightIndex + nameLength);
        }
    }

    // 返回值：行数左移两位，最低位标记是否做了省略
    public static int ellipsizeText(Context context, TextView textView, String url, int depth,
                                    int max) {
        // Truncates the text to depth lines with "...", linkifies short text, and swaps URLSpans
        // for LinkClickableSpans. A depth of 0 or less skips truncation. Example: depth 3 with
        // truncation returns (3 << 2) + 1 = 13.
        boolean hasEllipsize = false;
        // The untruncated text is kept so the retry below can restore it before allowing one more
        // line.
        CharSequence sourceText = textView.getText();
        int textSize = (int) textView.getTextSize();
        if (depth > 0 && textView.getText().length() > 0) {
            try {
                // Truncation happens only when the laid-out text has more lines than allowed; this
                // needs a layout, so calling before layout lands in the catch below.
                if (textView.getLineCount() > depth) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    CharSequence temp = textView.getText();
                    // Cuts three characters before the end of the last allowed line (line index
                    // depth - 1). This leaves room for the "..." added below.
                    int position = textView.getLayout().getLineEnd(depth - 1) - 3;
                    // If a '(' lies fewer than 10 characters before the cut, the cut moves back to
                    // it so the parenthesized segment is dropped whole. For example, a line end of
                    // 60 gives position 57; a '(' at 52 is 5 back, so the cut is at 52.
                    int indexOf = textView.getText().toString().lastIndexOf("(", position);
                    builder.append(temp.subSequence(0, indexOf >= 0 && position - indexOf < 10 ? indexOf : position));
                    builder.append("...");
                    textView.setText(EllipsizeUtils.toEmoticonSpannableChunked(context, builder, (int) textView.getTextSize()));
                    hasEllipsize = true;
                }
            } catch (Exception e) {
                hasEllipsize = false;
            }
        }

        // Linkify runs only for text shorter than max; the retry passes 2000 as max.
        if (textView.length() < max) {
            Linkify.addLinks(textView, StringUtils.getEmailPattern(), "mailto:");
            // Matched URLs are prefixed with this app-scheme URL plus the "iggurl" query key, so
            // the stored link points into the app.
            String privateUrl = String.format("%s/?%s=", "com.syvitia.android.linkmessenger://message_private_url", "iggurl");
            Linkify.addLinks(textView, StringUtils.getUrlPattern(), privateUrl);
            Linkify.addLinks(textView, StringUtils.getPhonePattern(), "callto:", StringUtils.PHONE_MATCH_FILTER, null);
        }
        CharSequence temp = textView.getText();
        if (temp instanceof Spannable) {
            int end = temp.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // The copy gets the replacement spans, while start and end offsets are still read from
            // the original spannable sp.
            SpannableStringBuilder style = new SpannableStringBuilder(temp);

            for (int index = 0; index < urlSpans.length; index++) {
                URLSpan urlSpan = urlSpans[index];
                style.removeSpan(urlSpan);

                style.setSpan(new LinkClickableSpan(context, urlSpan.getURL(), url, R.color.content_text_clickable_color), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // When depth is between 1 and 8 and the last URL ends with "...", the ellipsis was
                // absorbed into the link. The method then restores the source text, allows one
                // more line and recomputes.
                if (depth - 5 <= 3 && depth > 0 && index == urlSpans.length - 1 && urlSpan.getURL().endsWith("...")) {
                    textView.setMaxLines(depth + 1);
                    textView.setText(sourceText);
                    int leftLineCount = ellipsizeText(context, textView, url, depth + 1, 2000);
                    // Bit 1 (value 2) marks this retry and bit 0 marks truncation. A retry at
                    // depth 4 returning 17 becomes (17 >> 2 << 2) + 3 = 19.
                    return (leftLineCount >> 2 << 2) + 1 + 2;
                }
            }

            textView.setText(EllipsizeUtils.toEmoticonSpannableChunked(context, style, textSize));

        } else {
            SpannableStringBuilder style = new SpannableStringBuilder(temp);
            textView.setText(EllipsizeUtils.toEmoticonSpannableChunked(context, style, textSize));
        }

        // An empty layout reports depth 0, so the result is 0 or 1.
        if (textView.getLineCount() == 0) {
            depth = 0;
        }
        return hasEllipsize ? (depth << 2) + 1 : depth << 2;
    }

    public static void insertMention(final EditText mEtInput, String name) {
        if (!TextUtils.isEmpty(name)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String valueBuilder = mEtInput.getText().toString();
            int valueIndex = mEtInput.getSelectionStart();
            // Only the part before the cursor is searched, so the partial name typed after '@' is
            // what the chip replaces.
            final int atIndex = valueBuilder.substring(0, valueIndex).lastIndexOf("@");
            if (atIndex != -1) {
                if (atIndex > 0) {
                    builder.append(mEtInput.getText().subSequence(0, atIndex));
                }
                // The chip is capped at three quarters of the measured width; a 400 px field gives
                // 300. A field that has not been measured yet gives 0, which leaves the chip
                // uncapped.
                final int maxWidth = (mEtInput.getMeasuredWidth() / 4) * 3;
                builder.append(createTextImageSpanWithWidth(AppUtils.getAppContext(mEtInput.getContext()), "@" + name + "\t", maxWidth));
                // The text after the cursor is appended from the Editable, so spans already there,
                // such as earlier chips, are carried over.
                if (valueIndex < valueBuilder.length()) {
                    builder.append(mEtInput.getText().subSequence(valueIndex, valueBuilder.length()));
                }
                mEtInput.setText(builder);
                mEtInput.setSelection(mEtInput.length());
            }
        }
    }

    /**
     * 指定输入法下用特殊逻辑删除括号段落
     */
    public static void handleMentionDelete(Context context, String action, EditText editText, TextWatcher textWatcher) throws Exception {
        // Deletes one character or the selection. When the character to delete is ")" and it
        // closes a "(...)" run of code characters or "/" that EllipsizeUtils knows as an emoticon,
        // the whole run is deleted instead. It does nothing unless the action names one of
        // INPUT_METHOD_IDS.
        if (!TextUtils.isEmpty(action)) {
            boolean allow = false;
            // Substring match, so the action may carry extra text around the identifier.
            for (int i = 0; i < INPUT_METHOD_IDS.length; i++) {
                if (action.contains(INPUT_METHOD_IDS[i])) {
                    allow = true;
                    break;
                }
            }

            if (allow) {
                // 选中开始
                int selectStart = editText.getSelectionStart();
                // 选中的位置
                int selectEnd = editText.getSelectionEnd();
                String text = editText.getText().toString();

                // 没有选中区域时，删除光标前一个字符
                if (selectStart == selectEnd && selectStart != 0) {
                    // With a collapsed cursor the deletion range becomes the one character before
                    // it; a collapsed cursor at 0 returns just below without changes.
                    selectStart -= 1;
                }
                // 光标在第一个位置 结束
                if (selectStart == selectEnd && selectStart == 0) return;

                // 获取要删除的文本
                String deleteText = text.substring(selectStart, selectStart + 1);
                // 如果文本为 ) 则进入特殊处理
                if (!TextUtils.isEmpty(deleteText) && deleteText.equals(")")) {
                    // Scans left from the ")" and prefixes characters. A "(" completes the run,
                    // and another ")" or a non-code character cancels it (null). Reaching index 0
                    // without "(" leaves a partial run that normally fails the emoticon check.
                    for (int index = selectStart - 1; index >= 0; index--) {
                        String temp = text.substring(index, index + 1);
                        if (TextUtils.isEmpty(temp) || temp.equals(")")) {
                            deleteText = null;
                            break;
                        }
                        if (temp.equals("(")) {
                            deleteText = temp + deleteText;
                            break;
                        }
                        if (StringUtils.isCodeChar(temp.charAt(0)) || temp.equals("/")) {
                            deleteText = temp + deleteText;
                        } else {
                            deleteText = null;
                            break;
                        }
                    }
                }

                // The watcher is detached so the programmatic setText below does not trigger it,
                // and it is re-attached once the selection is restored.
                editText.removeTextChangedListener(textWatcher);
                Context appContext = AppUtils.getAppContext(context);
                int setSelection = 0;
                if (!TextUtils.isEmpty(deleteText) && deleteText.length() > 1) {
                    // A nonzero resource id means the collected "(...)" text is a known emoticon
                    // code.
                    boolean fixNumLimit = EllipsizeUtils.getEmoticonResId(deleteText) != 0;
                    if (fixNumLimit) {
                        // Example: text "hi(ab)" with the cursor at 6 gives selectStart 5 and
                        // deleteText "(ab)". realStart is then 1, so "hi" is kept, the cursor goes
                        // to 2, and the whole code is removed.
                        int realStart = selectStart - deleteText.length();
                        editText.setText(EllipsizeUtils.buildEmoticonSpannable(appContext, text.substring(0, realStart + 1) + text.substring(selectEnd, text.length())));
                        setSelection = text.substring(0, realStart + 1).length();
                    } else {
                        editText.setText(EllipsizeUtils.buildEmoticonSpannable(appContext, text.substring(0, selectStart) + text.substring(selectEnd, text.length())));
                        setSelection = text.substring(0, selectStart).length();
                    }
                } else {
                    // Ordinary deletion: the range from selectStart to selectEnd is removed and
                    // the cursor is placed at selectStart.
                    editText.setText(EllipsizeUtils.buildEmoticonSpannable(appContext, text.substring(0, selectStart) + text.substring(selectEnd, text.length())));
                    setSelection = text.substring(0, selectStart).length();
                }
                editText.setSelection(setSelection);
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Rebuilds an EditText so each "@...\t" segment becomes a bitmap chip of its own text with
     * brackets stripped. userMembers only gates the run and bounds the counter; chip text comes
     * from the existing mention text. Unlike buildMentionText, a trailing tab is not padded and no
     * names are looked up.
     */
    public static void refreshMentions(EditText editText, List<GroupMemberInfo> userMembers) {
        String temp = editText.getText().toString();
        if (!TextUtils.isEmpty(temp) && userMembers != null && userMembers.size() != 0) {
            final int textSize = (int) editText.getTextSize();
            Context context = AppUtils.getAppContext(editText.getContext());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int nameIndex = 0;
            boolean match = false;

            int atIndex = temp.indexOf("@");
            while (atIndex >= 0) {
                int tabIndex = temp.indexOf("\t");
                if (tabIndex < 0) {
                    builder.append(temp);
                    temp = "";
                    break;
                }

                if (atIndex > tabIndex) {
                    builder.append(temp, 0, tabIndex);
                    tabIndex++;
                    temp = temp.substring(tabIndex, temp.length());
                } else {
                    String szText = temp.substring(atIndex, tabIndex + 1);
                    builder.append(temp, 0, atIndex);
                    temp = temp.substring(atIndex + szText.length(), temp.length());
                    // 有些特殊的，昵称 + szText 要拼回去
                    String nicknameTemp = null;
                    int nicknameIndex = szText.lastIndexOf("@");
                    if (nicknameIndex > 0) {
                        nicknameTemp = szText.substring(0, nicknameIndex);
                        szText = szText.substring(nicknameIndex, szText.length());
                    } else {
                        nicknameTemp = null;
                    }

                    if (nicknameTemp != null) {
                        if (szText.indexOf(nicknameTemp) == -1) {
                            builder.append(nicknameTemp);
                        }
                    }
                    // The chip keeps the underlying "@...\t" characters, so calling this method
                    // again finds the same segments.
                    builder.append(createTextImageSpanWithWidth(context, ContactNameUtil.stripBrackets(szText), 0));
                    match = true;
                    nameIndex++;
                    // The counter stops at the last member instead of ending the loop, so every
                    // remaining mention is still turned into a chip.
                    if (nameIndex >= userMembers.size()) {
                        nameIndex = userMembers.size() - 1;
                    }
                }

                atIndex = temp.indexOf("@");
            }

            // 后面可能还带着字符
            if (temp.length() > 0) {
                builder.append(temp);
            }
            // The emoticon conversion runs only when at least one chip was built; otherwise the
            // plain rebuilt text is set.
            if (match) {
                editText.setText(EllipsizeUtils.toEmoticonSpannableChunked(context, builder, textSize));
            } else {
                editText.setText(builder);
            }
        }
    }

    /**
     * Same parsing as buildMentionText, but names come only from displayNames, which must match
     * userNames in length for any name to resolve. Every resolved mention gets a ProfileClickSpan
     * with the fixed scene value 3 and isGroup. Returns null when nothing matched, an input is
     * missing, or an exception occurs.
     */
    public static Spannable buildMentionSpan(Context context, final boolean isGroup, String temp, final String[] userNames, final String[] displayNames, int maxWidth) {
        if (!TextUtils.isEmpty(temp) && userNames != null && displayNames != null) {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String text = temp;
                boolean match = false;
                int nameIndex = 0;

                // 末尾是 tab 时补一个空格，下面就能用最多的那个逻辑来处理了
                if (text.endsWith("\t")) {
                    text = text + " ";
                }
                int atIndex = text.indexOf("@");
                while (atIndex >= 0) {
                    int tabIndex = text.indexOf("\t");
                    if (tabIndex < 0) {
                        builder.append(text);
                        text = "";
                        break;
                    }

                    if (atIndex > tabIndex) {
                        builder.append(text, 0, tabIndex);
                        tabIndex++;
                        text = text.substring(tabIndex, text.length());
                    } else {
                        String szText = text.substring(atIndex, tabIndex + 1);

                        builder.append(text, 0, atIndex);
                        text = text.substring(atIndex + szText.length(), text.length());

                        // 有些特殊的，昵称 + szText 要拼回去
                        String nicknameTemp = null;
                        int nicknameIndex = szText.lastIndexOf("@");
                        if (nicknameIndex > 0) {
                            nicknameTemp = szText.substring(0, nicknameIndex);

                            szText = szText.substring(nicknameIndex, szText.length());

                        }

                        String displayName = null;
                        if (displayNames != null) {
                            if (displayNames.length == userNames.length) {
                                displayName = displayNames[nameIndex];
                            }
                        }

                        // The dot-suffix check uses the name before stripping, as in
                        // buildMentionText, because stripping may remove what the check looks at.
                        boolean hasDot = ContactNameUtil.hasDotSuffix(displayName);
                        displayName = ContactNameUtil.stripBrackets(displayName);

                        // 名字为空时为无效用户
                        boolean hasName = !TextUtils.isEmpty(displayName);
                        if (hasName) {
                            // 重建名字
                            szText = "@" + displayName + "\t";

                            if (!TextUtils.isEmpty(nicknameTemp) && szText.indexOf(nicknameTemp) >= 0) {
                                // 昵称不拼回去
                                nicknameTemp = null;
                            }
                        }

                        if (nicknameTemp != null) {
                            if (szText.indexOf(nicknameTemp) == -1) {
                                builder.append(nicknameTemp);
                            }
                        }

                        if (hasName) {
                            final int length1 = builder.length();
                            // 先把名字拼上去
                            builder.append("@");
                            builder.append(displayName);

                            if (hasDot) {
                                // 插入图标标志
                                final int length2 = builder.length();
                                builder.append("img");
                                ImageSpan imageSpan = null;
                                Drawable squareDrawable = getSquareIcon(context);
                                if (maxWidth > 0 && squareDrawable != null) {
                                    squareDrawable.setBounds(0, 0, (int) (maxWidth * 0.9), (int) (maxWidth * 0.9));
                                    imageSpan = new ImageSpan(squareDrawable, ImageSpan.ALIGN_BASELINE);
                                } else {
                                    imageSpan = new ImageSpan(context, R.drawable.ic_office_square, ImageSpan.ALIGN_BASELINE);
                                }
                                builder.setSpan(imageSpan, length2, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            builder.append("\t");

                            // Here the click span is added for every resolved name, whether or not
                            // an icon was inserted.
                            builder.setSpan(new ProfileClickSpan(userNames[nameIndex], context, 3, displayName, isGroup, maxWidth), length1, builder.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        match = true;
                        nameIndex++;
                        // Clamping instead of breaking means extra mentions beyond the names array
                        // reuse the last username and display name.
                        if (nameIndex >= userNames.length) {
                            nameIndex = userNames.length - 1;
                        }
                    }
                    atIndex = text.indexOf("@");
                }

                // 后面可能还带着字符
                if (text.length() > 0) {
                    builder.append(text);
                }

                return (match ? maxWidth > 0 ? EllipsizeUtils.toEmoticonSpannableChunked(context, builder, maxWidth) : EllipsizeUtils.toEmoticonSpannable(context, builder) : null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Consumes the ACTION_UP that follows a long click so the view does not also treat it as a
     * click; other code must set TAG_LONG_CLICK to true when a long click fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setLongClickTouchListener(View view) {
        // The tag must start as a Boolean, because onTouch unboxes it on every ACTION_UP.
        view.setTag(R.id.TAG_LONG_CLICK, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (view != null) {
                            // The flag is reset before the event is consumed, so only the first up
                            // event after a long click is swallowed.
                            boolean longClick = (boolean) view.getTag(R.id.TAG_LONG_CLICK);
                            if (longClick) {
                                view.setTag(R.id.TAG_LONG_CLICK, false);
                                return true;
                            }
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Maps the members' nicknames, with brackets stripped, into an array and renders the mentions
     * positionally as bitmap chips through buildNicknameText. An empty text or empty list returns
     * null.
     */
    public static Spannable buildGroupMentionText(Context context, String temp, List<GroupMemberInfo> userMembers, int maxWidth) {
        int size;
        if (!TextUtils.isEmpty(temp) && userMembers != null && userMembers.size() != 0) {
            size = userMembers.size();
            String[] nicknameDatas2 = new String[size];
            for (int j = 0; j < size; j++) {
                nicknameDatas2[j] = ContactNameUtil.stripBrackets(userMembers.get(j).getNickName());
            }
            return buildNicknameText(context, temp, nicknameDatas2, maxWidth);
        }

        return null;
    }

    /**
     * Same as buildGroupMentionText, but it reads nicknames from Friend objects.
     */
    public static Spannable buildFriendMentionText(Context context, String temp, List<Friend> friends, int maxWidth) {
        int size;
        if (!TextUtils.isEmpty(temp) && friends != null && friends.size() != 0) {
            size = friends.size();
            String[] nicknameDatas = new String[size];
            for (int j = 0; j < size; j++) {
                nicknameDatas[j] = ContactNameUtil.stripBrackets(friends.get(j).getNickName());
            }
            return buildNicknameText(context, temp, nicknameDatas, maxWidth);
        }
        return null;
    }

    private static Spannable buildNicknameText(Context context, String temp, String[] nicknameDatas, int maxWidth) {
        if (!TextUtils.isEmpty(temp) && nicknameDatas.length != 0) {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String text = temp;
                int nameIndex = 0;
                boolean match = false;

                // 末尾是 tab 时补一个空格，下面就能用最多的那个逻辑来处理了
                if (text.endsWith("\t")) {
                    text = text + " ";
                }
                Context appContext = AppUtils.getAppContext(context);
                int atIndex = text.indexOf("@");
                while (atIndex >= 0) {
                    int tabIndex = text.indexOf("\t");
                    if (tabIndex < 0) {
                        builder.append(text);
                        text = "";
                        break;
                    }

                    if (atIndex > tabIndex) {
                        builder.append(text, 0, tabIndex);
                        tabIndex++;
                        text = text.substring(tabIndex, text.length());
                    } else {
                        String szText = text.substring(atIndex, tabIndex + 1);
                        builder.append(text, 0, atIndex);
                        text = text.substring(atIndex + szText.length(), text.length());
                        // 有些特殊的，昵称 + szText 要拼回去
                        String nicknameTemp = null;
                        int nicknameIndex = szText.lastIndexOf("@");
                        if (nicknameIndex > 0) {
                            nicknameTemp = szText.substring(0, nicknameIndex);
                            szText = szText.substring(nicknameIndex, szText.length());
                        }

                        String displayName = null;
                        // Null and empty nicknames both count as missing here, so the chip falls
                        // back to the text typed in the message.
                        if (!TextUtils.isEmpty(nicknameDatas[nameIndex])) {
                            displayName = nicknameDatas[nameIndex];
                        }
                        // 名字为空时为无效用户
                        boolean hasName = !TextUtils.isEmpty(displayName);
                        if (hasName) {
                            // 重建名字
                            szText = "@" + displayName + "\t";
                            if (!TextUtils.isEmpty(nicknameTemp) && szText.indexOf(nicknameTemp) >= 0) {
                                // 昵称不拼回去
                                nicknameTemp = null;
                            }
                        }

                        // Unlike buildMentionText, an unresolved mention is still kept, because
                        // the chip below is always built from szText.
                        if (nicknameTemp != null) {
                            if (szText.indexOf(nicknameTemp) == -1) {
                                builder.append(nicknameTemp);
                            }
                        }
                        // 加载字符图片
                        builder.append(createTextImageSpanWithWidth(appContext, szText, 0));
                        // The chip replaces the segment, so a caller's maxWidth affects only the
                        // emoticon conversion at the end and not the chip width.
                        match = true;
                        nameIndex++;
                        // The counter is clamped, so mentions beyond the list reuse the last
                        // nickname.
                        if (nameIndex >= nicknameDatas.length) {
                            nameIndex = nicknameDatas.length - 1;
                        }
                    }
                    atIndex = text.indexOf("@");
                }

                // 后面可能还带着字符
                if (text.length() > 0) {
                    builder.append(text);
                }

                return (match ? maxWidth > 0 ? EllipsizeUtils.toEmoticonSpannableChunked(appContext, builder, maxWidth) : EllipsizeUtils.toEmoticonSpannable(appContext, builder) : null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Applies the same email, app-scheme URL and phone linkification as ellipsizeText, with no
     * length limit or truncation. It swaps each URLSpan for a LinkClickableSpan tied to url.
     */
    public static void linkifyText(Context context, TextView textView, String url) {
        int lineHeight = (int) textView.getTextSize();
        Linkify.addLinks(textView, StringUtils.getEmailPattern(), "mailto:");
        String privateUrl = String.format("%s/?%s=", "com.syvitia.android.linkmessenger://message_private_url", "iggurl");
        Linkify.addLinks(textView, StringUtils.getUrlPattern(), privateUrl);
        Linkify.addLinks(textView, StringUtils.getPhonePattern(), "callto:", StringUtils.PHONE_MATCH_FILTER, null);

        CharSequence sequence = textView.getText();
        // Text set as a plain String is not Spannable, so it is left untouched.
        if (sequence instanceof Spannable) {
            int end = sequence.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(sequence);

            for (int i = 0; i < urlSpans.length; i++) {
                URLSpan urlSpan = urlSpans[i];
                style.removeSpan(urlSpan);
                style.setSpan(new LinkClickableSpan(context, urlSpan.getURL(), url, R.color.content_text_clickable_color), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(EllipsizeUtils.toEmoticonSpannableChunked(context, style, lineHeight));
        }
    }

    /**
     * Sets bounds so the drawable is the given height and keeps its aspect ratio; a 100 by 50
     * drawable scaled to height 20 gets bounds 40 by 20. The same drawable is returned, with its
     * bounds changed.
     */
    public static Drawable scaleDrawable(float height, Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int realHeight = drawable.getIntrinsicHeight();
        int toHeight = (int) height;
        int toWidth = (int) ((float) width / realHeight * height);
        drawable.setBounds(0, 0, toWidth, toHeight);
        return drawable;
    }

    /**
     * Font metrics report ascent as a negative offset above the baseline; the absolute value gives
     * its height in pixels for this text size.
     */
    public static int getTextAscent(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) Math.abs(paint.getFontMetrics().ascent);
    }

    /**
     * Opacity is an alpha value from 0 (transparent) to 255 (opaque). Newer platforms use
     * setImageAlpha, which changes the image alpha.
     */
    @SuppressLint("NewApi")
    public static void setImageOpacity(ImageView imageView, int opacity) {
        final boolean jbMr2Up = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (jbMr2Up) {
            imageView.setImageAlpha(opacity);
        } else {
            imageView.setAlpha(opacity);
        }
    }

    /**
     * On KitKat it turns on translucent status and colors the SystemBarInsets status view with the
     * colorId resource. On Lollipop and later it sets the window's status bar color directly.
     * Returns null only when the context is null.
     */
    @SuppressLint("NewApi")
    public static SystemBarInsets setStatusBarTint(Context activity, Window window, int colorId) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    WindowManager.LayoutParams winParams = window.getAttributes();
                    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    winParams.flags |= bits;
                    window.setAttributes(winParams);
                }
            }

            // The insets helper is created after the translucent flag is applied, so it sees the
            // updated window attributes.
            SystemBarInsets mTintManager = new SystemBarInsets(activity, window);
            mTintManager.hasTranslucentBar = true;

            if (mTintManager.translucentStatus) {
                mTintManager.statusBarView.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                if (mTintManager.translucentStatus) {
                    mTintManager.statusBarView.setBackgroundResource(colorId);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // colorId is resolved to a color value here, while the KitKat branch passes it as
                // a background resource.
                window.setStatusBarColor(activity.getResources().getColor(colorId));
            }
            return mTintManager;
        }

        return null;
    }

    /**
     * Ensures that the text ends with exactly one zero-width space, so repeated calls do not stack
     * them. An empty input returns "" and a null input returns null.
     */
    public static String appendZeroWidthSpace(CharSequence temp) {
        if (!TextUtils.isEmpty(temp)) {
            char lastChar = temp.charAt(temp.length() - 1);
            if (lastChar != '\u200B') {
                return temp.toString() + "\u200B";
            }
        }

        return (temp != null ? temp.toString() : null);
    }

    /**
     * Removes one trailing zero-width space if present, the inverse of appendZeroWidthSpace; other
     * input is returned as given.
     */
    public static CharSequence removeZeroWidthSpace(CharSequence temp) {
        if (!TextUtils.isEmpty(temp)) {
            char lastChar = temp.charAt(temp.length() - 1);
            if (lastChar == '\u200B') {
                return temp.subSequence(0, temp.length() - 1);
            }
        }

        return temp;
    }

    /**
     * Uses the theme-aware getDrawable overload on Lollipop and later. A null context gives null,
     * and the mention builders then fall back to an ImageSpan built from the resource id.
     */
    @SuppressLint("NewApi")
    public static Drawable getSquareIcon(Context context) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(R.drawable.ic_office_square, null);
            } else {
                return context.getResources().getDrawable(R.drawable.ic_office_square);
            }
        }

        return null;
    }

    /**
     * Does nothing when NetworkUtils reports no hardware-acceleration support; otherwise it
     * switches the view between hardware and software layers.
     */
    public static void setHardwareLayer(View view, boolean hardware) {
        if (NetworkUtils.supportsHardwareAcceleration()) {
            if (hardware) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Sets FLAG_HARDWARE_ACCELERATED on the window whenever support is reported.
     */
    public static void enableHardwareAccelerated(Window window, boolean enable) {
        if (NetworkUtils.supportsHardwareAcceleration()) {
            int flag = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            window.setFlags(flag, flag);
        }
    }

    /**
     * Strips the brackets from the nickname, highlights word within it, and appends an office icon
     * for dot-suffixed names. An empty nickname returns null.
     */
    public static CharSequence buildHighlightedName(Context context, String nickname, String word, boolean usePinyin) {
        CharSequence displayName = null;
        if (TextUtils.isEmpty(nickname)) {
            return displayName;
        }

        boolean hasDot = ContactNameUtil.hasDotSuffix(nickname);
        nickname = ContactNameUtil.stripBrackets(nickname);
        Context appContext = AppUtils.getAppContext(context);

        if (hasDot) {
            SpannableString htmlString = createHighlightedText(appContext, nickname, word, false);

            ImageSpan imageSpan = new ImageSpan(appContext, R.drawable.ic_office, ImageSpan.ALIGN_BASELINE);
            SpannableStringBuilder colorBuilder = new SpannableStringBuilder(htmlString);

            // The "[" character is only a placeholder for the ImageSpan placed directly after the
            // highlighted name.
            int typePosition = colorBuilder.length();
            String typeSign = "[";
            colorBuilder.append(typeSign);
            colorBuilder.setSpan(imageSpan, typePosition, colorBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            displayName = colorBuilder;
        } else {
            displayName = createHighlightedText(appContext, nickname, word, false);
        }


        return displayName;
    }
}
