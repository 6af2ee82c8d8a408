/*
 * Keeps a single floating call window in static fields. showSmallWindow creates the view and its
 * LayoutParams once and adds them to WindowManager. hideSmallWindow and showCallTimer only toggle
 * visibility, and showCallTimer and updateCallTimer pass timer data to FloatSmallView.showTime.
 * removeSmallWindow detaches the view and clears both fields, so the next show builds everything
 * fresh. Calls other than showSmallWindow do nothing while no window exists.
 */
package com.syvitia.android.linkmessenger.ui.widget.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.syvitia.utils.AppUtils;
import com.syvitia.utils.DisplayUtil;

/**
 * 管理windowManager
 *
 */
public final class FloatWindowManager {

    /**
     * This is null whenever no window is added, and every method uses that as its guard.
     */
    private static FloatSmallView smallWindow;

    private static WindowManager.LayoutParams smallWindowParams;

    public static boolean smallWindowEnabled = false;

    public static void showSmallWindow(Context context) {
        context = AppUtils.getAppContext(context);
        Log.d("FloatWindowManager", "createSmallWindow:");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();
        // A second call while a window exists adds nothing.
        if (smallWindow == null) {
            Log.d("FloatWindowManager", "createSmallWindow1:");
            // The view is built before the params because its constructor sets smallWindowWidth
            // and smallWindowHeight, which are read just below.
            smallWindow = new FloatSmallView(context);
            if (smallWindowParams == null) {
                Log.d("FloatWindowManager", "createSmallWindow2:");
                smallWindowParams = new WindowManager.LayoutParams();
                // TYPE_SYSTEM_ALERT places the window above other apps and requires the overlay
                // permission.
                smallWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                smallWindowParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input to the window below, and NOT_TOUCH_MODAL lets
                // touches outside the view pass through.
                smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // LEFT | TOP makes x and y offsets from the top-left, which matches
                // FloatSmallView's position math.
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = FloatSmallView.smallWindowWidth;
                smallWindowParams.height = FloatSmallView.smallWindowHeight;
                // This is integer math. A 1080 by 1920 screen gives x = 1080 / 5 * 4 = 864 and y =
                // 480.
                smallWindowParams.x = screenWidth / 5 * 4;
                smallWindowParams.y = screenHeight / 4;
            }
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        }
    }

    // 隐藏floatwindow
    public static void hideSmallWindow(){
        // This only hides the view, which stays attached to the window.
        if(smallWindow!=null)
            smallWindow.setVisibility(View.GONE);
    }

    // 显示计时
    public static void showCallTimer(int time, boolean isMute, boolean isVideo){
        if(smallWindow!=null) {
            smallWindow.setVisibility(View.VISIBLE);
            smallWindow.showTime(time, isMute, isVideo);
        }
    }

    public static void updateCallTimer(int time, boolean isMute, boolean isVideo){
        if(smallWindow!=null) {
            smallWindow.showTime(time, isMute, isVideo);
        }
    }

    /**
     * 判断小悬浮窗口是否正在显示
     */
    public static boolean isSmallWindowShowing() {
        // Returns false when no window exists, and also when the window exists but is hidden.
        return smallWindow != null && smallWindow.getVisibility()==View.VISIBLE;
    }

    /**
     * 移除悬浮
     */
    public static void removeSmallWindow(Context context) {
        Log.d("FloatWindowManager", "removeSmallWindow");
        context = AppUtils.getAppContext(context);
        if (smallWindow != null && context!=null) {
            Log.d("FloatWindowManager", "removeSmallWindow:remove");
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(smallWindow);
            smallWindow = null;
            // Clearing the params means the next show uses the default position again instead of
            // the last dragged one.
            smallWindowParams = null;
        }
    }

}
