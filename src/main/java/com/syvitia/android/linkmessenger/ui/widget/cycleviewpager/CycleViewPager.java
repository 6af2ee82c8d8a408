/*
 * A fragment that shows caller-supplied views in a view pager, with a row of dot indicators and
 * optional automatic paging. Autoplay loops between switchTask and the handler: the runnable sends
 * message 100, and the handler moves one page and reposts the runnable after interval ms. A touch,
 * a drag or settling sets touching and cancels the pending runnable, and going idle or lifting the
 * finger reposts it. With infiniteLoop the list is expected to carry a clone at each end, so there
 * are two fewer dots and onPageSelected maps each clone to its real page. setViews uses views
 * inflated in onCreateView, so it must be called after it.
 */
package com.syvitia.android.linkmessenger.ui.widget.cycleviewpager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.widget.IndexViewPager;
import com.syvitia.android.linkmessenger.ui.widget.cycleviewpager.util.handler.CycleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持自动轮播的ViewPager的Fragment 这里只是实现了简单的圆点作为指示符
 * 
 */
public class CycleViewPager extends BaseFragment implements OnPageChangeListener,
        OnTouchListener {

    private CycleAdapter adapter;
    private IndexViewPager viewPager;
    private LinearLayout indicatorLayout;
    public ViewGroup container;
    public CycleHandler handler;
    private LinearLayout defaultBackground;
    private FrameLayout pagerLayout;
    private List<View> views = new ArrayList<View>();
    /**
     * Milliseconds between automatic switches, read each time the task is posted.
     */
    public int interval = 5000;//轮播间隔
    private int currentPosition = 0;
    private TextView[] indicators;
    private boolean touching = false;//是否正在触摸中，如果是，不进行自动滚动
    /**
     * 是否可以无限循环 默认不循环
     */
    public boolean infiniteLoop = false;
    /**
     * 是否可以自动滚动，默认为false
     */
    public boolean autoScrollEnabled = false;
    /**
     * Message code that tells the handler to advance a page.
     */
    private int switchMessageWhat = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getActivity()).inflate(
                R.layout.cycleviewpager_viewpager_fragment, null);

        viewPager = (IndexViewPager) layout.findViewById(R.id.viewPager);
        viewPager.setOnTouchListener(this);
        indicatorLayout = (LinearLayout) layout
                .findViewById(R.id.viewpagerIndicatorLayout);
        pagerLayout = (FrameLayout) layout
                .findViewById(R.id.viewPagerFragmentLayout);
        defaultBackground = (LinearLayout) layout
                .findViewById(R.id.viewPagerDefaultBg);

        handler = new CycleHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == switchMessageWhat) {
                    if (views.size() == 0)
                        return;
                    if (!touching) {
                        int max = views.size() + 1;
                        // Wraps past the last page: with 5 views and currentPosition 4, the next
                        // position is 0.
                        int position = (currentPosition + 1) % views.size();
                        viewPager.setCurrentItem(position, true);
                        if(position == max){
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                    // Removing before posting keeps exactly one switch pending, so repeated
                    // messages do not speed up paging.
                    handler.removeCallbacks(switchTask);
                    handler.postDelayed(switchTask, interval);
                }
            }
        };

        return layout;
    }

    /**
     * 设置要轮播的View
     */
    public final void setViews(List<View> views, int position) {
        // The fragment keeps its own copy, so later changes to the caller's list do not reach the
        // adapter.
        this.views.clear();

        // An empty list hides the whole pager and returns early, leaving the earlier indicators
        // and adapter untouched.
        if (views.size() == 0) {
            pagerLayout.setVisibility(View.GONE);
            return;
        }
        for (View v : views) {
            this.views.add(v);
        }
        int count = views.size();
        indicators = new TextView[count];
        if (infiniteLoop) {
            // With 5 views in the list, this gives 3 dots.
            count = count - 2;// 支持轮播时，指示器的数目要去掉克隆的两个view
            indicators = new TextView[count];
        }

        indicatorLayout.removeAllViews();

        for (int i = 0; i < indicators.length; i++) {
            View indicator = LayoutInflater.from(getActivity()).inflate(
                    R.layout.cycleviewpager_indicator, null);

            TextView tv = (TextView) indicator.findViewById(R.id.indicator);

            indicators[i] = tv;

            indicatorLayout.addView(indicator);
        }
        adapter = new CycleAdapter();
        // Highlights the first dot before any page is selected.
        updateIndicators(0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // In loop mode paging starts at 1, the first real page after the leading clone; otherwise
        // it starts at the requested position.
        viewPager.setCurrentItem(infiniteLoop ? 1 : (views.size() > 0 ? position
                : 0));
        defaultBackground.setVisibility(View.GONE);
    }

    /**
     * 滑动监听器
     */
    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // Dragging or settling pauses autoplay. Idle hands the pager currentPosition, which onPageSelected may
        // have moved off a clone, and restarts the timer.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            touching = true;
            handler.removeCallbacks(switchTask);
        } else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            viewPager.setCurrentItem(currentPosition, false);
            touching = false;
            handler.postDelayed(switchTask, interval);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With 5 views (clone, A, B, C, clone) max is 4. Position 0 maps to 3 (C), position 4 maps
        // to 1 (A), and the dot index is currentPosition − 1, so C lights dot 2.
        int max = views.size() - 1;
        currentPosition = position;
        if (infiniteLoop) {
            if (position == 0) {
                currentPosition = max - 1;// 当滑动到第一张view，跳转第倒数第二张,第0张为克隆的
            } else if (position == max) {
                currentPosition = 1;// 当滑动到最后一张view，跳转到第二张
            }
            position = currentPosition - 1;
        }
        updateIndicators(position);//更新指示器
    }

    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.drawable.bg_rounded_gray_indicator);
        }
        // Skips the highlight when the position lies past the last dot.
        if(indicators.length > position ){
            indicators[position].setBackgroundResource(R.drawable.bg_rounded_gray_indicator_light);
        }
    }

    /**
     * Turns off swiping on the given pager; a null pager is ignored.
     */
    public static void disableScroll(IndexViewPager viewPager) {
        if (viewPager != null) {
            viewPager.setCanScroll(false);
        }
    }

    /**
     * 实现循环滚动的ViewPager.Adapter
     */
    private final class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the adapter reports a data
            // change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A view may still be attached from an earlier pass, and adding a child that already
            // has a parent throws, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            handler.removeCallbacks(switchTask);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            handler.postDelayed(switchTask, interval);
        }

        // Returning false leaves the touch to the pager, so swiping still works while autoplay is
        // paused.
        return false;
    }

    /**
     * 把自己加到自己的消息队列，实现轮播
     */
    public final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Stops the loop once the fragment is detached or its activity is finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // When autoplay is off, run does nothing, so no message is sent and the loop ends.
            if (autoScrollEnabled) {
                if (!touching) {
                    //在Handler中设置轮播图片
                    handler.sendEmptyMessage(switchMessageWhat);
                } else {
                    // If the user is touching, any further pending run is dropped; the touch and
                    // scroll handlers repost it later.
                    handler.removeCallbacks(switchTask);
                }
            }
        }
    };

}
