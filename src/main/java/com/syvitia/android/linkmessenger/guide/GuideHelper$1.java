package com.syvitia.android.linkmessenger.guide;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.syvitia.utils.AppLogger;
import com.syvitia.widget.CustomViewPager;

/**
 * Picks the adapter's image layout mode once the pager's real size is known.
 */
public final class GuideHelper$1 implements CustomViewPager.OnWidthChangeListener {
    final GuidePagerAdapter adapter;
    final Activity activity;

    public GuideHelper$1(GuidePagerAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final void onWidthChanged(int w, int h) {
        // A null adapter makes this a no-op, and the mode stays unchanged.
        if (adapter != null) {
            GuidePagerAdapter guideAdapter = adapter;
            Resources resources = activity.getResources();
            // Only the first page's drawables are measured. The resulting mode is applied to every
            // page.
            Drawable ic_guide_01 = resources.getDrawable(guideAdapter.guideResIds[0][0]);
            Drawable ic_guide_text_01 = resources.getDrawable(guideAdapter.guideResIds[0][1]);
            int ic_guide_01_height = ic_guide_01.getIntrinsicHeight();
            int ic_guide_01_width = ic_guide_01.getIntrinsicWidth();
            int ic_guide_text_01_height = ic_guide_text_01.getIntrinsicHeight();
            // 图片按宽度放大后加上文字的高度超过父布局时，改为中间区域缩放
            if (w > ic_guide_01_width && ic_guide_01_width != 0) {
                ic_guide_01_height = Math.round((float) ic_guide_01_height / ic_guide_01_width * w);
            }
            int i = ic_guide_text_01_height + ic_guide_01_height;
            AppLogger.logDebug("guide", "parent: " + h + " i: " + i);
            // When the scaled image plus the text image is taller than the pager, mode 1 (center
            // crop in the remaining space) is used. Otherwise mode 0 keeps the whole image.
            if (i > h) {
                guideAdapter.imageLayoutMode = 1;
            } else {
                guideAdapter.imageLayoutMode = 0;
            }
            // Because getItemPosition returns POSITION_NONE, this rebuilds the pages so the new
            // mode takes effect.
            adapter.notifyDataSetChanged();
        }
    }
}
