package com.syvitia.android.linkmessenger.ui.widget.pullrefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import in.srain.cube.views.a.d;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicDefaultHeader header;
    //加载更多
    private d loadMoreContainer;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The header is built here, after super has finished inflating the children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        // This local shadows the field; both refer to the same new header.
        PtrClassicDefaultHeader header = this.header;
        in.srain.cube.views.ptr.d hook = this.bBF;
        // Nothing is registered when bBF is null. An empty first slot takes the header directly.
        if (header != null) {
            if (hook != null) {
                if (hook.bCa != null) {
                    // Append the header to the end of the handler chain unless it is already registered
                    in.srain.cube.views.ptr.d pre = hook;
                    boolean isExist = false;
                    // The walk stops at the tail, where bCb is null, so pre is never null when a
                    // new link is appended.
                    while (pre != null) {
                        if (pre.bCa != null && pre.bCa == header) {
                            isExist = true;
                            break;
                        }
                        if (pre.bCb == null) {
                            break;
                        }
                        pre = pre.bCb;

                    }
                    if (!isExist) {
                        in.srain.cube.views.ptr.d newHook = new in.srain.cube.views.ptr.d();
                        newHook.bCa = header;
                        pre.bCb = newHook;
                    }
                } else {
                    hook.bCa = header;
                }
            }
        }
    }

    /**
     * Only the first direct ListView child is used, so call this after the children are attached.
     * With no ListView, nothing happens and loadMoreContainer stays null.
     */
    public final void initLoadMoreContainer() {
        int count = getChildCount();
        ListView listView = null;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
                break;
            }
        }

        if (listView != null) {
            loadMoreContainer = new d(listView);
            LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(getContext());
            // The footer starts hidden. Its callbacks show it once loading begins.
            loadMoreFooterView.setVisibility(View.GONE);
            loadMoreContainer.Z(loadMoreFooterView);
            loadMoreContainer.bBg = loadMoreFooterView;
            setupLoadMoreContainer(loadMoreContainer);
        }
    }


    public PtrClassicDefaultHeader getHeader() {
        return header;
    }

    /**
     * Does nothing before onFinishInflate has created the header.
     */
    public void setLastUpdateTimeKey(String key) {
        if (header != null) {
            header.setLastUpdateTimeKey(key);
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (header != null) {
            header.setLastUpdateTimeRelateObject(object);
        }
    }

    /**
     * Needs onFinishInflate to have run, since getHeader() is dereferenced. setAlpha exists only
     * from API 11.
     */
    public void setupAlphaWithSlide(final View alphaView) {
        if (Build.VERSION.SDK_INT >= 11) {
            getHeader().setOnSlideListener(new PtrClassicDefaultHeader.OnSlideListener() {
                @Override
                public final void onSlide(boolean slideUp, int currentPos, int mTotalSlideHeight) {
                    if (Build.VERSION.SDK_INT >= 11 && alphaView.getVisibility() == View.VISIBLE) {
                        float mOffsetToRefresh = getOffsetToRefresh();
                        if (currentPos <= mOffsetToRefresh) {
                            // Fades linearly until the refresh offset is reached. For example, an
                            // offset of 100 and a position of 25 give an alpha of 0.75. Past the
                            // offset the view is fully transparent.
                            alphaView.setAlpha(1 - currentPos / mOffsetToRefresh);
                        } else {
                            alphaView.setAlpha(0);
                        }

                    }
                }
            });
        }
    }
}
