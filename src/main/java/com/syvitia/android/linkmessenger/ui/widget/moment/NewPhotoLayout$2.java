package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.moment.MomentFragment;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.FileUtils;
import com.syvitia.logging.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads new album photos off the main thread, then builds the strip. The result is a Boolean:
 * whether there are photos to show.
 */
public final class NewPhotoLayout$2 extends CustomAsyncTask {

	final NewPhotoLayout layout;

    public NewPhotoLayout$2(NewPhotoLayout newphotolayout) {
        super();
        layout = newphotolayout;
    }

	@Override
	protected final Object doInBackground(Object[] objects) {
		// loading is true only while this work runs; both return paths reset it.
		layout.loading = true;
		List<SelectPhotoBean> newAllList = AlbumUtil.getInstance().getRecentPhotos();
		// With no new photos, the result is true only if photos from an earlier load remain, so
		// that strip is rebuilt.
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
			// Replaced, not appended. The first five are stored reversed: new items a..g give
			// e,d,c,b,a.
			MomentFragment.newPhotos = new ArrayList<SelectPhotoBean>();
			int size = newAllList.size();
			// Take up to five photos and store them in reverse order
			List<SelectPhotoBean> tempList = new ArrayList<SelectPhotoBean>();
			for (int i = 0; (i < size && i < 5); i++) {
				tempList.add(newAllList.get(i));
			}
			for (int i = tempList.size() - 1; i >= 0; i--) {
				SelectPhotoBean selectPhotoBean = tempList.get(i);
				MomentFragment.newPhotos.add(selectPhotoBean);
			}

			CoreManager2.getInstance().getSnsModule();
			List<String> photopaths = new ArrayList<String>();
			// Every new path is passed on, not just the five shown.
			for(int i = 0; i < newAllList.size(); i++){
				String imagePath =  newAllList.get(i).imagePath;
				photopaths.add(imagePath);
			}
			MomentModule.markShownNew(photopaths);
			newAllList.clear();

			layout.photosDirty = true;
			layout.loading = false;
			return true;
		}
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// doInBackground always returns a Boolean, so this cast and unboxing never see null.
		Boolean flag = (Boolean) obj;
		super.onPostExecute(flag);
		// hide() resets this to 0, so it stays non-zero only when the strip ends up shown.
		layout.lastLoadTime = System.currentTimeMillis();
		
		if (flag) {
				if (MomentFragment.newPhotos == null
						|| MomentFragment.newPhotos.size() == 0) {
					layout.hide();
					return;
				} else {
					// The strip is rebuilt from scratch on every run.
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
							// true counts this as a close by the button.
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
						if (!FileUtils.exists(bean.imagePath)) {
							continue;
						}
						ImageView itemView = new ImageView(layout.mContext);
						itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								layout.itemSize, layout.itemSize);
						itemView.setMinimumWidth(layout.itemSize);
						itemView.setMinimumHeight(layout.itemSize);
						if (i > 0) {
							params.leftMargin = layout.margin;
						}
						layout.photosLayout.addView(itemView, params);

						String url = "file://" + bean.imagePath;
						// The raw path is kept in the tag and read back when the photo is tapped.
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
								// false resets the close counter while it is below three, then
								// clears the strip.
								layout.dismissGuide(false);
								StatisticsAgent.getInstance().onEvent("02027000");
							}
						});

					}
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
		// An existing strip stays visible during a reload; it is hidden only when no earlier
		// photos exist.
		if (MomentFragment.newPhotos == null || MomentFragment.newPhotos.size() == 0) {
			layout.hide();
		}
	}
}
