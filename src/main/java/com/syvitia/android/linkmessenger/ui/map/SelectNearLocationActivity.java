/*
 * Hosts a SelectNearLocationFragment and returns its selection to the caller. The "dont show" flag
 * and selected bean come from saved state or the intent, go to the fragment as arguments only when
 * it is first added, and are written again on save. The listener is attached on every onCreate,
 * also to a fragment restored by tag, so a recreated activity still receives selections. A
 * selection is returned with RESULT_OK as the bean plus the flag under
 * "extrs_result_location_isshow".
 */
package com.syvitia.android.linkmessenger.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;

public class SelectNearLocationActivity extends BaseActivity {
	private TextView				titleText;
	/**
	 * Defaults to true, matching the default used when the intent lacks the extra.
	 */
	private boolean					showDontShow	= true;
	private NearLocationBean		selectedBean;

	public static void start(Activity from, int requestCode, NearLocationBean location) {		
		Intent intent = new Intent(from, SelectNearLocationActivity.class);
		// start always passes true for this flag.
		intent.putExtra("extrs_isshow_dontshow", true);
		intent.putExtra("extrs_result_location_info", location);
		from.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_location);

		// 初始化数据
		if (savedInstanceState != null) {
			showDontShow = savedInstanceState.getBoolean("extrs_isshow_dontshow");
			selectedBean = (NearLocationBean) savedInstanceState.getSerializable("extrs_result_location_info");
		} else {
			showDontShow = getIntent().getBooleanExtra("extrs_isshow_dontshow", true);
			selectedBean = (NearLocationBean) getIntent().getSerializableExtra("extrs_result_location_info");
		}

		// 初始化界面
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleText.setText(R.string.libs_select_location);

		setupTitleBar();

		FragmentManager fm = getSupportFragmentManager();
		
		// Looking up by tag reuses the fragment the FragmentManager restored after recreation
		// instead of adding a second copy.
		SelectNearLocationFragment selectLocationFragment = (SelectNearLocationFragment) fm.findFragmentByTag("SelectNearLocationFragment");
		if (selectLocationFragment == null) {
			selectLocationFragment = new SelectNearLocationFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("extrs_isshow_dontshow", showDontShow);
			bundle.putSerializable("extrs_result_location_info", selectedBean);
			selectLocationFragment.setArguments(bundle);
			FragmentTransaction	transaction = fm.beginTransaction();
			transaction.add(R.id.select_location_fragment, selectLocationFragment, "SelectNearLocationFragment");
			transaction.commit();
		}
		
		// Set outside the null check because a restored fragment would otherwise have no listener
		// and selections would go nowhere.
		selectLocationFragment.listener = new SelectNearLocationFragment.NearLocationListener() {
			
			@Override
			public void onLocationSelected(NearLocationBean location, boolean bShowDontShow) {
				Intent intent = new Intent();
				intent.putExtra("extrs_result_location_isshow", bShowDontShow);
				intent.putExtra("extrs_result_location_info", location);
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onCountChanged(int count) {
			
			}

			@Override
			public void onListCleared() {
			}
		};
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("extrs_isshow_dontshow", showDontShow);
		outState.putSerializable("extrs_result_location_info", selectedBean);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeating back press finishes; auto-repeats and other keys do
		// nothing here, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}
}
