/*
 * Shows a small draggable overlay for an ongoing voice or video call. The constructor inflates the
 * layout, stores the root size in static fields that FloatWindowManager reads when it builds the
 * window params, and starts the animated background. Touch moves write new x and y into the
 * window's LayoutParams through WindowManager. On release the view snaps to the left or right
 * edge, and a near-stationary tap opens VideoActivity. showTime may start a one-second Timer whose
 * ticks update the elapsed-time text on the UI thread, and that timer is cancelled when the view
 * detaches.
 */
package com.syvitia.android.linkmessenger.ui.widget.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.DisplayUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 小悬浮窗布局
 */
public final class FloatSmallView extends LinearLayout {

    // 记录小悬浮窗的宽度
    public static int smallWindowWidth;

    // 记录小悬浮窗的高度
    public static int smallWindowHeight;

    // 记录系统状态栏的高度
    private static int statusBarHeight;

    // 小悬浮窗的参数
    private WindowManager.LayoutParams windowParams;

    private WindowManager windowManager;

    // 是否正在触摸
    private boolean touching;

    /**
     * posX and posY hold the last raw touch point, with y reduced by the status bar height.
     */
    private float posX;

    private float posY;

    /**
     * downX and downY are the touch offset inside the view at ACTION_DOWN. Subtracting them keeps
     * the grabbed point under the finger.
     */
    private float downX;

    private float downY;

    /**
     * downRawX and downRawY are the press point on screen, used only to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;

    private TextView timeText;
    /**
     * elapsedSeconds is the counter that each timer tick increments and shows.
     */
    private int elapsedSeconds;
    private RelativeLayout rootLayout;
    private RelativeLayout backgroundLayout;
    private int initWidth;
    private int initHeight;
    private Timer timer;

    public FloatSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_chat_video_float_window, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_chat_video_float);
        timeText = (TextView) findViewById(R.id.tv_chat_video_float_time);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_chat_video_float_bg);
        initWidth = rootLayout.getLayoutParams().width;
        initHeight = rootLayout.getLayoutParams().height;
        // These fields are static and are overwritten on every construction, so they always hold
        // the size of the latest view.
        smallWindowWidth = rootLayout.getLayoutParams().width;
        smallWindowHeight = rootLayout.getLayoutParams().height;
        // This cast requires the layout's root background to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) rootLayout.getBackground();
        animationDrawable.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                // Raw y is reduced by the status bar height here and in the move branch, so every
                // stored y uses the same frame.
                downRawY = event.getRawY()-getStatusBarHeight();
                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("FloatWindowSmallView","ACTION_MOVE:");
                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();
                // The window's x is the raw x minus the grab offset. For example, raw 300 with
                // downX 40 gives x 260.
                updateViewPosition((int) (posX - downX));
                break;
            case MotionEvent.ACTION_UP:
                Log.d("FloatWindowSmallView","ACTION_UP:");
                touching = false;

                int w = DisplayUtil.getScreenWidth();
                Log.d("FloatWindowSmallView","ACTION_UP:"+event.getRawX()+" "+w);
                // This snaps the view to the nearer edge. With width 1080, a release at 600 (past
                // 540) sets x to 1080 minus the view width, and any release at or left of 540 sets
                // x to 0.
                if(event.getRawX()>w/2)
                    posX = w;
                else
                    posX = 0;
                Log.d("FloatWindowSmallView","ACTION_UP1:"+downRawX+" "+posX);
                updateViewPosition(posX > 0 ? (int) posX - getWidth() : 0);

                // The press counts as a tap when release x and the last tracked y are both within
                // 5 px of the press point.
                if(Math.abs(downRawX-event.getRawX())<5&&Math.abs(downRawY-posY)<5) {
                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }

    /**
     * Does nothing until setParams has supplied the window's LayoutParams. The y value always
     * comes from posY minus downY.
     */
    private void updateViewPosition(int x) {
        if (windowParams == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = (int) (posY - downY);
        windowManager.updateViewLayout(this, windowParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops any tick from touching the view after it is removed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * When theMute is true and time is nonzero, this shows time and counts up from it once a
     * second, so 65 becomes 66 after a second. Otherwise it clears the text and no new timer
     * starts.
     */
    public void showTime(final int time, final boolean theMute, final boolean isVideo) {
        updateBackground(time, isVideo, theMute);
        if(theMute && time!=0){
            timeText.setText(DateUtils.formatSeconds(time));
            elapsedSeconds = time;
            // The old timer is cancelled so only one counter runs.
            if (timer != null) {
                timer.cancel();
            }
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so Task.call with
                    // UI_THREAD_EXECUTOR moves the view updates to the main thread.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            elapsedSeconds++;
                            updateBackground(time, isVideo, true);
                            timeText.setText(DateUtils.formatSeconds(elapsedSeconds));
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            };
            timer = new Timer();
            // The first tick comes after 1000 ms, then one every 1000 ms.
            timer.schedule(timerTask, 1000,1000);
        }else{
            timeText.setText("");
        }
    }

    public void updateBackground(final int time, final boolean isVideo, final boolean theMute){
        // The "start" backgrounds are used when theMute is false or time is 0, and the plain ones
        // otherwise. isVideo picks video or voice.
        if(!theMute || time==0){
            if (isVideo) {
                backgroundLayout.setBackgroundResource(R.drawable.chat_video_min_start);
            } else {
                backgroundLayout.setBackgroundResource(R.drawable.chat_voice_min_start);
            }
        }else {
            if (isVideo) {
                backgroundLayout.setBackgroundResource(R.drawable.chat_video_min);
            } else {
                backgroundLayout.setBackgroundResource(R.drawable.chat_voice_min);
            }
        }
    }

    private int getStatusBarHeight() {
        // A cached 0 means the height was not read yet or the lookup failed, so a failure is
        // retried on the next call.
        if (statusBarHeight == 0) {
            try {
                // The dimen resource id is read by reflection and then resolved to pixels through
                // this view's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


}
