/*
 * Shows countries from the inherited item list, one row each with the local name, the English name
 * and the dialing zone code.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.module.system.model.Country;

public final class CountryListAdapter extends BaseDataAdapter<Country> {

	public CountryListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_country, null);
		}

		// Views are found by id on every bind because no holder is kept. The zone code gets a
		// leading plus sign, so zoneCode 44 is shown as "+44".
		Country country = items.get(position);
		((TextView)convertView.findViewById(R.id.txt_country_name)).setText(country.mName);
		((TextView)convertView.findViewById(R.id.txt_country_name_en)).setText(country.mEnName);
		((TextView)convertView.findViewById(R.id.txt_zone_code)).setText("+"+country.zoneCode);
		return convertView;
	}

}
