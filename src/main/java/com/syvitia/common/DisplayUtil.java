/*
 * Converts dp to pixels and scales sizes by the font setting.
 */
package com.syvitia.common;

import android.content.res.Resources;

public final class DisplayUtil {
    public static int dpToPx(float dp) {
        return com.syvitia.utils.DisplayUtil.dpToPx(dp);
    }

    /** A pixel size scaled by the user's font size setting. */
    public static int scaleSize(int px) {
        // Adding 0.5 before the cast rounds the result: 15 at a font scale of 1.5 gives 22.5 +
        // 0.5, so 23.
        return (int) (px * Resources.getSystem().getConfiguration().fontScale + 0.5f);
    }
}
