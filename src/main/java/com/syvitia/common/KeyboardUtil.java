/*
 * Shows or hides the soft keyboard for a view through InputMethodUtil; hideKeyboard and
 * hideSoftInput make the same call.
 */
package com.syvitia.common;

import android.view.View;

import com.syvitia.utils.InputMethodUtil;

public final class KeyboardUtil {
    public static void hideKeyboard(View view) {
        InputMethodUtil.hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        InputMethodUtil.hideSoftInput(view);
    }

    public static void showKeyboard(View view) {
        InputMethodUtil.showSoftInput(view);
    }
}
