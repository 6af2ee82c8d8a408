/*
 * Shows a loading view over each layout set through setContentView and hides it six seconds later.
 * The presenter is created with this activity as its FacePresenter loading listener.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;

public class StickerFaceLoadingActivity extends BaseActivity implements FacePresenter.LoadingListener {
	protected String avatar;
	View loadingView;
	private ImageView gifView;

	@Override
	protected final BasePresenter createPresenter() {
		return new FacePresenter(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	/**
	 * Any layout set here must contain rl_loading and gif_loading. The delay is 1000 * 6 = 6000
	 * ms, counted from when the layout is set.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		loadingView = findViewById(R.id.rl_loading);
		loadingView.setVisibility(View.VISIBLE);
		gifView = (ImageView) findViewById(R.id.gif_loading);
		gifView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		}, 1000 * 6);
	}

	@Override
	protected final void onFinish() {
		super.onFinish();
	}
}
