/*
 * Shows a horizontally scrolling row of tabs for a ViewPager and draws an underline, dividers and
 * a sliding indicator under them. setViewPager hooks a page listener that records the current page
 * and scroll offset and redraws, then builds the tabs. notifyDataSetChanged rebuilds the tabs from
 * the adapter, and every setter that affects tab views calls it again. onDraw reads the stored
 * position and offset to place the indicator between two tabs, and an outside page listener
 * receives each pager event after the strip has handled it.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;

/**
 * A row of tabs over a ViewPager: a tab per page (its title, or its icon for a
 * {@link TabTitleProvider}), a line under the current tab that follows the paging, and a tap on a
 * tab shows its page. The tabs sit in the LinearLayout that is this view's only child.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Pages whose tab is an icon loaded from a URL. */
    public interface TabTitleProvider {
        String getTabIconUrl(int position);
    }

    /** Pages that make their own tab view. */
    public interface TabViewProvider {
        View getTabView(int position);
    }

    /** Told when a tab is tapped. */
    public interface OnTabItemClickListener {
        void onTabClick(int position);
    }

    /**
     * Holds one child per adapter page, in page order; onDraw and scrollToTab look tabs up here by
     * page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final Paint underlinePaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabItemClickListener tabClickListener;
    /**
     * Page index of the tab the indicator starts from; currentOffset below is the 0..1 fraction of
     * the way toward the next tab.
     */
    private int currentPosition;
    private float currentOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabWidth;
    private int tabBackground;
    private boolean shouldExpand;
    private boolean allCaps = true;
    private boolean lastDividerShow = true;
    private int textColor = 0xFF666666;
    private int textSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower, which expand mode
        // needs in order to share out the width.
        setFillViewport(true);
        // A HorizontalScrollView skips onDraw by default; without this the underline, dividers and
        // indicator would never be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in device pixels: at a density of 3 the indicator is 9 px and the underline 3
        // px, and the text is 14 sp converted to pixels.
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF2B7BD6);
        underlinePaint.setColor(0x1A000000);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The strip's own listener updates its state first and then forwards each event.
        // pageListener is read when the event arrives, so it may be set before or after this call.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Storing both values lets onDraw place the indicator part way from tab position
                // toward tab position+1.
                currentPosition = position;
                currentOffset = offset;
                invalidate();
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                // Selecting a page also scrolls the row so the chosen tab is in view; plain paging
                // movement does not scroll it.
                scrollToTab(position);
                invalidate();
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Until a pager is known, notifyDataSetChanged only clears the row.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setTabItemClickListener(OnTabItemClickListener listener) {
        tabClickListener = listener;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are always removed first, so with no pager or adapter the row is left empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            // The adapter's kind decides the tab. An icon provider wins over a view provider if an
            // adapter is both, and any other adapter gets a text tab from its page title.
            if (adapter instanceof TabTitleProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.getInstance().displayImage(((TabTitleProvider) adapter).getTabIconUrl(i), icon,
                        ImageOptions.getSmallPicOptions());
                tab = icon;
            } else if (adapter instanceof TabViewProvider) {
                tab = ((TabViewProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                // A null title gives an empty tab. Otherwise allCaps upper-cases the title in the
                // default locale, which drops any styling the CharSequence carried.
                text.setText(title == null ? "" : allCaps ? title.toString().toUpperCase() : title);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(textColor);
                // textSize is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
                // second time.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab = text;
            }
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            // Copied into a final local so each click handler keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The indicator is not moved here; it follows through the pager's page events,
                    // and the tap listener is told afterwards.
                    pager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // There are three width modes. Expand gives every tab weight 1 over a zero width, so 4
            // tabs take a quarter each. Otherwise a positive tabWidth fixes each tab's width, and
            // 0 wraps the content.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(tabWidth > 0 ? tabWidth : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // 12 dp of side padding goes only to wrapped tabs; fixed and shared widths keep their
            // content unpadded.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            if (!shouldExpand && tabWidth <= 0) {
                tab.setPadding(padding, 0, padding, 0);
            }
            tabsContainer.addView(tab, params);
        }
        // The indicator starts on the pager's current page, with the offset left as last recorded.
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab starts a third of the strip's width in from the left, never
            // before the start: a tab at 500 px in a 600 px strip scrolls to 300.
            smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 3), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (underlineHeight > 0) {
            // The underline spans the whole tab row, not just the visible part, so it stays under
            // every tab while scrolling.
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
        }
        int tabs = tabsContainer.getChildCount();
        // With n tabs there are n dividers, one at each tab's right edge, or n-1 when the last one
        // is left out; each runs from a quarter to three quarters of the height.
        int dividers = lastDividerShow ? tabs : tabs - 1;
        for (int i = 0; i < dividers; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, underlinePaint);
        }
        View current = tabsContainer.getChildAt(currentPosition);
        // Nothing is marked when there are no tabs, when the position is out of range or when the
        // indicator height is 0.
        if (current == null || indicatorHeight <= 0) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0) {
            // Both edges slide linearly toward the next tab: halfway (offset 0.5) from a tab at
            // 0-100 to one at 100-250 gives 50-175.
            left = left + (next.getLeft() - left) * currentOffset;
            right = right + (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    /**
     * The height and colour setters only redraw and do not rebuild the tabs.
     */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    /** Fixed width of each tab in pixels (0 fits each tab to its content). */
    public void setTabWidth(int width) {
        // Each of these setters discards and recreates every tab view.
        tabWidth = width;
        notifyDataSetChanged();
    }

    public void setTabBackground(int drawableId) {
        tabBackground = drawableId;
        notifyDataSetChanged();
    }

    /** With true the tabs share the whole width. */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean caps) {
        allCaps = caps;
        notifyDataSetChanged();
    }

    /** Whether a divider follows the last tab. */
    public void setLastDividerShow(boolean show) {
        lastDividerShow = show;
        notifyDataSetChanged();
    }

    public void setTextColorResource(int colorId) {
        textColor = getResources().getColor(colorId);
        notifyDataSetChanged();
    }

    /** Text size in pixels. */
    public void setTextSize(int size) {
        textSize = size;
        notifyDataSetChanged();
    }
}
