/*
 * Supplies the guide pages to a ViewPager. Each page inflates one layout and shows the image and
 * text image from one row of guideResIds. The page image is laid out according to imageLayoutMode,
 * which GuideHelper.WidthChangeListener sets before it calls notifyDataSetChanged.
 */
package com.syvitia.android.linkmessenger.guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;

public final class GuidePagerAdapter extends PagerAdapter {

    /**
     * Each row is {page image, page text image}. The row count is the page count, and
     * GuideHelper.WidthChangeListener reads row 0 to measure.
     */
    int[][] guideResIds = {
            {R.drawable.ic_guide_01, R.drawable.ic_guide_text_01},
            {R.drawable.ic_guide_02, R.drawable.ic_guide_text_02},
            {R.drawable.ic_guide_03, R.drawable.ic_guide_text_03},
    };
    /**
     * 0. 按原尺寸缩放;1. 中间区域缩放
     */
    int imageLayoutMode = -1;

    @Override
    public final int getCount() {
        return guideResIds.length;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged discard and reinstantiate every page, which is how
     * a new imageLayoutMode reaches pages that are already shown.
     */
    @Override
    public final int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(container.getContext(), R.layout.item_login_guide, null);
        ImageView iv_guide_img = (ImageView) view.findViewById(R.id.iv_guide_img);
        ImageView iv_guide_text = (ImageView) view.findViewById(R.id.iv_guide_text);
        iv_guide_img.setImageResource(guideResIds[position][0]);
        iv_guide_text.setImageResource(guideResIds[position][1]);
        container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // Requires the parent of iv_guide_img in item_login_guide to be a LinearLayout; otherwise
        // this cast throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_guide_img.getLayoutParams();
        // Mode 1 gives the image zero height and weight 1, so it fills the space left by the text
        // and is center-cropped. The initial value -1 and mode 0 both keep the layout height and
        // fit the whole image.
        if (imageLayoutMode == 1) {
            params.height = 0;
            params.weight = 1;
            iv_guide_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            iv_guide_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Applies the changed layout parameters.
        iv_guide_img.requestLayout();
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
