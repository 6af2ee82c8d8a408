/*
 * Lets the user pick a country from the list supplied by the core country module and returns it to
 * the calling activity. The user can filter the list by typing into a search box. Tapping an item
 * finishes the activity with RESULT_OK and an intent holding the country's name, zone code and
 * region under the three public key constants. The back button finishes it with RESULT_CANCELED.
 * Touching outside a focused EditText hides the soft keyboard.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.util.KeyboardUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.CountryListAdapter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.system.model.Country;

import java.util.ArrayList;

public class CountrySelectActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Extra names for the result intent, which callers read back in onActivityResult. The name
	 * extra carries the country's mName, not its mEnName.
	 */
	public static String countryNameEnKey = "country_name_en";
	public static String countryCodeKey = "country_code";
	public static String countryRegionKey = "country_region";

	private EditText searchEdit;
	private ListView countryList;
	private CountryListAdapter countryAdapter;
	private final SearchTextWatcher searchWatcher = new SearchTextWatcher();
	/**
	 * The full list from the country module. Every search filters this list, and an empty query
	 * hands it back to the adapter unchanged.
	 */
	private ArrayList<Country> countries;

	/**
	 * The choice comes back through the given activity's onActivityResult under requestCode;
	 * ForgetPwdActivity uses 100.
	 */
	public static void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CountrySelectActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_select);

		searchEdit = (EditText)findViewById(R.id.txt_search);
		searchEdit.addTextChangedListener(searchWatcher);

		countryList = (ListView)findViewById(R.id.lst_country);
		countryAdapter = new CountryListAdapter(this);
		countries = ImCoreProvider.getInstance().getCountryModule().getCountries();
		countryAdapter.setData(countries);
		countryList.setOnItemClickListener(this);
		countryList.setAdapter(countryAdapter);

		findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
		TextView titleBarTitle = (TextView) findViewById(R.id.title_bar_title);
		titleBarTitle.setText(getString(R.string.regist_txt_chose));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On a touch-down, the keyboard is hidden only when the focused view is an EditText and
		// the touch lands outside it. The event is always dispatched normally afterwards.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			boolean ret = false;
			if (v != null && (v instanceof EditText)) {
				int[] l = {0, 0
				};
				v.getLocationInWindow(l);
				int left = l[0],
						top = l[1],
						bottom = top + v.getHeight(),
						right = left + v.getWidth();
				// Strict comparisons against the view's window rectangle, so a touch exactly on an
				// edge counts as outside and hides the keyboard.
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					// 保留点击EditText的事件
					ret = false;
				} else {
					ret = true;
				}
			}
			if (ret) {
				// 收起键盘事件
				KeyboardUtils.hideSoftInput(v);
			}
			// 必不可少，否则所有的组件都不会有TouchEvent了
			return super.dispatchTouchEvent(event);
		}
		// Any other action goes to the window first and falls back to onTouchEvent when no view
		// consumes it.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_bar_back:
				// No data intent is attached, so the caller's result check on RESULT_OK skips it.
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the adapter rather than from countries, so positions stay correct
		// while a filtered list is shown.
		Country item = (Country)parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra(countryNameEnKey, item.mName);
		intent.putExtra(countryCodeKey, item.zoneCode);
		intent.putExtra(countryRegionKey, item.mRegion);
		setResult(RESULT_OK, intent);
		finish();
	}

	private final class SearchTextWatcher implements TextWatcher {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public final void afterTextChanged(Editable s) {
			// An empty query restores the full list.
			if (s.length() <= 0 && countries != null) {
				countryAdapter.setData(countries);
			} else {
				ArrayList<Country> searchList = new ArrayList<>();
				// The query is lowercased and trimmed; for example, " +44 " becomes "+44" and
				// matches a zoneCode of "44" through the "+" prefix added below. Each country is
				// added at most once, by the first field that matches.
				String search = s.toString().toLowerCase().trim();
				for (Country country : countries) {
					if (country.mEnName.toLowerCase().trim().contains(search)) {
						searchList.add(country);
					} else if (country.mName.toLowerCase().trim().contains(search)) {
						searchList.add(country);
					} else if (country.mRegion.toLowerCase().trim().contains(search)) {
						searchList.add(country);
					} else if (("+" + country.zoneCode).contains(search)) {
						searchList.add(country);
					}
				}
				countryAdapter.setData(searchList);
			}
		}
	}

}
