/*
 * Shows a full-size placeholder for an empty recent-conversation list. The constructor inflates a
 * layout with a title, a content line and a clickable operator area. The caller fills the two
 * texts by string resource id and registers one listener for taps on that area.
 */
package com.syvitia.android.linkmessenger.ui.widget.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

/**
 * 最近会话 空页面
 */
public class RecentMsgEmptyLayout extends LinearLayout{
    private TextView titleTxt;
    private TextView contentTxt;
    public RelativeLayout operatorLayout;

    /**
     * Null until setRecentMsgEmptyLayoutListener is called, and taps that arrive while it is null
     * are dropped.
     */
    private OnEmptyLayoutClickListener emptyClickListener; // layout内button事件回调接口

    public RecentMsgEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecentMsgEmptyLayout(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化view，显示是隐藏
     */
    private void initView() {
        // The layout is inflated with a null parent, so layout parameters on its root are not
        // applied; the addView call below supplies MATCH_PARENT in both directions instead.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_recent_msg_empty, null);
        titleTxt = (TextView) emptyView.findViewById(R.id.title_txt);
        contentTxt = (TextView) emptyView.findViewById(R.id.content_txt);
        operatorLayout = (RelativeLayout) emptyView.findViewById(R.id.operator_layout);
        operatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after construction, or cleared
                // with null, takes effect on the next tap.
                if (emptyClickListener != null) {
                    emptyClickListener.onEmptyLayoutClick(v);
                }
            }
        });
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The view starts hidden, so the caller must make it visible before the placeholder
        // appears.
        setVisibility(View.GONE);
    }

    /**
     * 设置标题文本
     * 
     * @param resid 标题文本资源id
     */
    public void setTitle(int resid) {
    	titleTxt.setText(resid);
    }

    /**
     * 设置内容文本
     * 
     * @param resid 内容文本资源id
     */
    public void setContent(int resid) {
    	contentTxt.setText(resid);
    }

    /**
     * 设置空页面中的按钮点击事件的监听器
     * 
     * @param clickListener 按钮点击事件的监听器
     */
    public void setRecentMsgEmptyLayoutListener(OnEmptyLayoutClickListener clickListener) {
        emptyClickListener = clickListener;
    }

    /**
     * 空页面中的按钮点击事件的监听器
     */
    public interface OnEmptyLayoutClickListener {
        void onEmptyLayoutClick(View v);
    }
}
