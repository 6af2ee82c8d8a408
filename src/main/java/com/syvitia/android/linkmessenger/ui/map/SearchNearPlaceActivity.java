/*
 * Lets the user search for places near a "lat,lng" location string and returns the tapped place to
 * the caller. The location comes from the intent, from saved state, or from the location module's
 * last fix or later callback. search() clears the list and asks the presenter for the first page,
 * and onLoadMore asks for later pages using the stored nextPageToken, radius and keyword. The
 * presenter callback applies a result only while the activity is alive and its keyword matches the
 * current one. Tapping a row sets RESULT_OK with that row's bean and finishes.
 */
package com.syvitia.android.linkmessenger.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.util.KeyboardUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.NearLocationAdapter;
import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.model.NearLocationData;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.map.presenter.NearPlaceCallback;
import com.syvitia.android.linkmessenger.ui.map.presenter.NearPlacePresenter;
import com.syvitia.android.linkmessenger.ui.map.presenter.NearPlacePresenterImpl;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView.OnPullDownListener;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;
import com.syvitia.widget.ClearEditText;

public class SearchNearPlaceActivity extends BaseActivity implements View.OnClickListener {
	private View			dataView;
	ClearEditText			wordEdit;
	TextView				searchText;
	PullDownView			listView;
	TextView				noDataText;

	NearLocationAdapter		adapter;

	String	location;
	/**
	 * Paging token from the last accepted result; null asks for a first page, which is why
	 * search() resets it.
	 */
	String	nextPageToken;
	/**
	 * The presenter callback overwrites this with the radius it reports, so later pages reuse that
	 * value rather than the initial 500.
	 */
	int		radius	= 500;//搜索半径

	/**
	 * Trimmed text of the latest search; callback results carrying any other keyword are dropped.
	 */
	String	keyword;

	/**
	 * Set in onDestroy so results that arrive afterwards don't touch the views.
	 */
	boolean destroyed;

	/**
	 * The result comes back to the fragment's onActivityResult under requestCode, with the chosen
	 * bean as "extrs_result_location_info".
	 */
	public static void start(Fragment from, int requestCode, String location) {
		Intent intent = new Intent(from.getActivity(), SearchNearPlaceActivity.class);
		intent.putExtra("extrs_location_info", location);
		from.startActivityForResult(intent, requestCode);
	}

	@Override
	protected final Presenter createPresenter() {
		NearPlacePresenter presenter = new NearPlacePresenterImpl(new NearPlaceCallback() {
			
			@Override
			public void onSearchResult(NearLocationData result, int radius, String keyword) {
				// Drops stale replies: after searching "cafe" and then "bank", a late "cafe" page
				// fails this check and changes nothing.
				if (!destroyed && keyword.equals(SearchNearPlaceActivity.this.keyword)) {
					SearchNearPlaceActivity.this.radius = radius;
					if (result != null) {
						// The token is taken from any non-null result, even one with an empty
						// list.
						nextPageToken = result.nextPageToken;
					}
					// An empty page only marks "no more data" when rows are already shown; an
					// empty first search falls through to the no-data text below.
					if (result == null || result.list.size() <= 0) {
						if (adapter.getCount() > 0) {
							listView.setNoMoreDataDefault();
						}
					} else {
						adapter.addLocations(result.list);
						listView.onLoadMoreComplete();
						listView.showFoot();
						listView.setFootLoadMore();
						result.list.clear();
					}

					if (adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					} else {
						// Views are swapped back only when an earlier empty result left the
						// no-data text showing.
						if (noDataText.isShown()) {
							listView.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
						}
					}

					// Re-enables the search button that search() disabled while the request was
					// pending.
					searchText.setEnabled(true);
					searchText.setTextColor(getResources().getColorStateList(R.color.black));
				}
			}
		});
		presenter.disableResume(false);
		return presenter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_nearplace);

		// 初始化数据
		if (savedInstanceState != null) {
			location = savedInstanceState.getString("extrs_location_info");
		} else {
			location = getIntent().getStringExtra("extrs_location_info");
		}

		destroyed = false;

		// 初始化布局
		wordEdit = (ClearEditText) findViewById(R.id.search_nearplace_word_edit);
		searchText = (TextView) findViewById(R.id.search_nearplace_search_txt);
		dataView = findViewById(R.id.search_nearplace_data_view);
		listView = (PullDownView) findViewById(R.id.search_nearplace_listview);
		noDataText = (TextView) findViewById(R.id.search_nearplace_nodata_txt);

		findViewById(R.id.search_nearplace_back_img).setOnClickListener(this);
		searchText.setOnClickListener(this);

		wordEdit.addTextChangedListener(new TextWatcher() {//TextChangedListener

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled for any non-empty text, including only spaces; search()
				// trims and then does nothing for such input.
				if (TextUtils.isEmpty(s)) {
					searchText.setEnabled(false);
					searchText.setTextColor(getResources().getColorStateList(R.color.txt_gray));
				} else {
					searchText.setEnabled(true);
					searchText.setTextColor(getResources().getColorStateList(R.color.black));
				}
			}
		});
		// Any editor action starts a search; returning false leaves the event to the default
		// handling as well.
		wordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return false;
			}
		});
		
		adapter = new NearLocationAdapter(this);
		listView.setAdapter(adapter);
		listView.setFootNormal();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden on every scroll state change so it doesn't cover the
				// results.
				KeyboardUtil.hideSoftKeyboard(wordEdit);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Loading more is skipped while no location is known; otherwise it repeats the
				// last keyword with the stored token and radius.
				if (!TextUtils.isEmpty(location)) {
					NearPlacePresenter presenter = (NearPlacePresenter) getPresenter();
					presenter.searchNearby(location, SearchNearPlaceActivity.this.radius, nextPageToken, keyword);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NearLocationBean bean = (NearLocationBean) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.putExtra("extrs_result_location_info", bean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// requestLocation returns the last known fix or null and takes locationListener for later
		// fixes; a fix of 31.2 and 121.5 becomes "31.2,121.5".
		if (location == null) {
			LocationInfo lastLoc = CoreManager2.getInstance().getLocationModule().requestLocation(locationListener);
			if (lastLoc != null) {
				location = lastLoc.fLatitude + "," + lastLoc.fLongitude;
			}
		}
	}

	public void clickFinish(View v) {
		finish();
	}
	
	final void search() {
		// keyword is updated even when empty, so after an empty submit, callbacks for the previous
		// keyword no longer match.
		keyword = wordEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			searchText.setEnabled(false);
			searchText.setTextColor(getResources().getColorStateList(R.color.txt_gray));

			// The adapter's list is cleared directly and the token reset so the presenter is asked
			// for a fresh first page.
			adapter.list.clear();
			adapter.notifyDataSetChanged();
			nextPageToken = null;
			dataView.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Hide the footer and let the list fill the whole view
			listView.footerLayout.setVisibility(View.GONE);
			listView.getListView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			NearPlacePresenter presenter = (NearPlacePresenter) getPresenter();
			presenter.searchNearby(location, radius, nextPageToken, keyword);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the location, which may have come from the location module rather than the intent.
		outState.putString("extrs_location_info", location);
	}

	@Override
	public void onDestroy() {
		// Set before super so callbacks arriving during teardown are ignored.
		destroyed = true;
		super.onDestroy();
		// Removed here and in finish() so the location module releases the listener on either exit
		// path.
		CoreManager2.getInstance().getLocationModule().removeListener(locationListener);
	}

	@Override
	public void finish() {
		super.finish();
		CoreManager2.getInstance().getLocationModule().removeListener(locationListener);
	}

	private LocationModule.LocationCallback	locationListener	= new LocationModule.LocationCallback() {

																	@Override
																	public boolean onLocationFound(LocationInfo loc) {
																		// A fix only fills location when none is known yet;
																		// a null fix shows the no-data text instead.
																		if (loc != null && location == null) {
																			location = loc.fLatitude + "," + loc.fLongitude;
																		} else if (loc == null) {
																			listView.setVisibility(View.GONE);
																			noDataText.setVisibility(View.VISIBLE);
																		}
																		return false;
																	}
																};

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the screen loses focus.
		KeyboardUtil.hideSoftKeyboard(wordEdit);
	}

	@Override
	public void onClick(View v) {
		// The back image closes the screen and the search text starts a search; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.search_nearplace_back_img:
			finish();
			break;
		case R.id.search_nearplace_search_txt:
			search();
			break;
		}
	}
}
