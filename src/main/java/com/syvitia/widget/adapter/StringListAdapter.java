/*
 * Behaves as ArrayDialog with no ids given, so each row's id is its position.
 */
package com.syvitia.widget.adapter;

import android.content.Context;

import com.syvitia.widget.dialog.ArrayDialog;

public class StringListAdapter extends ArrayDialog {
    public StringListAdapter(Context context, String[] items) {
        super(context, items);
    }
}
