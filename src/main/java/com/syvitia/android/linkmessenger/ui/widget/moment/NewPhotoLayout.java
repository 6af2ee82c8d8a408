package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.moment.MomentFragment;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.logging.ScreenUtil;

/**
 * Strip of up to five new photos. NewPhotoLayout$2 builds its content; this class hides it and
 * tracks dismissals.
 */
public class NewPhotoLayout extends LinearLayout {

	static final String TAG = NewPhotoLayout.class.getSimpleName();
	Context mContext;
	Fragment fragment;
	LinearLayout photosLayout;
	int margin;
	int itemSize;
	private final int maxPhotos = 5;
	public boolean photosDirty = false;
	public long lastLoadTime = 0;

	public boolean loading = false;
	ImageView closeImage;
	boolean showing = false;

	public NewPhotoLayout(Fragment fg) {
		super(fg.getActivity());
		mContext = fg.getActivity();
		fragment = fg;

		int width = ScreenUtil.getScreenWidth();
		margin = (int) mContext.getResources().getDimension(R.dimen.MiniMiddleNargin);
		// Screen width minus side paddings and four gaps, split into five squares. For example,
		// 1080 with paddings 30+30 and margin 10 gives (1080-60-40)/5 = 196.
		itemSize = (width - (int) mContext.getResources().getDimension(R.dimen.moment_topphoto_left)
				- (int) mContext.getResources().getDimension(R.dimen.moment_topphoto_right)
				- margin * (maxPhotos - 1)) / maxPhotos;
		hide();
	}

	public final void hide() {
		// Hiding also drops the child views and resets lastLoadTime to 0.
		lastLoadTime = 0;
		setVisibility(GONE);
		removeAllViews();
		showing = false;
	}

	public final void dismissGuide(boolean clicked) {
		// The per-user close counter changes only while the strip is showing.
		if (showing) {
			int userId = CoreManager2.getInstance().getCoreService().getAccountService().getAccountHelpInfo().getUserId();
			if(clicked){
				// Count closes by the close button, up to three
				int count = SystemConfig.getInstance().getInt("guide_hide_top_photo_count_" + userId, 0);
				if(count < 3){
					SystemConfig.getInstance().putInt("guide_hide_top_photo_count_" + userId, ++count);
					SystemConfig.getInstance().commit();
				}
			}else{
				// Otherwise reset the count while it is still below three
				int count = SystemConfig.getInstance().getInt("guide_hide_top_photo_count_" + userId, 0);
				if(count < 3){
					SystemConfig.getInstance().putInt("guide_hide_top_photo_count_" + userId, 0);
					SystemConfig.getInstance().commit();
				}
			}
		}
		// The shared photos are cleared and the strip hidden even when it was not showing.
		resetPhotos();
		hide();
	}

	/**
	 * Clears the static list shared with MomentFragment and marks the strip for rebuilding.
	 */
	public final void resetPhotos() {
		if (MomentFragment.newPhotos != null) {
			MomentFragment.newPhotos.clear();
		}
		photosDirty = true;
	}
	
	public void setOnCloseClickListener(OnClickListener l) {
		if (closeImage != null) {
			closeImage.setOnClickListener(l);
		}
	}
}
