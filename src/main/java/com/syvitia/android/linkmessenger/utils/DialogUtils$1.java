package com.syvitia.android.linkmessenger.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Shows a "typed/limit" counter with the typed count in black, for example 7 characters with a
 * limit of 15 gives "7/15" with the span over "7".
 */
public final class DialogUtils$1 implements TextWatcher {
    ForegroundColorSpan colorSpan;
    final int maxLength;
    final TextView textView;

    public DialogUtils$1(int limitLength, TextView tvCount) {
        maxLength = limitLength;
        textView = tvCount;
        colorSpan = new ForegroundColorSpan(Color.BLACK);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable counts as 0, giving for example "0/15".
        int length = (s == null) ? 0 : s.length();
        String xs = String.valueOf(length);
        String text = xs + "/" + maxLength;

        SpannableString span = new SpannableString(text);
        int spanLength = xs.length();
        span.setSpan(colorSpan, 0, spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(span);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
