/*
 * An ImageView that sizes its height from its width by the image drawable's height-to-width ratio,
 * plus top and bottom padding, unless the scale type is CENTER_CROP, where normal measuring
 * applies. Each setter recomputes the ratio after the parent has applied the change, so measuring
 * uses the newest image.
 */
package com.syvitia.android.linkmessenger.guide.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustHeightImageView extends ImageView {
	private float heightRatio;

	public AdjustHeightImageView(Context context) {
		super(context);
		getImageSize();
	}

	public AdjustHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getImageSize();
	}

	/**
	 * Reads only the image drawable, not the background. When there is no drawable or its
	 * intrinsic width is 0, the previous ratio stays; at first that ratio is 0, so the measured
	 * height is just the padding.
	 */
	private void getImageSize() {
		Drawable d = getDrawable();
		if (d != null) {
			float intrinsicWidth = (float) d.getIntrinsicWidth();
			float intrinsicHeight = (float) d.getIntrinsicHeight();
			if (intrinsicWidth != 0)
				this.heightRatio = intrinsicHeight / intrinsicWidth;
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		getImageSize();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		getImageSize();
	}

	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		getImageSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows the drawable's aspect ratio unless center-cropping.

        if(getScaleType() != ScaleType.CENTER_CROP){
        	int width = MeasureSpec.getSize(widthMeasureSpec);
    		// Uses the width spec's size whatever its mode. Example: width 300 and a 200x100
    		// drawable (ratio 0.5) give floor(150) = 150, plus padding.
    		int height = (int) Math.floor(width * heightRatio);
    		setMeasuredDimension(width, height + getPaddingBottom() + getPaddingTop());
        }else{ 
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}
}
