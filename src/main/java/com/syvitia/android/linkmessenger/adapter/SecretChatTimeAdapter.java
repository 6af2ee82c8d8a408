/*
 * Shows a list of secret-chat time options with a mark on the chosen one. Items come from the base
 * adapter's list through setData or updateData; getView reads each bean's time text and isSelect
 * flag.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SecretChatTimeBean;

public final class SecretChatTimeAdapter extends BaseDataAdapter<SecretChatTimeBean>{

	public SecretChatTimeAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_chatset_select, null);
			holder=new ViewHolder();
			holder.timeText=(TextView) convertView.findViewById(R.id.tv_locale);
			holder.selectIcon=(ImageView) convertView.findViewById(R.id.iv_isSelect);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// getItem returns the typed bean, so no cast is needed.
		SecretChatTimeBean bean=getItem(position);
		holder.timeText.setText(bean.time);
		// The mark is drawn as the icon's background; resource 0 clears it, so a recycled row
		// never keeps an old mark.
		if(bean.isSelect){
			holder.selectIcon.setBackgroundResource(R.drawable.ic_me_selected);
			holder.isSelect=true;
		}else {
			holder.selectIcon.setBackgroundResource(0);
			holder.isSelect=false;
		}
		return convertView;
	}

    /**
     * Kept as the row's tag; isSelect records the bean state that was last drawn.
     */
    public final class ViewHolder {
        public TextView timeText;
        public ImageView selectIcon;
        public boolean isSelect;
    }
}
