/*
 * An ImageView that draws exactly as its parent does, since draw only delegates to super; the two
 * shorter constructors chain into the three-argument one with null attributes and a default style
 * of 0.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChatImageView extends ImageView {

    private final boolean scaleEnabled = false;
    private int columnCount = 3;
    private int rowCount = 3;

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatImageView(Context context) {
        this(context, null);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
