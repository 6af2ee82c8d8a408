/*
 * Shows the sticker face templates for one avatar as swipeable pages, each a FaceSelectFragment,
 * with an icon tab strip above and a circle indicator below. onCreate loads the face list from the
 * sticker image module and builds the adapter, the tabs and the listeners. It also shows an
 * animated guide on the first launch only. FacePageListener handles each page change: it hands the
 * indicator to that page's fragment, switches tab icons between their chosen and unchosen forms,
 * and moves the selector bar under the active tab. The fragments map is shared by the adapter, the
 * page listener, onActivityResult and onDestroy, which use it to forward results to cached pages
 * and to stop their faces.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.ui.widget.PagerSlidingTabStrip;
import com.syvitia.android.linkmessenger.ui.widget.SelHorizontalView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.StickerFace;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.ScreenUtil;
import com.syvitia.widget.CustomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;

public class StickerFaceSelectActivity extends StickerFaceLoadingActivity implements FaceSelectFragment.ItemSelectionListener {
    private CustomViewPager viewPager;
    /**
     * Fragments keyed by page position. instantiateItem fills this lazily, so a position has no entry
     * until its page has been created.
     */
    private HashMap<Integer, FaceSelectFragment> fragments = new HashMap<>();
    private PagerSlidingTabStrip tabStrip;
    private SelHorizontalView selector;
    private CirclePageIndicator indicator;
    private ImageView guideView;
    /**
     * Face list from the sticker image module; tabs, pages and tab icons all index into it, so
     * position i in each refers to the same face.
     */
    private List<StickerFace> stickers;

    /**
     * Last selected page, or -1 after a tab click; it is compared with the new page to choose the
     * tag passed to bindIndicator.
     */
    private int selectedPosition;

    /**
     * The avatar path travels under the "picture_avatar" extra and is read back into avatar in
     * onCreate, and each new fragment receives it.
     */
    public static void launch(Context context, String avatarPath) {
        Intent intent = new Intent(context, StickerFaceSelectActivity.class);
        intent.putExtra("picture_avatar", avatarPath);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatar = getIntent().getStringExtra("picture_avatar");

        getPresenter();
        stickers = CoreManager2.getInstance().getStickerImageModule().getFaces();

        setContentView(R.layout.activity_sticker_face_select);
        StatisticsAgent.getInstance().onEvent("01000068");

        setTitle(R.string.diy_title_template);
        initTitleBarBack();

        selector = (SelHorizontalView) findViewById(R.id.iv_sel);
        guideView = (ImageView) findViewById(R.id.iv_guide);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // A limit equal to the face count keeps every created page alive, so fragments held in the
        // map are not torn down while swiping.
        viewPager.setOffscreenPageLimit(stickers.size());
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setExtraSpacing(getResources().getDimensionPixelOffset(R.dimen.MiddleMargin));
        // 均分
        final int width = ScreenUtil.getScreenWidth() / 4;
        tabStrip.setLastDividerShow(false);
        tabStrip.setTabWidth(width);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);

        FacePagerAdapter pagerAdapter = new FacePagerAdapter(getSupportFragmentManager(), stickers);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabStrip.setOnPageChangeListener(new FacePageListener());
        tabStrip.setTabItemClickListener(new TabClickListener());

        // The flag defaults to true and is set to false at the end of onCreate on either branch,
        // so the guide appears on the first launch only.
        if (SystemConfig.getInstance().getBoolean("FACE_SELECT_GUIDE", true)) {
            guideView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
            // Places the guide around the screen centre: e.g. at 1080 px wide and density 3,
            // leftMargin is 540 - 240 = 300 px; the top margin centres within the height minus 150
            // dp, then moves up by 110 dp.
            params.leftMargin = ScreenUtil.getScreenWidth() / 2 - ScreenUtil.dpToPx(80.0F);
            params.topMargin = (ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(150.0F)) / 2 - ScreenUtil.dpToPx(110.0F);
            guideView.setLayoutParams(params);
            ((AnimationDrawable)guideView.getBackground()).start();
        }

        SystemConfig.getInstance().putBoolean("FACE_SELECT_GUIDE", false);
    }

    /**
     * Resets selectedPosition to -1 so the page change that follows a tab tap is given tag 1 by
     * FacePageListener.
     */
    final class TabClickListener implements PagerSlidingTabStrip.OnTabItemClickListener {

        @Override
        public final void onTabClick(int position) {
            // tab被点击切换时重置
            selectedPosition = -1;
        }
    }

    final class FacePageListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageSelected(int position) {
            // Any page change dismisses the guide.
            guideView.setVisibility(View.GONE);
            // 切换指示器
            int tag;

            // Tag 1 follows a tab tap, 2 a move to the same or a later page, and 3 a move back;
            // e.g. going from page 2 to page 1 gives 3.
            if (selectedPosition == -1) {
                tag = 1;
            } else if (selectedPosition <= position) {
                tag = 2;
            } else {
                tag = 3;
            }

            if (indicator != null) {
                indicator.clearAnimation();
                indicator.clearFocus();
                // fragments.get(position) relies on the selected page having been instantiated and
                // recorded in the map before this runs.
                fragments.get(position).bindIndicator(indicator, tag);
            }

            // Stored before the icon loop so the next page change compares against this page.
            selectedPosition = position;
            // Child 0 of the tab strip is taken as the row that holds the tab views.
            LinearLayout tabView = (LinearLayout) tabStrip.getChildAt(0);

            // Skips the icon update when the row has no tab at this position yet; stickers.get(i)
            // assumes one tab per face.
            if (tabView != null && tabView.getChildCount() > position) {
                for(int i = 0; i < tabView.getChildCount(); i++) {
                    View _v = tabView.getChildAt(i);
                    StickerFace face = stickers.get(i);
                    ImageView iv = (ImageView) _v.findViewById(R.id.iv_icon);
                    if (i == position) {
                        ImageLoader.getInstance().displayImage("file://" + face.getIconChosen(), iv);
                        int left = _v.getLeft();
                        int tabWidth = _v.getWidth();
                        // The selector bar takes the active tab's left edge and width and is
                        // redrawn.
                        selector.offset = left;
                        selector.itemWidth = tabWidth;
                        selector.postInvalidate();
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + face.getIconUnChosen(), iv);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }
    }

    /**
     * Picking a face on any page also dismisses the guide.
     */
    @Override
    public final void onItemSelected(FaceInfo sticker) {
        guideView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Looks pages up by keys 0 to size-1 and calls stopAllFaces(true) on each cached fragment
        // found.
        for (int i = 0; i < fragments.size(); i++) {
            FaceSelectFragment fragment = fragments.get(i);
            if (fragment != null) {
                fragment.stopAllFaces(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment of the current page, and only while the map holds more
        // entries than that index.
        if (fragments != null && fragments.size() > viewPager.getCurrentItem()) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates and caches one FaceSelectFragment per face, and also supplies the icon views for the
     * tab strip.
     */
    public final class FacePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabViewProvider {
        private List<StickerFace> faces;

        public FacePagerAdapter(FragmentManager fm, List<StickerFace> list) {
            super(fm);
            faces = list;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Tabs carry icons only, so titles are empty.
            return "";
        }

        @Override
        public final int getCount() {
            return faces.size();
        }

        @Override
        public final Fragment getItem(int position) {
            StickerFace face = faces.get(position);
            // Reuses a cached fragment for the position; otherwise creates one for this face and
            // the avatar, has it report selections to the activity, and caches it.
            FaceSelectFragment fragment = fragments.get(position);
            if (fragment == null) {
                fragment = FaceSelectFragment.newInstance(face.getFaceId(), avatar);
                fragment.selectionListener = StickerFaceSelectActivity.this;

                // Only the first fragment created, while the map is still empty, is bound to the
                // indicator up front with tag 2, so the first page has it before any page change
                // occurs.
                if (fragments.size() == 0) {
                    fragment.bindIndicator(indicator, 2);
                }

                fragments.put(position, fragment);
            }

            return fragment;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Pages restored from saved state skip getItem, so they are recorded here as well.
            fragments.put(position, (FaceSelectFragment) item);
            return item;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so those pages are rebuilt.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public final View getTabView(int position) {
            StickerFace face = faces.get(position);
            // Each tab starts with its unchosen icon; onPageSelected swaps in the chosen one for
            // the active tab.
            View _v = LayoutInflater.from(StickerFaceSelectActivity.this).inflate(R.layout.layout_face_tab_item, null);
            ImageView iv = (ImageView) _v.findViewById(R.id.iv_icon);
            ImageLoader.getInstance().displayImage("file://" + face.getIconUnChosen(), iv);
            return _v;
        }
    }
}
