/*
 * Builds an animation drawable for each stored face item on a background thread, then refreshes
 * the owning fragment's pager. It writes into fragment.items by position, so that list must hold
 * one FaceInfo per face item in the same order, as FaceSelectFragment.onCreateView builds it.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.dao.model.StickerFaceItem;

import java.util.List;

final class FaceLoadTask extends CustomAsyncTask {

	FaceLoadTask(FaceSelectFragment fragment, List<StickerFaceItem> faceItems, FacePresenter presenter) {
		super();
		this.fragment = fragment;
		this.faceItems = faceItems;
		this.presenter = presenter;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		int index = 0;
		for (StickerFaceItem item : faceItems) {
			final FaceInfo info = fragment.items.get(index);
			// No frame listener is passed here, so only the drawable is stored. Rendered frames
			// are kept only by the reload in bindIndicator.
			info.animation = presenter.buildDrawable(item.getFaceItem(), fragment.avatar, item.getConfig(), null);
			index++;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		// doInBackground always returns null, so this cast passes null through.
		super.onPostExecute((Integer) o);
		if (fragment.adapter != null) {
			fragment.adapter.updatePager(fragment.pager);
		}
	}

	final FaceSelectFragment fragment;
	final List<StickerFaceItem> faceItems;
	final FacePresenter presenter;
}
