/*
 * Fills a popup menu with text rows. The labels and left icons are set at construction, and the
 * optional rightIcons array can be assigned later. Both icon arrays may be shorter than labels,
 * and a missing icon is treated as 0, meaning no drawable.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ViewUtils;

public final class PopMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] labels = null;
    private int[] leftIcons;
    /**
     * This array is public so callers can add trailing icons after construction. It takes effect
     * on the next getView.
     */
    public int[] rightIcons;

    public PopMenuAdapter(Context context, String[] labels, int[] leftIcons) {
        inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.leftIcons = leftIcons;
    }

    @Override
    public int getCount() {
        // With null labels the menu has no rows.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // When a left icon exists, the icon's resource id is returned as the item id; otherwise
        // the position is used. For example, a row with no left icon at position 3 has id 3.
        return leftIcons != null && position >= 0 && position < leftIcons.length ? leftIcons[position] : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_menu, parent, false);
        }
        TextView textView = (TextView)ViewUtils.findView(convertView, R.id.tv_menu);
        // Clears any drawables left by a recycled row before the new icons are applied.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setText(labels[position]);
        // Positions past the end of an icon array get 0. When both icons are 0, the drawables stay
        // cleared.
        int leftIcon = leftIcons != null && position < leftIcons.length ? leftIcons[position] : 0;
        int rightIcon = rightIcons != null && position < rightIcons.length ? rightIcons[position] : 0;
        if (leftIcon != 0 || rightIcon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
        }

        return convertView;
    }
}
