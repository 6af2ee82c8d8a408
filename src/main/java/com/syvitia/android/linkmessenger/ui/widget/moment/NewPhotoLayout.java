/*
 * Keeps the photo strip's layout state: thumbnail size, whether it is shown, and the loading,
 * dirty and last-load flags. It shares the photo list with MomentFragment through the static
 * MomentFragment.newPhotos. RecentPhotosLoadTask fills that list in the background and then
 * rebuilds the strip on the UI thread. The close icon and thumbnail taps both go through
 * dismissGuide, which updates a per-user close counter, clears the list and hides the strip.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.moment.MomentFragment;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.FileUtils;
import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of up to five new photos. RecentPhotosLoadTask builds its content; this class hides it and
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
	/**
	 * Set true whenever the shared photo list is replaced or cleared.
	 */
	public boolean photosDirty = false;
	/**
	 * The time the last load finished, or 0 after hide or a close tap.
	 */
	public long lastLoadTime = 0;

	public boolean loading = false;
	ImageView closeImage;
	/**
	 * True only after a build has put thumbnails on screen; dismissGuide changes the counter only
	 * in this state.
	 */
	boolean showing = false;

	public NewPhotoLayout(Fragment fg) {
		super(fg.getActivity());
		mContext = fg.getActivity();
		fragment = fg;

		int width = ScreenUtil.getScreenWidth();
		margin = (int) mContext.getResources().getDimension(R.dimen.MiniMiddleNargin);
		// Five squares plus four gaps fill the width between the side insets; for example, a 1080
		// px screen with 30 px insets and a 10 px margin gives (1080 - 30 - 30 - 40) / 5 = 196 px.
		itemSize = (width - (int) mContext.getResources().getDimension(R.dimen.moment_topphoto_left)
				- (int) mContext.getResources().getDimension(R.dimen.moment_topphoto_right)
				- margin * (maxPhotos - 1)) / maxPhotos;
		hide();
	}

	public final void hide() {
		lastLoadTime = 0;
		setVisibility(GONE);
		// Removes the built strip, so closeImage and photosLayout still point at views that are no
		// longer attached until the next build.
		removeAllViews();
		showing = false;
	}

	public final void dismissGuide(boolean clicked) {
		if (showing) {
			int userId = CoreManager2.getInstance().getCoreService().getAccountService().getAccountHelpInfo().getUserId();
			if(clicked){
				// Count closes by the close button, up to three
				int count = SystemConfig.getInstance().getInt("guide_hide_top_photo_count_" + userId, 0);
				// Once the count reaches 3 neither branch writes it again, so after three closes
				// it stays at 3.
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
		// Runs whether or not the strip was showing.
		resetPhotos();
		hide();
	}

	public final void resetPhotos() {
		if (MomentFragment.newPhotos != null) {
			// Clears the shared list in place, so MomentFragment sees the change too.
			MomentFragment.newPhotos.clear();
		}
		photosDirty = true;
	}
	
	public void setOnCloseClickListener(OnClickListener l) {
		// closeImage exists only after a build; each build replaces it with a new icon that has
		// its own listener, so a listener set here lasts only until the next build.
		if (closeImage != null) {
			closeImage.setOnClickListener(l);
		}
	}

	public static final class RecentPhotosLoadTask extends CustomAsyncTask {

		final NewPhotoLayout layout;

		public RecentPhotosLoadTask(NewPhotoLayout photoLayout) {
			super();
			layout = photoLayout;
		}

		@Override
		protected final Object doInBackground(Object[] objects) {
			// Set on the background thread and read elsewhere; it is cleared on both return paths.
			layout.loading = true;
			List<SelectPhotoBean> newAllList = AlbumUtil.getInstance().getRecentPhotos();
			// With no recent photos, the previous list is kept and the result says whether it
			// still has items.
			if (newAllList == null || newAllList.size() <= 0) {
				boolean flag;
				if (MomentFragment.newPhotos == null) {
					flag = false;
				} else if (MomentFragment.newPhotos.size() > 0) {
					flag = true;
				} else {
					flag = false;
				}

				layout.loading = false;
				return flag;


			} else {
				Logger.info(NewPhotoLayout.TAG, "doInBackground_newAllList:" + newAllList.size());
				// The shared list is replaced with a new one, not cleared.
				MomentFragment.newPhotos = new ArrayList<SelectPhotoBean>();
				int size = newAllList.size();
				// Take up to five photos and store them in reverse order
				List<SelectPhotoBean> tempList = new ArrayList<SelectPhotoBean>();
				for (int i = 0; (i < size && i < 5); i++) {
					tempList.add(newAllList.get(i));
				}
				// Reversed copy; for example, recent photos A to G give a list of E, D, C, B, A.
				for (int i = tempList.size() - 1; i >= 0; i--) {
					SelectPhotoBean selectPhotoBean = tempList.get(i);
					MomentFragment.newPhotos.add(selectPhotoBean);
				}

				CoreManager2.getInstance().getSnsModule();
				List<String> photopaths = new ArrayList<String>();
				for(int i = 0; i < newAllList.size(); i++){
					String imagePath =  newAllList.get(i).imagePath;
					photopaths.add(imagePath);
				}
				// Every recent path is marked, not only the five kept for display.
				MomentModule.markShownNew(photopaths);
				newAllList.clear();

				layout.photosDirty = true;
				layout.loading = false;
				return true;
			}
		}

		@Override
		protected final void onPostExecute(Object obj) {
			Boolean flag = (Boolean) obj;
			super.onPostExecute(flag);
			layout.lastLoadTime = System.currentTimeMillis();
		
			// false means there is nothing to show, so dismissGuide clears the list and hides the
			// strip.
			if (flag) {
					if (MomentFragment.newPhotos == null
							|| MomentFragment.newPhotos.size() == 0) {
						layout.hide();
						return;
					} else {
						// Rebuilds from scratch each time, dropping thumbnails from an earlier
						// load.
						layout.removeAllViews();
						View view = LayoutInflater.from(layout.mContext).inflate(
								R.layout.layout_newphoto, null);
						layout.photosLayout = (LinearLayout) view
								.findViewById(R.id.newphoto_imgs_layout);
						layout.closeImage = (ImageView) view
								.findViewById(R.id.newphoto_close_img);
						layout.closeImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								layout.lastLoadTime = 0;
								layout.dismissGuide(true);
								StatisticsAgent.getInstance().onEvent("02026000");
							
							}
						});
						layout.addView(view, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

						for (int i = 0; i < MomentFragment.newPhotos.size(); i++) {
							if (MomentFragment.newPhotos.size() == 0) {
								layout.hide();
								return;
							}
							SelectPhotoBean bean = MomentFragment.newPhotos.get(i);
							// Photos whose file is gone are skipped, but the slot index still
							// advances.
							if (!FileUtils.exists(bean.imagePath)) {
								continue;
							}
							ImageView itemView = new ImageView(layout.mContext);
							itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									layout.itemSize, layout.itemSize);
							itemView.setMinimumWidth(layout.itemSize);
							itemView.setMinimumHeight(layout.itemSize);
							// The gap depends on the list index i, not on how many thumbnails were
							// actually added.
							if (i > 0) {
								params.leftMargin = layout.margin;
							}
							layout.photosLayout.addView(itemView, params);

							String url = "file://" + bean.imagePath;
							// The tag carries the path into the click handler, which opens
							// MomentAddActivity with that single image.
							itemView.setTag(bean.imagePath);
							ImageLoader imageLoader = ImageLoader.getInstance();
							ImageOptionsUtil.getInstance();
							imageLoader.displayImage(url, itemView, ImageOptionsUtil.getDefaultOptions());

							itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String[] paths = new String[1];
									paths[0] = v.getTag().toString();
									MomentAddActivity.startWithImages(layout.fragment, 1, paths);
									layout.dismissGuide(false);
									StatisticsAgent.getInstance().onEvent("02027000");
								}
							});

						}
						// Set after the loop even if every file was skipped and no thumbnail was
						// added.
						layout.setVisibility(View.VISIBLE);
						layout.showing = true;
					}
				
			} else {
				layout.dismissGuide(false);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// An existing strip stays visible while a reload runs; it is hidden only when there
			// are no stored photos.
			if (MomentFragment.newPhotos == null || MomentFragment.newPhotos.size() == 0) {
				layout.hide();
			}
		}
	}
}
