/*
 * Decides whether a window's status and navigation bars are translucent and, for each one that is,
 * adds a hidden (GONE) coloured view of that bar's size to the window's decor view. The
 * constructor reads the two translucency theme attributes and window flag bits, builds a
 * SystemBarConfig from the real display size and the platform's dimension resources, and places
 * the views from that config's sizes and isTablet result. The static block reads a system property
 * once per class load, and checkNavigationBar uses it to override whether a navigation bar counts
 * as present.
 */
package com.syvitia.android.linkmessenger.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public final class SystemBarInsets {
    boolean translucentStatus, hasTranslucentBar;
    private boolean translucentNavigation;
    /**
     * Null below API 19 or when the reflective read throws; checkNavigationBar treats "1" as no
     * navigation bar, "0" as one present, and any other value as no override.
     */
    private static String mainKeysProperty;
    private final SystemBarConfig          systemBarConfig;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mainKeysProperty = null;
        } else try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            mainKeysProperty = (String) method.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable ignore) {
            mainKeysProperty = null;
        }
    }

    View        statusBarView;
    private View navigationBarView;

    @TargetApi(19) public SystemBarInsets(Context context, Window window) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Below API 19 both flags stay false, so neither view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    new int[] { android.R.attr.windowTranslucentStatus, android.R.attr
                            .windowTranslucentNavigation });
            try {
                translucentStatus = typedArray.getBoolean(0, false);
                translucentNavigation = typedArray.getBoolean(1, false);
            } finally {
                typedArray.recycle();
            }
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // A set bit 26 or 27 in the window's own flags turns the matching flag on even when
            // the theme leaves it off; a cleared bit never turns one off.
            if ((localLayoutParams.flags & 1 << 26) != 0) translucentStatus = true;
            if ((localLayoutParams.flags & 1 << 27) != 0) translucentNavigation = true;
        }
        systemBarConfig = new SystemBarConfig(context, window.getWindowManager(), translucentStatus, translucentNavigation);
        // Cleared when the config finds no navigation bar height, so no navigation view is added
        // and the status view keeps its full width.
        if (!systemBarConfig.hasNavigationBar) translucentNavigation = false;

        if (translucentStatus) {
            statusBarView = new View(context);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, systemBarConfig.statusBarHeight);
            lp.gravity = Gravity.TOP;
            // On a non-tablet the navigation view stands on the right edge, so the status view
            // stops short of it; a navigationBarWidth of 144 px gives a 144 px right margin.
            if (translucentNavigation && !systemBarConfig.isTablet()) {
                lp.rightMargin = systemBarConfig.navigationBarWidth;
            }
            statusBarView.setLayoutParams(lp);
            statusBarView.setBackgroundColor(0x99000000);
            statusBarView.setVisibility(View.GONE);
            decorView.addView(statusBarView);
        }

        if (translucentNavigation) {
            navigationBarView = new View(context);
            FrameLayout.LayoutParams lp;
            // Tablets get a full-width strip of navigationBarHeight at the bottom, others a
            // full-height strip of navigationBarWidth on the right.
            if (systemBarConfig.isTablet()) {
                lp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, systemBarConfig.navigationBarHeight);
                lp.gravity = Gravity.BOTTOM;
            } else {
                lp =
                        new FrameLayout.LayoutParams(systemBarConfig.navigationBarWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.RIGHT;
            }
            navigationBarView.setLayoutParams(lp);
            navigationBarView.setBackgroundColor(0x99000000);
            navigationBarView.setVisibility(View.GONE);
            decorView.addView(navigationBarView);
        }
    }

    public final static class SystemBarConfig {

        final int statusBarHeight;
        final int navigationBarHeight;
        final int navigationBarWidth;
        final boolean hasNavigationBar;
        private final int actionBarHeight;
        private final boolean translucentStatus;
        private final boolean translucentNavigation;

        private final float smallestWidthDp;
        private final boolean portrait;

        private SystemBarConfig(Context context, WindowManager manager, boolean translucentStatus, boolean translucentNavigation) {
            Resources res = context.getResources();
            final Configuration conf = res.getConfiguration();
            portrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
            DisplayMetrics metrics = new DisplayMetrics();
            // On API 17 and above, getRealMetrics counts the area under the system bars. Older
            // versions report only the usable area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) manager.getDefaultDisplay().getRealMetrics(metrics);
            else manager.getDefaultDisplay().getMetrics(metrics);
            // Smallest screen side in dp: 1080 x 1920 real pixels at density 3.0 gives min(360,
            // 640) = 360.
            smallestWidthDp = Math.min(metrics.widthPixels / metrics.density,
                    metrics.heightPixels / metrics.density);

            // Read by name from the "android" package; getDimensionByName turns a name the
            // platform lacks into 0.
            statusBarHeight = getDimensionByName(res, "status_bar_height");
            int h = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                context.getTheme()
                       .resolveAttribute(android.R.attr.actionBarSize, tv, true);
                h = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
                                                                           .getDisplayMetrics());
            }
            actionBarHeight = h;
            // Both bar sizes are 0 below API 14 or when checkNavigationBar finds no bar; the
            // height name depends on orientation, and hasNavigationBar follows from the height
            // alone.
            navigationBarHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkNavigationBar(context)) ?
                    getDimensionByName(context.getResources(),
                            portrait ? "navigation_bar_height" : "navigation_bar_height_landscape") : 0;
            navigationBarWidth = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkNavigationBar(context)) ?
                    getDimensionByName(context.getResources(), "navigation_bar_width") : 0;
            hasNavigationBar = navigationBarHeight > 0;
            this.translucentStatus = translucentStatus;
            this.translucentNavigation = translucentNavigation;
        }

        @TargetApi(14) private static boolean checkNavigationBar(Context context) {
            Resources res = context.getResources();
            // With config_showNavigationBar defined, the property read in the static block can
            // override its value; without it, a device lacking a permanent menu key is taken to
            // have a navigation bar.
            int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId != 0) {
                boolean hasNav = res.getBoolean(resourceId);
                // check override flag (see static block)
                if ("1".equals(SystemBarInsets.mainKeysProperty)) {
                    return false;
                } else if ("0".equals(SystemBarInsets.mainKeysProperty)) {
                    return true;
                } else {
                    return hasNav;
                }
            } else { // fallback
                return !ViewConfiguration.get(context)
                                         .hasPermanentMenuKey();
            }
        }

        private static int getDimensionByName(Resources res, String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        /**
         * True at 600 dp or more, or in portrait at any size, so a 360 dp phone counts as a tablet
         * only in portrait and gets the right-edge navigation layout in landscape.
         */
        public boolean isTablet() {
            return smallestWidthDp >= 600 || portrait;
        }
    }
}
