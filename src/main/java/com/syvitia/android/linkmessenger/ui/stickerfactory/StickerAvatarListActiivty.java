/*
 * Lists the stored sticker avatars in a grid and opens face selection for a tapped avatar, or
 * deletes it while in edit mode. loadAvatars reads the avatar records off the UI thread and
 * removes records whose file no longer exists. It then refills, on the UI thread, the avatars list
 * the adapter reads and switches between the grid and the empty view. The right title bar button
 * toggles edit mode by swapping its icon and the adapter's selectMode.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.util.FileUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.sticker.face.AvatarSelectAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.im.core.dao.model.StickerAvatar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerAvatarListActiivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout emptyView;

    @Override
    protected final BasePresenter createPresenter() {
        return new FacePresenter();
    }

    private GridView gridView;
	private AvatarSelectAdapter adapter;
	/**
	 * Shared with the adapter, so it is changed only in place, with each change followed by
	 * notifyDataSetChanged.
	 */
	private List<AvatarSelectAdapter.Item> avatars = new ArrayList<>();
	private boolean  editing;

	/**
	 * A null context is ignored.
	 */
	public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, StickerAvatarListActiivty.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_avatar_list_actiivty);

        setTitle(R.string.diy_txt_recent);
		setTitleBarRightImage(R.drawable.ic_hello_clean);
		setTitleBarRightClickListener(this);
		showTitleBarBack();
		gridView = (GridView) findViewById(R.id.grid_Avatar);
		adapter = new AvatarSelectAdapter(this, avatars);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		emptyView = (RelativeLayout) findViewById(R.id.rl_empty);
		loadAvatars();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_right_btn: {
				// Each press flips editing and keeps the adapter's selectMode equal to it.
				if (editing) {
					editing = false;
					setTitleBarRightImage(R.drawable.ic_hello_clean);
					adapter.selectMode = false;
					adapter.notifyDataSetChanged();
				} else {
					editing = true;
					setTitleBarRightImage(R.drawable.ic_face_edit_ok);
					adapter.selectMode = true;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside edit mode, a tap opens face selection for that avatar's path. In edit mode, the
		// avatar is removed and the grid reloaded.
		if (!editing) {
			StickerFaceSelectActivity.launch(this, avatars.get(position).path);
		} else {
			// Skips a click on a position the list no longer holds.
			if (position < avatars.size()) {
				final AvatarSelectAdapter.Item avatarPath = avatars.get(position);
				getPresenter();
				FacePresenter.removeStickerAvatar(avatarPath.path, true);
				loadAvatars();
			}
		}
	}

	private void loadAvatars() {
		Task.callInBackground(new Callable<List<AvatarSelectAdapter.Item>>() {
			public List<AvatarSelectAdapter.Item> call() throws Exception {
				getPresenter();
				List<StickerAvatar> avatarEntities = FacePresenter.getStickerAvatars(0);
				List<AvatarSelectAdapter.Item> list = new ArrayList<AvatarSelectAdapter.Item>();
				for (StickerAvatar avatar : avatarEntities) {
					// Records whose file is gone are removed rather than shown.
					if (!FileUtil.exists(avatar.getAvatarPath())) {
						getPresenter();
						FacePresenter.removeStickerAvatar(avatar.getAvatarPath(), false);
					} else {
						// Item is an inner class of AvatarSelectAdapter, so creating one needs the
						// adapter instance.
						final AvatarSelectAdapter.Item item = adapter.new Item();
						item.path = avatar.getAvatarPath();
						list.add(item);
					}
				}
				return list;
			}
		}).continueWith(new Continuation<List<AvatarSelectAdapter.Item>, Object>() {
			@Override
			public Object then(Task<List<AvatarSelectAdapter.Item>> task) throws Exception {
				if (task != null) {
					// With no avatars left, the empty view shows, the edit button is hidden and
					// edit mode is left, so a later list does not open in delete mode.
					if (task.getResult().size() == 0) {
						avatars.clear();
						emptyView.setVisibility(View.VISIBLE);
						setTitleBarRightVisibility(View.GONE);
						editing = false;
						adapter.notifyDataSetChanged();
					} else {
						avatars.clear();
						avatars.addAll(task.getResult());
						emptyView.setVisibility(View.GONE);
						setTitleBarRightVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR, null);

	}

}
