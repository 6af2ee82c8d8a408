/*
 * Provides the two listeners for the guide pager. One sizes the first guide page against the pager
 * and sets the adapter's image layout mode; the other reports selected pages through
 * SignStepEvent.reportAction.
 */
package com.syvitia.android.linkmessenger.guide;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;

import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.utils.AppLogger;
import com.syvitia.widget.CustomViewPager;

/**
 * Has no fields or methods of its own. The guide listeners are its nested classes
 * WidthChangeListener and PageViewReporter.
 */
public final class GuideHelper {

    /**
     * Shares state with GuidePagerAdapter by writing its package-private imageLayoutMode field
     * directly. It then relies on the adapter returning POSITION_NONE so that the pages are
     * rebuilt.
     */
    public static final class WidthChangeListener implements CustomViewPager.OnWidthChangeListener {
        final GuidePagerAdapter adapter;
        final Activity activity;

        public WidthChangeListener(GuidePagerAdapter adapter, Activity activity) {
            this.adapter = adapter;
            this.activity = activity;
        }

        @Override
        public final void onWidthChanged(int w, int h) {
            // A null adapter makes the callback do nothing; otherwise activity must be non-null.
            if (adapter != null) {
                Resources resources = activity.getResources();
                Drawable ic_guide_01 = resources.getDrawable(adapter.guideResIds[0][0]);
                Drawable ic_guide_text_01 = resources.getDrawable(adapter.guideResIds[0][1]);
                int ic_guide_01_height = ic_guide_01.getIntrinsicHeight();
                int ic_guide_01_width = ic_guide_01.getIntrinsicWidth();
                int ic_guide_text_01_height = ic_guide_text_01.getIntrinsicHeight();
                // 图片按宽度放大后加上文字的高度超过父布局时，改为中间区域缩放
                if (w > ic_guide_01_width && ic_guide_01_width != 0) {
                    ic_guide_01_height = Math.round((float) ic_guide_01_height / ic_guide_01_width * w);
                }
                int i = ic_guide_text_01_height + ic_guide_01_height;
                AppLogger.logDebug("guide", "parent: " + h + " i: " + i);
                if (i > h) {
                    adapter.imageLayoutMode = 1;
                } else {
                    adapter.imageLayoutMode = 0;
                }
                // Needed so that pages already created are destroyed and rebuilt with the new
                // mode.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static final class PageViewReporter implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            // 上报引导页浏览
            switch (position) {
                case 1:
                    SignStepEvent.reportAction("guide2");
                    break;
                case 2:
                    SignStepEvent.reportAction("guide3");
                    break;
                case 3:
                    SignStepEvent.reportAction("guide4");
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    }
}
