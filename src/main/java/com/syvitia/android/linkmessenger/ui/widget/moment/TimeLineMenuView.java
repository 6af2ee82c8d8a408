/*
 * Pop-up menu for a moment in a list, with an invite-to-comment entry and a delete entry. show
 * stores the moment, makes this view visible and positions the menu panel beside the anchor view,
 * after a 100 ms delay on the first show while the panel height is still unknown.
 * updateMenuPosition reads the anchor's screen position, compares it with the screen height to
 * choose one of two backgrounds, and shifts the panel through top padding on the background layer.
 * Tapping either entry or the background hides the menu.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.moment.InviteFriendCommentActivity;
import com.syvitia.android.linkmessenger.ui.moment.TimeLineActivity;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;

/**
 * Moments画面的弹出菜单View
 * 处理：
 * 1.邀请评论
 * 2.删除Moment
 */
public class TimeLineMenuView extends LinearLayout {
    public static interface MenuListener {
        public void onDelete(Moment moment);
    }

    private LinearLayout mainLayout;
    private LinearLayout inviteLayout;
    private LinearLayout deleteLayout;
    private TextView inviteTxt;
    private RelativeLayout bgLayout;
    /**
     * These five heights are read once in init.
     */
    private int statusBarHeight;//状态栏高度
    private int titleHeight;//标题栏高度
    private int menuTop;//菜單头部的高度
    /**
     * Measured panel height plus menuTop; 0 means the menu was never positioned, which makes show
     * wait before positioning.
     */
    private int viewHeight;
    private int screenHeight;

    private Moment moment;
    private MenuListener listener;

    /**
     * Used only to delay the first positioning after show.
     */
    private Handler mHandler = new Handler();
    private Context mContext;

    public TimeLineMenuView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TimeLineMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        screenHeight = DisplayUtil.getScreenHeight();
        statusBarHeight = DisplayUtil.getStatusBarHeight();
        titleHeight = getContext().getResources().getDimensionPixelOffset(R
                .dimen.title_height);
        menuTop = getContext().getResources().getDimensionPixelOffset(R.dimen
                .moment_menu_top);

        View mainView = LayoutInflater.from(getContext
                ()).inflate(R.layout.layout_timeline_menu, null);
        bgLayout = (RelativeLayout) mainView.findViewById(R.id.bg_layout);
        mainLayout = (LinearLayout) mainView.findViewById(R.id.main_layout);
        inviteLayout = (LinearLayout) mainView.findViewById(R.id.invite_layout);
        deleteLayout = (LinearLayout) mainView.findViewById(R.id.delete_layout);
        inviteTxt = (TextView) mainView.findViewById(R.id.invite_txt);
        inviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when a listener is set: it opens the invite screen for the moment's
                // user name and logs an event. The menu hides in every case.
                if (listener != null) {
                    InviteFriendCommentActivity.startForFriend(mContext,
                            moment.getUserName());
                    StatisticsAgent.getInstance().onEvent("02039000");
                }
                TimeLineMenuView.this.setVisibility(GONE);
            }
        });
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Deleting is left to the listener, which receives the moment stored by the
                    // last show.
                    listener.onDelete(moment);
                }
                TimeLineMenuView.this.setVisibility(GONE);
            }
        });
        // A tap on the background around the panel just closes the menu.
        bgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeLineMenuView.this.setVisibility(GONE);
            }
        });
        addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        // INVISIBLE keeps the panel in layout so it can be measured before updateMenuPosition
        // shows it.
        mainLayout.setVisibility(INVISIBLE);

        setVisibility(GONE);
    }

    public final void show(final View anchorView, Moment moment) {
        this.moment = moment;
        setVisibility(VISIBLE);
        // The delay lets a layout pass run before the panel's measured height is read.
        if (viewHeight == 0) {//没有显示过，做位置判断的延时等待
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateMenuPosition(anchorView);
                }
            }, 100);
        } else {
            updateMenuPosition(anchorView);
        }
    }

    private void updateMenuPosition(View anchorView) {
        mainLayout.setVisibility(VISIBLE);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Measures again while the height is unknown or the last measurement gave 0 (viewHeight
        // equal to menuTop); after that the first real value is kept.
        if (viewHeight == 0 || viewHeight == menuTop) {
            viewHeight = mainLayout.getMeasuredHeight() + menuTop;
        }
        int bottomHeight = getContext().getResources().getDimensionPixelOffset
                (R.dimen.add_column_height);
        int fixedTop;
        // MainActivity keeps the add-column height as bottomHeight with no fixedTop;
        // TimeLineActivity moves that height into fixedTop and uses title plus menuTop; any other
        // host uses menuTop alone.
        if (getContext() instanceof MainActivity) {
            fixedTop = 0;
        } else if (getContext() instanceof TimeLineActivity) {
            fixedTop = bottomHeight;
            bottomHeight = titleHeight + menuTop;
        } else {
            bottomHeight = menuTop;
            fixedTop = 0;
        }
        // Worked example: anchor at y 800 with bottomHeight 100 gives a top padding of 700.
        int marginHeight = location[1] - bottomHeight;
        // With status bar 50, title 100, viewHeight 300 and fixedTop 0: 800 + 50 + 100 + 300 =
        // 1250, under a 1920 screen, so the first background is used and the padding stays.
        if (location[1] + statusBarHeight + titleHeight + viewHeight - fixedTop
                < screenHeight) {//判定上下位置
            mainLayout.setBackgroundResource(R.drawable.ic_more_menu_bk);
        } else {
            // Otherwise the panel moves up by its own height and the menu icon height, e.g. 700 −
            // 300 − 48 = 352.
            marginHeight = marginHeight - viewHeight - getMenuBtnHeight();
            mainLayout.setBackgroundResource(R.drawable.ic_more_menu_down);
        }
        AppLogger.logDebug("TimeLineMenuView", "location[1]:" +
                location[1] + ",bottomHeight:" + bottomHeight + ",missHeight:" +
                marginHeight + ",statusHeight:" + statusBarHeight + ",title:" +
                titleHeight + ",viewHeight:" + viewHeight + ",screenHeight:" +
                screenHeight);
        // The top padding places the panel inside the full-size background layer.
        bgLayout.setPadding(0, marginHeight, 0, 0);

        ImCoreProvider.getInstance().getMomentModule();
        // A final moment gets a disabled, gray invite entry; any other moment gets it enabled in
        // black. This runs on each show because the menu view is reused.
        if (MomentModule.isFinalMoment(moment)) {
            inviteLayout.setEnabled(false);
            inviteTxt.setTextColor(getResources().getColorStateList(R.color
                    .gray));
        } else {
            inviteLayout.setEnabled(true);
            inviteTxt.setTextColor(getResources().getColorStateList(R.color
                    .black));
        }
    }

    /**
     * True from show until any of the three taps hides the view.
     */
    public final boolean isShowing() {
        return getVisibility() == VISIBLE;
    }


    /**
     * Decodes the menu icon on each call and returns its pixel height; if decoding runs out of
     * memory, the moment_menu_top dimension is used instead.
     */
    private int getMenuBtnHeight() {
        int height;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R
                    .drawable.ic_moment_menu);
            height = bitmap.getHeight();
        } catch (OutOfMemoryError oome) {
            height = getContext().getResources().getDimensionPixelOffset(R
                    .dimen.moment_menu_top);
        }

        return height;
    }

    public void setOnTimeLineMenuViewListener(MenuListener listener) {
        this.listener = listener;
    }
}
