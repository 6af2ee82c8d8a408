/*
 * Shows toasts on the main thread one at a time: postToast stores the text in a shared static
 * field and sends a message whose what carries the duration, and the main-looper handler cancels
 * any toast still showing before showing the new one. A delayed task cancels the current toast
 * 5000 ms after the most recent post.
 */
package com.syvitia.android.linkmessenger.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.MyApplication;

/**
 * <br>功能简述: Toast提示系统
 * <br>功能详细描述:解决连续弹出多个提示框问题
 */
public final class ToastUtil {


    private static Toast currentToast;
    private static String text;
    private static Handler toastHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null, blank or the literal text "null" shows nothing; the text is read when the
            // message is handled, so two posts made before it runs both show the later text.
            if (text != null && !TextUtils.isEmpty(text.trim()) && !"null".equals(text)) {
                int length = msg.what;
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(MyApplication.getContext(), text, length);
                currentToast.show();
            }
        }
    };

    private static Runnable cancelToastTask = new Runnable() {

        @Override
        public void run() {
            if (currentToast != null) {
                currentToast.cancel();
            }
        }
    };

    private static void postToast(String text, int duration) {
        // Removing the pending cancel first restarts the 5000 ms timer on each call.
        toastHandler.removeCallbacks(cancelToastTask);
        ToastUtil.text = text;
        toastHandler.sendEmptyMessage(duration);
        toastHandler.postDelayed(cancelToastTask, 5000);
    }

    // 显示短时间的Toast
    public static void showToast(String text) {

        postToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {

        showToastResDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastResDuration(int resId, int duration) {

        postToast(MyApplication.getContext().getString(resId), duration);
    }

    /**
     * 提供一种可调用的显示网络错误提示信息
     */
    public static void showNetworkErrorToast() {

        showToastResDuration(R.string.notice_tip_txt_network, Toast.LENGTH_SHORT);
    }
}
