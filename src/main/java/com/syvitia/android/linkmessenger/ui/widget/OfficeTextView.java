/*
 * Shows contact names with an optional trailing office icon and colours every match of a search
 * keyword. setTextWithOffice is the single path: it decides from the name whether to flag a group
 * link, strips brackets, appends a zero-width space, highlights matches and sets the icon at the
 * end. getText removes the zero-width space again, so callers see the text without it. Icons are
 * sized to the text size times imageScale and cached on first use, so setImageScale only affects
 * icons built after it.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.utils.DisplayUtil;

public class OfficeTextView extends TextView {
    private Drawable officeDrawable;
    private Drawable vipDrawable;
    private int iconPadding = 0;
    private int drawablePadding = 0;
    private float imageScale = 1.0f;
    /**
     * Stored in lower case by setKeyWord, so matching against a lower-cased copy of the text
     * ignores case.
     */
    private String keyWord;

    public OfficeTextView(Context context) {
        super(context);
    }

    public OfficeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    @Override
    public CharSequence getText() {
        return MentionTextUtils.removeZeroWidthSpace(super.getText());
    }

    public final void setTextWithOffice(CharSequence text, boolean isGroupLink) {
        Drawable officeDrawable = null;
        // Any exception from the name helpers or from loading the icon is swallowed, and the text
        // is still set, without the icon if loading had not finished.
        try {
            // When the caller has not already flagged a group link, the flag comes from the name
            // itself and the brackets are removed from what is shown.
            if (!isGroupLink && !TextUtils.isEmpty(text)) {
                String display = text.toString();
                isGroupLink = ContactNameUtil.hasDotSuffix(display);
                text = ContactNameUtil.stripBrackets(display);
            }
            if (isGroupLink) {
                officeDrawable = getOfficeDrawable();
            }
            setCompoundDrawablePadding(DisplayUtil.dpToPx(5.0f));
        } catch (Exception ex) {
        }

        text = MentionTextUtils.appendZeroWidthSpace(text);
        CharSequence ssb = text;
        if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(text)) {
            String str = text.toString();
            String lowerText = str.toLowerCase();
            // Each search starts after the previous match, so overlapping matches are not coloured
            // twice: keyword "an" in "anna banana" colours 0–2, 6–8 and 8–10.
            int startIndex = lowerText.indexOf(keyWord);
            int keylen = keyWord.length();
            int length = str.length();
            ssb = new SpannableString(str);
            SpannableString span = (SpannableString) ssb;

            int color = getResources().getColor(R.color.contact_search_key);

            while (startIndex >= 0) {
                if (keylen > length) {
                    break;
                }
                span.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + keylen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = lowerText.indexOf(keyWord, startIndex + keylen);
            }
        }

        setText(ssb);
        // The icon goes on the right using bounds already set by scaleDrawable, and null removes
        // any earlier icon.
        setCompoundDrawables(null, null, officeDrawable, null);
    }

    public void setTextValue(Friend friend) {
        setTextWithOffice(ContactNameUtil.getFriendDisplayName(friend), ContactNameUtil.isGroupLinkContact(friend));
    }

    /**
     * Built once and reused, and the local variable of the same name in setTextWithOffice hides
     * this field.
     */
    private Drawable getOfficeDrawable() {
        if (officeDrawable == null) {
            officeDrawable = scaleDrawable(getResources().getDrawable(
                    R.drawable.ic_office));
        }
        return officeDrawable;
    }

    private Drawable getVipDrawable() {
        if (vipDrawable == null) {
            vipDrawable = scaleDrawable(getResources().getDrawable(R.drawable.icon_vip));
        }
        return vipDrawable;
    }

    public void setTextValue(CharSequence text) {
        setTextWithOffice(text, false);
    }

    /**
     * The height is the text size times imageScale and the width keeps the aspect ratio: text size
     * 40 px, scale 1.0 and a 60×30 icon give bounds of 80×40.
     */
    private Drawable scaleDrawable(Drawable drawable) {
        float size = getTextSize() * imageScale;
        int ic_width = (int) (drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() * size);
        drawable.setBounds(0, 0, ic_width, (int) size);
        return drawable;
    }

    /**
     * A null keyword turns off highlighting on the next setTextWithOffice.
     */
    public void setKeyWord(String keyWord) {
        if (keyWord != null) {
            this.keyWord = keyWord.toLowerCase();
        } else {
            this.keyWord = null;
        }
    }
}
