/*
 * Sizes an image view so its height follows its width times the drawable's height-to-width ratio,
 * and passes size changes to an optional listener. The ratio is recomputed from the current
 * drawable whenever a drawable or background is set, and onMeasure reads it. Until a drawable with
 * nonzero intrinsic width is seen, the ratio stays 0, so the content height is padding alone.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 继承ImageView实现重新绘制ImageView的大小
 * 
 */
public class AdjustHeightImageView extends ImageView {
	/**
	 * Intrinsic height divided by intrinsic width; 0 until a drawable with nonzero width has been
	 * seen.
	 */
	private float aspectRatio;

	SizeChangeListener sizeChangeListener;

	public AdjustHeightImageView(Context context) {
		super(context);
		getImageSize();
	}

	public AdjustHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getImageSize();
	}

	private void getImageSize() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		} else {
			int ow = d.getIntrinsicWidth();
			// Height is a float so the division below is not integer division: 300 high by 600
			// wide gives 0.5, not 0.
			float oh = d.getIntrinsicHeight();
			// A zero width leaves the earlier ratio in place instead of dividing by zero.
			if (ow != 0) {
				aspectRatio = oh / ow;
			}
		}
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
		// The width is taken as offered, whatever the spec mode, and only the height is derived.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Width 400, ratio 0.5 and padding 8 + 8 give 216. The result is capped at the height the
		// parent offers, unless the parent leaves the height unspecified.
		int ih = (int) Math.floor(w * aspectRatio) + getPaddingBottom()
				+ getPaddingTop();
		h = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || ih <= h) ? ih : h;
		setMeasuredDimension(w, h);
	}

	public void setSizeChangeListener(SizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

	@Override
	public void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (sizeChangeListener != null) {
			// Passes on the new and old sizes after the view has applied them.
			sizeChangeListener.onSizeChange(w, h, ow, oh);
		}
	}

	/**
	 * 监听改变大小接口
	 * 
	 */
	public interface SizeChangeListener {
		void onSizeChange(int w, int h, int ow, int oh);
	}

}
