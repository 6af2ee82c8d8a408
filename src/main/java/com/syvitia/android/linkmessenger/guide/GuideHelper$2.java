package com.syvitia.android.linkmessenger.guide;

import android.support.v4.view.ViewPager;

import com.syvitia.im.core.report.SignStepEvent;

/**
 * Reports guide page views. Position n is sent as "guide" followed by n + 1, and position 0 is
 * never reported from here.
 */
public final class GuideHelper$2 implements ViewPager.OnPageChangeListener {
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
