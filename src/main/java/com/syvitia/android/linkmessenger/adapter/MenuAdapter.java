/*
 * Builds popup-menu rows from a label array, with optional left and right icons taken from
 * parallel arrays of drawable resource ids. Either icon array may be null or shorter than the
 * labels; missing entries mean no icon. rightIcons is public and can be assigned after
 * construction.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ViewFinder;

/**
 * 弹出菜单选项包含左右两个图标
 */
public final class MenuAdapter extends BaseAdapter {

    private int[]        leftIcons;
    public int[]        rightIcons;
    private String[]       labels     = null;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, String[] labels, int[] leftIcons) {
    	inflater = LayoutInflater.from(context);
    	this.labels = labels;
    	this.leftIcons = leftIcons;
    }

    @Override
    public int getCount() {
        // A null label array yields an empty menu.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The item id is the left icon's resource id when one exists for the position, otherwise
        // the position, e.g. position 1 with two left icons returns the second icon's id.
        if (leftIcons != null && position >= 0 && position < leftIcons.length) {
            return leftIcons[position];
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_menu, parent, false);
        }
        TextView tv = ViewFinder.findViewCached(convertView, R.id.tv_menu);
        // Clears drawables first because a recycled row may still carry another item's icons.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv.setText(labels[position]);
        int left = 0;
        if (leftIcons != null && position < leftIcons.length) {
            left = leftIcons[position];
        }
        int right = 0;
        if (rightIcons != null && position < rightIcons.length) {
            right = rightIcons[position];
        }
        // A resource id of 0 means no drawable, so the call is skipped when neither side has an
        // icon.
        if (left != 0 || right != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        }
        return convertView;
    }

}
