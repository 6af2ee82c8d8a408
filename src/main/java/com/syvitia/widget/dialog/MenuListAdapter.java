/*
 * Passes ids on to ArrayDialog, so getItemId gives a row's flag, or its position beyond the ids.
 */
package com.syvitia.widget.dialog;

import android.content.Context;

/**
 * Menu rows whose ids are the menu flags given with them.
 */
public class MenuListAdapter extends ArrayDialog {
    public MenuListAdapter(Context context, String[] items, int[] ids) {
        super(context, items, ids);
    }
}
