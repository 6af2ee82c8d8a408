/*
 * Soft-keyboard show and hide for a view through InputMethodUtil; hideSoftInput and
 * hideSoftKeyboard are one call.
 */
package com.syvitia.util;

import android.view.View;

import com.syvitia.utils.InputMethodUtil;

public final class KeyboardUtil {
    public static void hideSoftInput(View view) {
        InputMethodUtil.hideSoftInput(view);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodUtil.hideSoftInput(view);
    }

    public static void showSoftInput(View view) {
        InputMethodUtil.showSoftInput(view);
    }
}
