/*
 * Backs a grid of video cells: it keeps its own copy of the VideoBean list, inflates square
 * thumbnail cells sized to about a quarter of the screen width, and asks the shared BitmapCache to
 * fill each thumbnail asynchronously. Because cells are recycled, each ImageView is tagged with
 * the path it is meant to show. The load callback sets the bitmap only while that tag still
 * matches, so a late result for an earlier row is not drawn into a reused cell.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public final class VideoAdapter extends BaseAdapter {
	List<VideoBean> list;
	private LayoutInflater inflater;
	private int width;
	private BitmapCache thumbnailCache;

	public VideoAdapter(Activity context, BitmapCache thumbnailCache) {
		inflater = LayoutInflater.from(context);
		list = new ArrayList<VideoBean>();
		// Quarter of the screen width after subtracting 20. For example, a width of 1080 gives
		// (1080 - 20) / 4 = 265, used for both sides of each thumbnail.
		width = (DisplayUtil.getScreenWidth() - 20) / 4;
		this.thumbnailCache = thumbnailCache;
	}

	/**
	 * Copies the entries instead of keeping the caller's list; null leaves the adapter empty.
	 */
	public void setVideos(List<VideoBean> videoList) {
		list.clear();
		if (videoList != null) {
			list.addAll(videoList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	private VideoBean getVideo(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public final class ViewHolder {
		public ImageView thumbnailView;
		public TextView durationView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New cells get a holder stored as the view tag; recycled cells reuse it to skip the
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.video_grid_item, null);
			holder.thumbnailView = (ImageView) convertView
					.findViewById(R.id.video_iv_item);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.video_tv_duration);
			// Width and height both use the same value, which keeps each cell square.
			holder.thumbnailView.getLayoutParams().width = width;
			holder.thumbnailView.getLayoutParams().height = width;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoBean video = getVideo(position);
		if (video.path == null) {
			holder.thumbnailView.setImageResource(android.R.color.black);
		} else {
			// Set before the load starts, so even a synchronous cache hit sees the matching tag.
			holder.thumbnailView.setTag(video.path);
			thumbnailCache.loadThumbnail(holder.thumbnailView, video.path,
					width, width, new BitmapCache.OnBitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(ImageView imageView,
								Bitmap bitmap, Object... args) {
							// args[0] is the path the load was started for. For example, if a cell
							// was reused for b.mp4, a finished a.mp4 load is ignored.
							if (((String) imageView.getTag()).equals(args[0])) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}
		// A missing duration is shown as "0:00".
		holder.durationView
				.setText(video.duration == null ? "0:00" : video.duration);
		return convertView;
	}
}
