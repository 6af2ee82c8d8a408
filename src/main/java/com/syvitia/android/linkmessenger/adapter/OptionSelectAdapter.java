/*
 * Shows a fixed array of option strings as a single-choice list. The row at selectedIndex gets a
 * check drawable on its right edge.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

public final class OptionSelectAdapter extends BaseAdapter {
    public String[] items;
    /**
     * -1 marks no row. Any index outside the array also leaves every row unmarked.
     */
    public int selectedIndex = -1;

    private LayoutInflater inflater;

    public OptionSelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // items must be assigned before the list asks for rows, because the count is read straight
        // from the array.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_option_select, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(items[position]);

        // A recycled row may still have the check drawable, so rows that are not selected clear
        // all compound drawables.
        if (position == selectedIndex) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_me_selected, 0);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }
}
