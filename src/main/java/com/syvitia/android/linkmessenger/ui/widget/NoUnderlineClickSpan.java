/*
 * Clickable text span that keeps the default link drawing but turns off the underline; a click
 * does nothing unless a subclass overrides onClick.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineClickSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
