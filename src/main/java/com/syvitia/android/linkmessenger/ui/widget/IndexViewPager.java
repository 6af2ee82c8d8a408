/*
 * A ViewPager whose swipe paging can be turned off: scanScrollEnabled gates both touch
 * interception and touch handling, while setCurrentItem still changes pages from code whatever the
 * flag.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，允许控制左右滑动，默认允许滑动
 */
public class IndexViewPager extends ViewPager {

	private boolean scanScrollEnabled = true; // 默认滑动

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否允许滑动切换
	 * 
	 * @param scanScrollEnabled
	 *        true--允许滑动 false--不允许滑动
	 */
	public void setCanScroll(boolean scanScrollEnabled) {
		this.scanScrollEnabled = scanScrollEnabled;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// Returning false when disabled means the pager does not consume the touch, so swipes
		// never move the page.
		return scanScrollEnabled ? super.onTouchEvent(arg0) : false;
	}

	@Override
	public final void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// When disabled the pager never intercepts, so child views receive the whole gesture.
		return scanScrollEnabled ? super.onInterceptTouchEvent(arg0) : false;
	}

}
