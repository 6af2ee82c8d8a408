/*
 * Backs a list view with an array of strings. It inflates the platform's one-line row layout and
 * reuses rows that are handed back.
 */
package com.syvitia.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a list dialog: one line of text each. An item's id is its entry in ids when given,
 * else its position.
 */
public class ArrayDialog extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] items;
    private final int[] ids;

    public ArrayDialog(Context context, String[] items) {
        this(context, items, null);
    }

    public ArrayDialog(Context context, String[] items, int[] ids) {
        this.inflater = LayoutInflater.from(context);
        // A null array becomes empty, so getCount returns 0 and the list shows no rows rather than
        // failing.
        this.items = items == null ? new String[0] : items;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // An ids array shorter than items covers only its first entries: with ids {7, 9} and three
        // items, position 2 gets id 2.
        if (ids != null && position < ids.length) {
            return ids[position];
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row already has the layout, so only its text is set below.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items[position]);
        return convertView;
    }
}
