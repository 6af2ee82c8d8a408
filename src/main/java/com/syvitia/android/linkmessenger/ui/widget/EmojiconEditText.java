/*
 * An EditText that shows emoticon text as image spans. The constructors that take attributes
 * rebuild the initial text with emoticon spans at the field's text size. On every text change,
 * spans whose drawable level is 0 are removed and the emoticon conversion runs again on the live
 * text at a fixed size of toPx(19).
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.utils.DisplayUtil;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructors with attributes convert the initial text; the one-argument
		// constructor leaves it as is.
		applyEmojis(attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyEmojis(attrs);
	}

	private void applyEmojis(AttributeSet attrs) {
		String s = getText().toString();
		setText(EllipsizeUtils.buildEmoticonSpannableChunked(getContext(), s, (int) getTextSize()));

	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		try {
			DynamicDrawableSpan[] list = getText().getSpans(0, text.length(), DynamicDrawableSpan.class);
			for (int i = 0; i < list.length; i++) {
				DynamicDrawableSpan span = list[i];
				Drawable d = span.getDrawable();
				if (d != null && d.getLevel() == 0) {
					getText().removeSpan(span);
				}
			}
			EllipsizeUtils.toEmoticonSpannableChunked(getContext(), getText(), DisplayUtil.toPx(19.0F));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
