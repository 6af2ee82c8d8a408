/*
 * Lists locales one per row, each showing its name and a check icon when its bean is flagged as
 * selected. The divider is hidden on the last row only, so the list ends without a trailing line.
 * Item data and the inflater come from BaseDataAdapter.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.LocaleBean;

/**
 * 语言设置
 */
public final class LocaleAdapter extends BaseDataAdapter<LocaleBean> {

    public LocaleAdapter(Context context) {
        super(context);
    }

    public final class LocaleViewHolder {
        public TextView  nameText;
        public ImageView selectIcon;
        public View divider;

        /**
         * Mirrors the bound item's flag at bind time; nothing in this adapter reads it back.
         */
        public boolean   isSelect;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocaleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_language_select, null);
            holder = new LocaleViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_locale);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isSelect);
            holder.divider = convertView.findViewById(R.id.dividerline);
            convertView.setTag(holder);
        } else {
            holder = (LocaleViewHolder) convertView.getTag();
        }
        LocaleBean item = getItem(position);
        holder.nameText.setText(item.name);
        // Visibility is set in both branches because a recycled row may still show the previous
        // locale's icon.
        if (item.isSelect) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.isSelect = true;
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.isSelect = false;
        }
        // With four locales, only position 3 hides its divider.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
