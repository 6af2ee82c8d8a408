/*
 * A LinearLayout that can hold an OnSizeChangedListener passed through its setter. The listener
 * interface declares no methods, and onSizeChanged only hands the new and old sizes to the parent
 * class.
 */
package com.syvitia.android.linkmessenger.guide.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	private OnSizeChangedListener sizeChangedListener;

	public interface OnSizeChangedListener {
	}

	@SuppressWarnings("unused")
	public CustomLinearLayout(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only forwards to LinearLayout; the stored listener is not read here.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
