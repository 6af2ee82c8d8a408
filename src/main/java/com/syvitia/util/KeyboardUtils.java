/*
 * Hides the soft keyboard for a view through InputMethodUtil.hideSoftInput.
 */
package com.syvitia.util;

import android.view.View;

import com.syvitia.utils.InputMethodUtil;

public final class KeyboardUtils {
    public static void hideSoftInput(View view) {
        InputMethodUtil.hideSoftInput(view);
    }
}
