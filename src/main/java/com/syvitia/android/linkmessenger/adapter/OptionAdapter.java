/*
 * Shows a single-choice list of option strings, drawing a check icon on the right of the row at
 * selectedPosition. A selectedPosition of -1 marks no row. options must be assigned before the
 * list queries the adapter, since getCount reads its length directly.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

/**
 * 选项弹出菜单
 */
public final class OptionAdapter extends BaseAdapter {

    public String[] options;
    public int      selectedPosition = -1;
    private LayoutInflater inflater;

    public OptionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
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
        // The inflated layout's root is used as the TextView itself.
        TextView tv = (TextView) convertView;
        tv.setText(options[position]);
        if (position == selectedPosition) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_me_selected, 0);
        } else {
            // Clears the check icon, which a recycled row may still carry from the selected
            // position.
            tv.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }
}
