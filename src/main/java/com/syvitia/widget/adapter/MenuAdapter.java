/*
 * Adds nothing to ArrayDialog: one text row per string, each id its position.
 */
package com.syvitia.widget.adapter;

import android.content.Context;

import com.syvitia.widget.dialog.ArrayDialog;

public class MenuAdapter extends ArrayDialog {
    public MenuAdapter(Context context, String[] items) {
        super(context, items);
    }
}
