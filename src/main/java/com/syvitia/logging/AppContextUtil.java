/*
 * Decides from ActivityManager's running-process list whether the app is in the background. It
 * looks for the process whose name equals the package name and reports background unless that
 * process has foreground importance.
 */
package com.syvitia.logging;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppContextUtil {
    /** True when no process of this app runs in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // A missing ActivityManager counts as foreground, while a null process list below
            // counts as background.
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, even a visible one, counts as
                // background.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A list without the package's process also counts as background.
        return true;
    }
}
