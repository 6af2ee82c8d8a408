/*
 * Wraps a ScrollOverListView in a vertical layout and adds pull-to-refresh and load-more handling,
 * plus a footer whose text, spinner and visibility the caller sets through the setFoot and
 * setNoMoreData methods. The list reports touch-down, scroll and release through the scroll-over
 * callbacks and requests more data through onLoadMore. On release, if the list has flagged a pull,
 * this view marks itself refreshing and calls the listener's onRefresh. isRefreshing and
 * isLoadingMore together gate new requests, and the caller ends a request with onLoadMoreComplete
 * or stopRefresh. Most other public methods pass straight through to the list.
 */
package com.syvitia.android.linkmessenger.ui.widget.pulldown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener,
        ScrollOverListView.OnMoreListener, ScrollOverListView.OnPreloadListener
{

    private ScrollOverListView listView;
    public TextView footerText, footerEmptyText;
    public RelativeLayout footerLayout;
    public ProgressBar footerLoading;
    // Built with the no-argument constructor, so it is bound to the looper of the thread that
    // creates this view, and its messages run on that thread.
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // Unlike stopRefresh, this path asks the list to finish its refresh but leaves
                // isRefreshing and isWaitingStop unchanged.
                case 3:
                    PullDownView.this.listView.finishRefresh();
                    break;
                case 5:
                    listView.headerLocked = false;
                    break;
                default:
                    break;                    
            }
        }
    };
    private OnPullDownListener onPullDownListener;

    // Checked in onListRelease, and separate from the list's own pullEnabled, which
    // disablePullRefresh clears.
    public boolean pullEnabled = true;
    // Set when a pull triggers onRefresh and cleared by stopRefresh; while it is true, canPullDown
    // refuses both refresh and load-more.
    private boolean isRefreshing = false;
    // Set by onLoadMore before the listener runs and cleared by onLoadMoreComplete; it is public,
    // so callers can also reset it directly.
    public boolean isLoadingMore = false;
    private boolean isPending = false, isWaitingStop = false, moved = false;
    private float downRawY;
    
    private OnPreLoadListener onPreLoadListener;
    
    public interface OnPullDownListener
    {
        public void onRefresh();

        public void onLoadMore();
    }
    
    public interface OnPreLoadListener
    {
       
    }
    
    private Activity activity;
    
    public void setActivity(Activity activity){
        this.activity = activity;
    }
    
    public PullDownView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView(context);
    }


    public void removeHeader(){
        this.listView.removeHeaderView(this.listView.headerView);
        disablePullRefresh();
    }
    
    public void setDateTag(String tag){
        this.listView.setDateTage(tag);
    }
    
    public void setDateVisiable(int visiable){
        this.listView.setDateVisiable(visiable);
    }
    
    // Only the list's flag changes; this view's pullEnabled stays true, so onListRelease still
    // checks listView.pullTriggered.
    public void disablePullRefresh()
    {
        this.listView.pullEnabled = false;
    }

    // The drawable is always divider_bg; only the height, in pixels, comes from the argument.
    public void setDivider(int height){
        if(this.listView != null){
            Drawable d = getContext().getResources().getDrawable(R.drawable.divider_bg);
            this.listView.setDivider(d);
            this.listView.setDividerHeight(height);
        }
    }
    
    public void setHeaderViewsScrollable(boolean scrollable){
        if(this.listView != null){
            this.listView.setHeaderViewsScrollable(scrollable);
        }
    }
    
    public void setHeadViewState(int visibility){
        this.listView.setHeadViewState(visibility);
    }
    
    public void setClickFootEnable(boolean clickEnable){
        this.footerLayout.setEnabled(clickEnable);
    }
    
    // Makes the footer tappable, with each tap going through onLoadMore, so a tap is ignored while
    // a refresh or load is already running.
    public void setFootNormal(){
        this.listView.footEnabled = false;
        this.footerLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                onLoadMore();
            }
        });
    }
    
    public void setFootLoadMore(){
        this.listView.footEnabled = true;
        this.footerLayout.setVisibility(View.VISIBLE);
        this.footerText.setText(R.string.custom_listview_txt_loadmore);
        this.footerLoading.setVisibility(View.VISIBLE);
        this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public void showFootLoading(){
    	footerLoading.setVisibility(View.VISIBLE);
    }
    
    // Shows only the given text: the spinner and the empty text are hidden, and any footer click
    // listener is left as it was.
    public void setFootName(String name){
    	footerText.setText(name);
    	footerText.setVisibility(View.VISIBLE);
        footerLoading.setVisibility(View.GONE);
        footerEmptyText.setVisibility(View.GONE);
        this.footerLayout.setVisibility(View.VISIBLE);
        this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
     
    public void setNoMoreDataDefault(){
        this.setNoMoreData(context.getString(R.string.custom_listview_txt_nomore));
    }
    
    // Also removes the footer click listener, so a tap no longer starts a load until setFootNormal
    // runs again.
    public void setNoMoreData(String title){
        this.listView.footEnabled = false;
        this.footerLayout.setVisibility(View.VISIBLE);
        this.footerText.setText(title);
        this.footerText.setVisibility(View.VISIBLE);
        this.footerLoading.setVisibility(View.GONE);
        this.footerEmptyText.setVisibility(View.GONE);
        this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.footerLayout.setOnClickListener(null);
    }
    
    // Same display as setNoMoreData but from a resource id, and it keeps any click listener, so a
    // footer made tappable by setFootNormal still calls onLoadMore.
    public void setNoMoreDataCustomTxt(int footerTxtId){
        this.listView.footEnabled = false;
        this.footerLayout.setVisibility(View.VISIBLE);
        this.footerText.setText(footerTxtId);
        this.footerText.setVisibility(View.VISIBLE);
        this.footerLoading.setVisibility(View.GONE);
        this.footerEmptyText.setVisibility(View.GONE);
        this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public void hideFoot(){
        this.footerLayout.setVisibility(View.GONE);
    }
    
    public void showFoot(){
        this.footerLayout.setVisibility(View.VISIBLE);
    }
    
    public void addHeaderView(View headerView){
        this.listView.addHeaderView(headerView, null, false);
    }

    public Context context;
    public PullDownView(Context context)
    {
        super(context);
        this.context=context;
        initView(context);
    }        
    
    // Load-more is checked first. The paths in this class set each flag only after canPullDown has
    // seen both clear, so normally only one is set; with neither set, nothing happens.
    public void onLoadMoreComplete()
    {
        if (isLoadingMore)
        {
            isLoadingMore = false;
        }
        else if (isRefreshing)
        {
            stopRefresh();
        }
    }

    // Can be called when no refresh is running: it still asks the list to finish and clears both
    // flags.
    public void stopRefresh()
    {
        this.listView.finishRefresh();
        isRefreshing = false;
        isWaitingStop = false;
    }

    // For example, with isRefreshing true, a footer tap that reaches onLoadMore does nothing.
    private boolean canPullDown()
    {
        if (!isLoadingMore && !isRefreshing)
            return true;
        
        return false;
    }
    
    // The listener must not be null, because onListRelease and onLoadMore call it without a check;
    // it replaces the no-op installed in initView.
    public void setOnPullDownListener(OnPullDownListener listener)
    {
        onPullDownListener = listener;
    }
    
    public void setOnPreLoadListener(OnPreLoadListener listener){
        this.onPreLoadListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        listView.setOnItemClickListener(listener);
    }
    
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
    {
        this.listView.setOnItemLongClickListener(listener);
    }

    public int getHeaderViewsCount()
    {
        return listView.getHeaderViewsCount();
    }

    public void setSelection(int position)
    {
        listView.setSelection(position);
    }

    public int getLastVisiblePosition()
    {
        return listView.getLastVisiblePosition();
    }

    public int getFirstVisiblePosition()
    {
        return listView.getFirstVisiblePosition();
    }

    // Returns null if the lookup throws, and also when the last visible row is the footer, whose
    // data was registered as null in initView.
    public Object getLastVisiblePositionItem()
    {
        Object item = null;
        try
        {
            item = listView.getItemAtPosition(getLastVisiblePosition());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return item;
    }
    
    public void setAdapter(ListAdapter adapter)
    {
    	listView.setAdapter(adapter);
    }

    public void setEmptyView(View view){
        listView.setEmptyView(view);
    }
    
    public ScrollOverListView getListView(){
        return this.listView;
    }
    
    private View footerView;

    private void initView(Context context)
    {
        this.setOrientation(LinearLayout.VERTICAL);
        this.listView = new ScrollOverListView(context);
        // The default divider is translucent black and one pixel high; setDivider and
        // setListDividerDrawable replace it.
        ColorDrawable cd = new ColorDrawable(0x30000000);
        this.listView.setDivider(cd);
        this.listView.setDividerHeight(1); 
        this.listView.setOnScrollOverListener(this);
        // A zero cache colour hint and zero fading edge turn off the list's scroll-time background
        // fill and edge fading.
        this.listView.setCacheColorHint(0);
        this.listView.setOnMoreListener(this);
        this.listView.setOnPreloadListener(this);
        this.listView.setFadingEdgeLength(0);
        
        this.addView(this.listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_custom_list_footer, null);
        footerLayout = (RelativeLayout)footerView.findViewById(R.id.footer_rl); 
        footerText = (TextView)footerLayout.findViewById(R.id.pulldown_footer_text);  
        footerEmptyText = (TextView)footerLayout.findViewById(R.id.pulldown_footer_empty_text);
        footerLoading = (ProgressBar)footerLayout.findViewById(R.id.pulldown_footer_loading);
        // The footer is non-selectable with null data, and it is added during construction, before
        // any setAdapter call can happen.
        this.listView.addFooterView(footerView, null, false);
        
        // This no-op default lets refresh and load-more calls run without a null check until a
        // real listener is set.
        this.onPullDownListener = new OnPullDownListener(){
            @Override
            public void onRefresh()
            {      
            }

            @Override
            public void onLoadMore()
            {
            }            
        };
    }

    @Override
    public boolean onListTouchDown(MotionEvent ev)
    {
        // Resets per-gesture state and records the touch-down point in screen coordinates, for
        // onListScroll to measure the drag distance from.
        moved = false;
        downRawY = ev.getRawY();
        return false;
    }

    @Override
    public boolean onListScroll(MotionEvent ev, int scrollY)
    {
        int raw = (int) Math.abs(ev.getRawY() - downRawY);
        if(raw < 50){
            
        }
        return false;
    }

    @Override
    public boolean onListRelease(MotionEvent ev)
    {
        if (pullEnabled)
        {
            if (canPullDown())
            {                
                // pullTriggered is cleared before the listener runs, so one pull yields one
                // onRefresh. Each touch callback returns false in every case.
                if (listView.pullTriggered)
                {
                    listView.pullTriggered = false;
                    isRefreshing = true;
                    onPullDownListener.onRefresh();
                }
            }            
        }
        return false;
    }   
    
    public void setListDividerDrawable(Drawable drawable){
        listView.setDivider(drawable);
        if(drawable != null){
            // A non-null drawable gets its height from the normal_size_dp_one dimension, while
            // null sets the height to 0 so no gap remains.
            listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.normal_size_dp_one));
        }else {
            listView.setDividerHeight(0);
        }
    }

    @Override
    public void onLoadMore()
    {
        // Reached both from the list and from footer taps. isLoadingMore is set before the
        // listener runs, so repeat triggers are ignored until onLoadMoreComplete.
        if (canPullDown())
        {
            isLoadingMore = true;
            onPullDownListener.onLoadMore();
        }
    }
    
    public void setOnScrollListener(AbsListView.OnScrollListener l) 
    {
    	// The listener goes to the list's setOnMyScrollListener, not to its standard
    	// setOnScrollListener.
    	listView.setOnMyScrollListener(l);
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener l){
    	listView.setOnTouchListener(l);
    }
}
