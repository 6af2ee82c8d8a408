/*
 * Hosts a two-page sticker screen in a ViewPager: the shop page at index 0 (StickerShopFragment)
 * and the user's stickers at index 1 (MyStickersFragment), with a tab strip placed in the title
 * bar. onCreate reuses any fragments the fragment manager restored under their pager tags, then
 * links the two pages so a change on one flags or reloads the other. It also starts a background
 * task that re-sends stickers in state 3 to DownloadService. A broadcast receiver on the sticker
 * download action updates the shop list's progress and states until onFinish unregisters it. An
 * edit mode, toggled from the title bar, swaps the tab strip for a plain title and a cancel text.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.StickerCollectionPresenter;
import com.syvitia.android.linkmessenger.ui.widget.IndexViewPager;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.PagerSlidingTabStrip;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.logging.DeviceUtils;
import com.syvitia.logging.ScreenUtil;

/**
 * 表情中心
 *
 */
public class StickerShopActivity extends BaseActivity implements View.OnClickListener {

	PagerSlidingTabStrip tabStrip;//页卡
	private View backView;

	private TextView rightText;
	LinearLayout rightButton;
	private OfficeTextView titleText;
	private OfficeTextView titleLeftText;
	private IndexViewPager viewPager;
	private StickerPagerAdapter pagerAdapter;
	/**
	 * Changed only by toggleEditMode, which passes each new value on to myStickersFragment.
	 */
	private boolean editMode;
	public MyStickersFragment myStickersFragment;
	public StickerShopFragment stickerFragment;
	FragmentManager fragmentManager;

	/**
	 * Comes from the launch intent or from saved state, and is handed to the shop fragment as an
	 * argument under the same key.
	 */
	private boolean refreshFlag;
	private MyReceiver receiver;
	private String[] tabTitles;

	@Override
	protected final Presenter createPresenter() {
		return new StickerCollectionPresenter(null);
	}

	/**
	 * Does nothing when context is null. The extra key is the same one onCreate,
	 * onSaveInstanceState and the shop fragment's arguments use.
	 */
	public static void start(Context context, boolean isRefresh) {
		if (context != null) {
			Intent intent = new Intent();
			intent.putExtra("extrs_sticker_refresh", isRefresh);
			intent.setClass(context, StickerShopActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// On recreation onCreate reads the flag from this bundle instead of the intent, so it
		// survives a restart.
		outState.putBoolean("extrs_sticker_refresh", refreshFlag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_shop);
		// Broadcasts to this receiver reach onReceive on the main thread only after onCreate
		// returns, so the fragment and pager fields it reads are set by then.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
		registerReceiver(receiver, filter);

		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			refreshFlag = intent.getBooleanExtra("extrs_sticker_refresh", false);
		} else {
			refreshFlag = savedInstanceState.getBoolean("extrs_sticker_refresh");
		}

		// After a restore, the pager shows the fragment the manager holds under this tag, so the
		// listener and arguments must go on that instance, not on a new one.
		String tag1 = getPageTag(R.id.pager, 0);
		stickerFragment = (StickerShopFragment) fragmentManager.findFragmentByTag(tag1);
		if (stickerFragment == null) {
			stickerFragment = new StickerShopFragment();
		}
		// Both callbacks do the same thing: reload the user's stickers so they match the shop.
		stickerFragment.pageListener = new StickerShopFragment.PageListener() {
			@Override
			public final void onPageShown() {
				if (myStickersFragment != null) {
					myStickersFragment.reloadOnShow();
				}
			}

			@Override
			public final void onPageHidden() {
				if (myStickersFragment != null) {
					myStickersFragment.reloadOnShow();
				}
			}
		};

		Bundle bundle1 = new Bundle();
		bundle1.putBoolean("extrs_sticker_refresh", refreshFlag);
		stickerFragment.setArguments(bundle1);

		View backBtn = findViewById(R.id.rl_title_bar_back);
		backBtn.setOnClickListener(this);
		// 页卡title
		tabTitles = new String[] { getString(R.string.me_stickers_btn_all), getString(R.string.sticker_shop_my) };
		titleText = (OfficeTextView) findViewById(R.id.title_bar_title);
		titleText.setText(R.string.sticker_shop_my);
		// Shown only while in edit mode, when it takes the tab strip's place.
		titleText.setVisibility(View.GONE);

		String tag2 = getPageTag(R.id.pager, 1);
		myStickersFragment = (MyStickersFragment) fragmentManager.findFragmentByTag(tag2);
		if (myStickersFragment == null) {
			myStickersFragment = new MyStickersFragment();
		}
		// A change on the user's page only marks the shop as stale; refreshIfPending applies it
		// when the shop page is selected or resumed.
		myStickersFragment.changeListener = new MyStickersFragment.ChangeListener() {
			@Override
			public final void onStickersChanged() {
				if (stickerFragment != null) {
					stickerFragment.pendingRefresh = true;
				}
			}
		};

		tabStrip = new PagerSlidingTabStrip(this);
		tabStrip.setIndicatorHeight(ScreenUtil.dpToPx(2.5f));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.title_yellow));
		tabStrip.setShouldExpand(true);
		tabStrip.setTextColorResource(R.color.white);
		tabStrip.setTextSize(getResources().getDimensionPixelOffset(R.dimen.title_bar_text_size));
		tabStrip.setAllCaps(false);

		// Width is 5/7 of the screen, e.g. a 1080 px screen gives 5400 / 7 = 771 px after integer
		// division; -1 is MATCH_PARENT for the height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth() * 5 / 7, -1);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		titleBarView.addView(tabStrip, params);

		viewPager = (IndexViewPager) findViewById(R.id.pager);
		stickerFragment.indexViewPager = viewPager;
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText(R.string.me_stickers_btn_order);
		rightButton = (LinearLayout) findViewById(R.id.title_bar_right_btn);
		// 排序icon
		setTitleRightImage(R.drawable.ic_title_sort);

		// title栏左边的文本-按钮按下后显示
		titleLeftText = (OfficeTextView) findViewById(R.id.title_bar_title_left);
		// 返回箭头
		backView = findViewById(R.id.title_bar_back);

		// 设置适配器
		pagerAdapter = new StickerPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		int pageMargin =  ScreenUtil.dpToPx(4.0f);
		viewPager.setPageMargin(pageMargin);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(pageChangeListener);

		// Page 0 is shown first and needs neither right-hand control.
		rightText.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		// These visibility calls run after toggleEditMode, so they override what it set. This one
		// leaves edit mode and turns paging back on.
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				viewPager.setCanScroll(true);
				toggleEditMode();
				rightButton.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.INVISIBLE);
			}
		});
		// Pressed in normal mode, this enters edit mode and locks paging. The calls after the
		// toggle leave rightButton INVISIBLE rather than the GONE that toggleEditMode set.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				viewPager.setCanScroll(false);
				toggleEditMode();
				rightText.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.INVISIBLE);
			}
		});

		// 继续下载状态为3的表情
		CustomAsyncTask task = new CustomAsyncTask() {
			@Override
			protected final Object doInBackground(Object[] params) {
				prepareInBackground();
				List<StickerInfoCopy> stickerList = CoreManager2.getInstance().getEmoticonManager().getStickerList(3);
				for (StickerInfo stickerInfo : stickerList) {
					if (stickerInfo.getState().intValue()==3) {
						Intent intent = new Intent(StickerShopActivity.this, DownloadService.class);
						intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
						intent.putExtra("type", 6);
						intent.putExtra("url", stickerInfo.getUrl());
						intent.putExtra("file_name", stickerInfo.getName());
						intent.putExtra("id", stickerInfo.getStickId());
						startService(intent);
					}
				}
				return null;
			}
		};
		// Any failure to start the task is swallowed so the screen still opens.
		try {
			if (DeviceUtils.supportsThreadPoolExecutor()) {
				task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Entering edit mode hides the back arrow and tab strip, shows cancel text and the title, and
	 * turns rightText into a complete button; leaving reverses each of these.
	 */
	private void toggleEditMode() {
		if (!editMode) {
			//非编辑模式
			editMode = true;
			titleLeftText.setText(R.string.btn_cancel);
			titleLeftText.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.GONE);
			rightText.setText(R.string.btn_complete);
			rightText.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			if (myStickersFragment != null) {
				myStickersFragment.setEditMode(editMode);
			}
		} else {
			//编辑模式
			editMode = false;
			titleLeftText.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			rightText.setText(R.string.me_stickers_btn_order);
			rightText.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			if (myStickersFragment != null) {
				myStickersFragment.setEditMode(editMode);
			}
		}
	}

    /** * FragmentPagerAdapter实例 **/
	public final class StickerPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The same manager is held so getItem can look up pages it has already restored.
		 */
		private FragmentManager fragmentManager;

		public StickerPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			// Indexes the title array directly, so only positions 0 and 1 are valid.
			return tabTitles[position];
		}

		@Override
		public final int getCount() {
			return tabTitles.length;
		}

		/** 设置每个页卡的fragment **/
		@Override
		public final Fragment getItem(int position) {
			// A fragment already held under the pager tag is preferred; otherwise position 0 gets
			// the shop and any other position the user's page.
			String tag = getPageTag(R.id.pager, position);
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment == null) {
				if (position == 0) {
					fragment = stickerFragment;
				} else {
					fragment = myStickersFragment;
				}
			}
			return fragment;
		}
	}

    /** * 页卡切换监听 **/
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public final void onPageScrollStateChanged(int position) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(int position) {
			// On the shop page both right controls are hidden and a pending refresh is applied; on
			// page 1 the sort button shows and the list reloads.
			if (position == 0) {
				rightText.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
				stickerFragment.refreshIfPending();
			} else {
				rightText.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				myStickersFragment.loadStickers();
			}
		}
	};

    /** * 获取Fragment Tag **/
	public static String getPageTag(int layoutId, int pageIndex) {
		// The tag is built from layoutId and pageIndex, e.g. index 1 gives the prefix, the id and
		// ":1". The lookups in onCreate and getItem find restored fragments only while this string
		// equals the tag FragmentPagerAdapter gives its pages.
		return "android:switcher:" + layoutId + ":" + pageIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 1) {
				myStickersFragment.loadStickers();
			} else {
				stickerFragment.refreshIfPending();
			}
		}
	}

	@Override
	protected final void onFinish() {
		super.onFinish();
		// Registered unconditionally in onCreate; the null check covers a finish before that
		// point.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		// A visible left title text marks edit mode, since only toggleEditMode's enter branch
		// shows it. In that state back cancels: it restores the previous sticker order and swaps
		// the drag list for the normal list. Otherwise back finishes the screen.
		switch (v.getId()) {
		case R.id.rl_title_bar_back:
			if (titleLeftText.getVisibility() == View.VISIBLE) {
				//非编辑模式点击已经退回正常模式
				toggleEditMode();
				viewPager.setCanScroll(true);
				myStickersFragment.editMode = false;
				myStickersFragment.showStickers(myStickersFragment.previousStickers);
				myStickersFragment.dragListView.setVisibility(View.GONE);
				myStickersFragment.listView.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for request codes 205 or 210 matter, and only while the shop page is
		// current. The flag is forced so refreshIfPending reloads even when nothing else marked
		// the shop as stale.
		if (resultCode == RESULT_OK && (requestCode == 205 || requestCode == 210)) {
			if (viewPager.getCurrentItem() == 0) {
				//返回预览重新刷新下数据
				stickerFragment.pendingRefresh = true;
				stickerFragment.refreshIfPending();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type extra picks the update; a missing type gives -1 and falls to the default,
			// which does nothing.
			if (intent != null && intent.getAction().equals("com.syvitia.android.linkmessenger.service.download.sticker")) {
				int type = intent.getIntExtra("type", -1);
				switch (type) {
				case 0:
					// 下载进度
					if (viewPager != null && viewPager.getCurrentItem() != 1) {
						String url = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(url)) {
							int position = stickerFragment.stickerAdapter.getPositionByUrl(url);
							if (position != -1) {
								// Maps the adapter position to a child index of the visible rows.
								// For example, first visible 12 with 1 header gives 11, so item 14
								// is child 3. Rows off screen give null and are skipped.
								int firstPosition = stickerFragment.listView.getFirstVisiblePosition() - stickerFragment.listView.getHeaderViewsCount();
								View child = stickerFragment.listView.getChildAt(position - firstPosition);
								if (child != null) {
									try {
										StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) child.getTag();
										if (holder != null) {
											// Progress arrives as a string; a parse failure or a
											// wrong tag type is caught and only printed.
											holder.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					break;
				// Marks the item state 5 whichever page is current, then reloads the user's page
				// through the shop's listener.
				case 1:
					if (viewPager != null) {
						String url = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(url)) {
							int position = stickerFragment.stickerAdapter.getPositionByUrl(url);
							if (position != -1) {
								stickerFragment.stickerAdapter.getSticker(position).setState(5);
								stickerFragment.stickerAdapter.notifyDataSetChanged();
								if (stickerFragment.pageListener != null) {
									stickerFragment.pageListener.onPageShown();
								}
							}
						}
					}
					break;
				// On the user's page this only reloads that page. On the shop page the entry is
				// swapped for a fresh copy looked up by the url and set to state 2. The user's
				// page is then reloaded; an empty url skips the swap but still reloads, while an
				// unknown url stops before either.
				case 4:
					if (viewPager != null) {
						if (viewPager.getCurrentItem() == 1) {
							myStickersFragment.reloadOnShow();
							break;
						}
						String url = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(url)) {
							int position = stickerFragment.stickerAdapter.getPositionByUrl(url);
							if (position == -1) {
								break;
							}
							StickerInfoCopy item = CoreManager2.getInstance().getEmoticonManager().getStickerByName(url);
							item.setState(2);
							stickerFragment.stickerAdapter.removeAt(position);
							stickerFragment.stickerAdapter.insertSticker(position, item);
							stickerFragment.stickerAdapter.notifyDataSetChanged();
						}
						if (stickerFragment.pageListener != null) {
							stickerFragment.pageListener.onPageHidden();
						}
					}
					break;
				// On the shop page, the item's state is set back to 2 when its url is found in the
				// adapter.
				case 9:
					if (viewPager != null && viewPager.getCurrentItem() != 1) {
						String url = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(url)) {
							int position = stickerFragment.stickerAdapter.getPositionByUrl(url);
							if (position != -1) {
								stickerFragment.stickerAdapter.getSticker(position).setState(2);
								stickerFragment.stickerAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
