/*
 * Image span that centers its drawable on the text line. getSize reports font metrics that make
 * the line as tall as the drawable, and draw places the drawable midway between the line's top and
 * bottom.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public VerticalCenterImageSpan(Drawable b, int verticalAlignment) {
        super(b, ALIGN_BASELINE);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start,
            int end, FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;
            // The drawable is split around the baseline with fontHeight/4 more above than below: a
            // font height of 40 and a drawable height of 60 give top 20 and bottom 40, so ascent
            // -40 and descent 20 span exactly 60. Integer division truncates odd values.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The reported width is the drawable's right edge, which equals its width when its bounds
        // start at x 0.
        return rect.right;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start,
            int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // For a line from top 0 to bottom 80 and a 60 px drawable: (80 - 60) / 2 + 0 = 10, leaving
        // 10 px above and below.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
