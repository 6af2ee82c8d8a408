/*
 * Entry screen of the sticker maker: it lists recently saved avatars in a grid and offers camera,
 * local album, "see more" and saved-sticker actions. launch sends the user to a first-time
 * avatar-making flow instead while the "face_first_into" flag is true or unset. onResume rebuilds
 * the grid each time the screen returns and drops records whose files are gone. A grid tap passes
 * the chosen avatar's path on to StickerFaceSelectActivity. A local album pick comes back through
 * onActivityResult with request code 111 and goes on to AvatarMakingActivity.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.sticker.face.AvatarSelectAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.StickerMakePresenter;
import com.syvitia.im.core.dao.model.StickerAvatar;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerFactory extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private LinearLayout rewindLayout, photosLayout;
    private AvatarSelectAdapter adapter;
    /**
     * Backing list shared with the adapter, which is built on it only once; onResume clears and
     * refills this same list, so notifyDataSetChanged sees the new contents.
     */
    List<AvatarSelectAdapter.Item> avatars = new ArrayList<>();

    @Override
    protected final Presenter createPresenter() {
        return new StickerMakePresenter();
    }

    public static void launch (Context context) {
        // The flag defaults to true, so when it has never been stored the first-time flow opens
        // instead of this screen.
        if(SystemConfig.getInstance().getBoolean("face_first_into", true)) {
            AvatarMakingActivity.launchFaceFirst(context);
        } else {
            context.startActivity(new Intent(context, StickerFactory.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_factory);
        setTitle(R.string.me_btn_diy);
        initTitleBarBack();

        setTitleBarRightImage(R.drawable.ic_face_album);
        setTitleBarRightClickListener(this);

        rewindLayout = (LinearLayout) findViewById(R.id.ll_rewind);
        photosLayout = (LinearLayout) findViewById(R.id.ll_avatar_photos);
        gridView = (GridView) findViewById(R.id.grid_Avatar);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StatisticsAgent.getInstance().onEvent("01000087");
                // Grid positions map straight onto avatars, since the adapter shows that list.
                StickerFaceSelectActivity.launch(StickerFactory.this, avatars.get(i).path);
            }
        });

        findViewById(R.id.tv_see_more).setOnClickListener(this);
        findViewById(R.id.btn_photograph).setOnClickListener(this);
        findViewById(R.id.btn_local).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter();
        List<StickerAvatar> faceSavedList = StickerMakePresenter.getStickerAvatars(4);
        // Cleared on every resume so returning to the screen never shows old and new entries
        // together.
        avatars.clear();
        if(adapter == null) {
            adapter = new AvatarSelectAdapter(this, avatars);
            gridView.setAdapter(adapter);
        }
        for (StickerAvatar faceSaved : faceSavedList) {
            // An avatar record whose image file no longer exists is removed from storage and left
            // out of the grid.
            if (!FileUtils.isFileExists(faceSaved.getAvatarPath())) {
                getPresenter();
                StickerMakePresenter.removeStickerAvatar(faceSaved.getAvatarPath(), false);
            } else {
                AvatarSelectAdapter.Item item = adapter.new Item();
                item.path = faceSaved.getAvatarPath();
                avatars.add(item);
            }
        }

        // With no avatars, the prompt layout replaces the photo grid.
        if(avatars.size() ==  0) {
            rewindLayout.setVisibility(View.VISIBLE);
            photosLayout.setVisibility(View.GONE);
        } else {
            rewindLayout.setVisibility(View.GONE);
            photosLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photograph: {
                AvatarMakingActivity.launchCamera(this, 1);
                StatisticsAgent.getInstance().onEvent("01000085");
                break;
            }
            case R.id.btn_local: {
                // Clears any earlier selection so onActivityResult reads only the photo picked
                // now.
                PhotoSelectionManager.getInstance().clearData();

                // Uses request code 111, which onActivityResult handles.
                SelectAlbumActivity.startWithCamera(this,
                        111,
                        1,
                        false,
                        true);

                StatisticsAgent.getInstance().onEvent("01000062");
                break;
            }
            case R.id.tv_see_more: {
                StickerAvatarListActiivty.start(this);

                StatisticsAgent.getInstance().onEvent("01000064");
                break;
            }
            case R.id.title_bar_right_btn: {
                // Opens the saved stickers in mode 0, where a tap opens the face dialog and the
                // title bar button toggles deleting.
                StickerSavedActivity.launch(this, 0);
                StatisticsAgent.getInstance().onEvent("01000065");
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111: {
                // Only the first selected photo is used, and nothing happens when the selection is
                // empty.
                if (PhotoSelectionManager.getInstance().getCount() != 0) {
                    AvatarMakingActivity.launchWithPicture(this, PhotoSelectionManager.getInstance().getPhoto(0).imagePath);
                }
                break;
            }
        }
    }
}
