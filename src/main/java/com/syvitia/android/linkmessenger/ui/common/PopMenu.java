/*
 * Shows an adapter-backed popup menu as a dialog placed relative to an anchor view. showPopMenu
 * and showPopMenuAt pass fixed zeros down to showPopMenuWithOffsets, which builds and shows a
 * PopMenuDialog. Its onCreate sizes the list to the widest item (at least 183dp) and shifts
 * margins by the anchor height and the given offsets. dismiss plays fade-out animations and
 * performs the real dismiss after the fade duration; an item click or a tap on the root both go
 * through it.
 */
package com.syvitia.android.linkmessenger.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.utils.DisplayUtil;

/**
 * 提供上下文相关的弹出菜单.
 * 
 */
public final class PopMenu {

    /**
     * 显示上下文相关的弹出菜单
     * 
     * @param relative 相对的view组件
     * @param adapter 菜单内容
     * @param listener 菜单item点击监听器
     * @param verticalOffset 垂直偏移
     * @return dialog
     */
    public static Dialog showPopMenu(View relative, BaseAdapter adapter, OnItemClickListener listener,
                    int verticalOffset) {
        // Uses mode 0, position 0 and a horizontal offset of 0.
        return showPopMenuAt(relative, 0, adapter, 0, verticalOffset, listener);
    }

    /**
     * anchorMode and position are ignored; mode 0 is always used.
     */
    public static Dialog showPopMenuAt(View relative, int anchorMode, BaseAdapter adapter, int position,
                    int verticalOffset, OnItemClickListener listener) {
        // The horizontal offset is also fixed at 0 here.
        return showPopMenuWithOffsets(relative, 0, adapter, 0, verticalOffset, 0, listener);
    }

    public static Dialog showPopMenuWithOffsets(View anchor, int anchorMode, BaseAdapter adapter, int position,
                    int verticalOffset, int horizontalOffset, OnItemClickListener listener) {
        // anchorMode is passed through, while position is replaced by 0.
        Dialog dialog = new PopMenuDialog(anchor.getContext(), anchor, anchorMode, adapter, 0,
                        verticalOffset, horizontalOffset, listener);
        dialog.show();
        return dialog;
    }

    static final class PopMenuDialog extends Dialog implements View.OnClickListener {

        private final View anchor;
        private final BaseAdapter adapter;
        private final int anchorMode;
        private final int verticalOffset;
        private final int horizontalOffset;
        private final OnItemClickListener itemClickListener;
        private View background;
        private LinearLayout menuLayout;
        private ListView listView;
        /**
         * Selects the placement: 0 offsets the list downward from the top, and 1 pins the menu
         * bottom-right with a downward background.
         */
        private int anchorPosition = 0;

        public PopMenuDialog(Context context, View anchor, int anchorMode, BaseAdapter adapter, int position,
                        int verticalOffset, int horizontalOffset, OnItemClickListener listener) {
            super(context, R.style.PopMenuStyle);
            this.anchor = anchor;
            // The constructor's anchorMode argument lands here, and the later branches test this
            // field, not the anchorMode field, which is set to 0.
            this.anchorPosition = anchorMode;
            this.adapter = adapter;
            this.anchorMode = 0;
            this.verticalOffset = verticalOffset;
            this.horizontalOffset = horizontalOffset;
            this.itemClickListener = listener;
        }

        @Override
        @SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_pop_menu);
            MentionTextUtils.enableHardwareAccelerated(getWindow(), true);
            final Context context = getContext();

            background = findViewById(R.id.pop_menu_bk);
            menuLayout = (LinearLayout)findViewById(R.id.pop_menu_layout);
            listView = (ListView)findViewById(R.id.lv_pop_menu_listview);

            background.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            MentionTextUtils.setStatusBarTint(context, getWindow(), R.color.base_status_bar);
            listView.setAdapter(adapter);
            if (itemClickListener != null) {
                // The wrapper dismisses first, so the caller's listener runs while the close
                // animation plays.
                listView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismiss();
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                });
            }
            // A tap anywhere on the root view closes the menu.
            this.findViewById(R.id.root_view).setOnClickListener(this);

            // Set max width
            int listViewPadding = listView.getPaddingLeft() + listView.getPaddingRight();
            int maxWidth = 0;
            View itemView = null;
            FrameLayout parentView = new FrameLayout(context);
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                // The previous item view is passed back as the convertView, and each item is
                // measured with unspecified size (0, 0).
                itemView = adapter.getView(i, itemView, parentView);
                itemView.measure(0, 0);
                int currentWidth = itemView.getMeasuredWidth();
                maxWidth = currentWidth > maxWidth ? currentWidth : maxWidth;
            }
            maxWidth += listViewPadding;
            // For example, if the widest item is 300px with 20px of padding, the width is 320px,
            // unless 183dp converts to more pixels.
            maxWidth = Math.max(DisplayUtil.dpToPx(183.0F), maxWidth);

            MarginLayoutParams listLp = (MarginLayoutParams)listView.getLayoutParams();
            listLp.width = maxWidth;
            // Set max width Eeend

            if (anchorPosition == 0) {
                // Mode 0: with a 48px anchor and an offset of 10, the top margin grows by 34.
                listLp.topMargin += anchor.getHeight() / 2 + verticalOffset;
                listLp.rightMargin += horizontalOffset;
                listView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_in));
            } else if (anchorPosition == 1) {
                listView.setBackgroundResource(R.drawable.ic_more_menu_down);
                listLp.bottomMargin += anchor.getHeight() + verticalOffset;
                listLp.rightMargin += horizontalOffset;
                FrameLayout.LayoutParams menuLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                menuLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                menuLayout.setLayoutParams(menuLp);
            }
        }

        @Override
        public void dismiss() {
            final Context ctx = getContext();
            Animation fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
            // fillAfter keeps the faded state until the window is removed, so the view does not
            // flash back.
            fadeOut.setFillAfter(true);
            background.startAnimation(fadeOut);

            // Mode 1 has no pop-out animation, matching its lack of an entry animation.
            if (anchorPosition != 1) {
                Animation popOut = AnimationUtils.loadAnimation(ctx, R.anim.pop_menu_out);
                popOut.setFillAfter(true);
                listView.startAnimation(popOut);
            }

            // The real dismiss is delayed by the fade duration so the animation stays visible.
            background.postDelayed(new Runnable() {

                @Override
                public void run() {
                    PopMenuDialog.super.dismiss();
                }
            }, fadeOut.getDuration());
        }

        @Override
        public void onClick(View v) {
            // Any click routed here, from the root view, uses the animated dismiss.
            dismiss();
        }
    }

}
