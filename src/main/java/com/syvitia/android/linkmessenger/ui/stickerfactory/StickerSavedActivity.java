/*
 * Lists saved stickers in a four-column grid and acts on taps according to the mode passed in the
 * intent. Mode 1 returns the tapped sticker's paths to the caller, mode 2 opens a photo browser,
 * and any other mode opens a face dialog for the sticker. In every mode but 1 the title bar button
 * toggles editMode, in which a tap deletes the sticker and reloads the list. loadFaces reads saved
 * records on a background thread and drops those whose files are missing. It then replaces items
 * and refreshes the grid on the UI thread.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.sticker.face.SavedStickerAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserActivity;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.StickerMakePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.StickerFaceSaved;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerSavedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private TextView createButton;
    private LinearLayout bottomLayout;

    private SavedStickerAdapter adapter;
    private FaceDialogFragment faceDialog;
    /**
     * 0 by default, 1 when started through launchForResult; values other than 0 and 1 get the edit
     * title and the create button.
     */
    private int mode;
    /**
     * Shared with the adapter; its contents are replaced only in loadFaces' UI-thread step.
     */
    private List<SavedStickerAdapter.SavedItem> items = new ArrayList<>();
    private List<String> paths = new ArrayList<>();

    RelativeLayout emptyView;
    /**
     * When true, grid taps delete instead of open; the adapter's selectMode is kept in step with
     * it.
     */
    boolean editMode;

    @Override
    protected final Presenter createPresenter() {
        return new StickerMakePresenter();
    }

    public static void launch(Context context, int mode) {
        if (null != context) {
            Intent intent = new Intent(context, StickerSavedActivity.class);
            intent.putExtra("mode", mode);
            context.startActivity(intent);
        }
    }

    /**
     * Mode 1 with request code 100 makes a tap return the sticker's face_path and face_frame with
     * RESULT_OK.
     */
    public static void launchForResult(Activity activity) {
        if (null != activity) {
            Intent intent = new Intent(activity, StickerSavedActivity.class);
            intent.putExtra("mode", 1);
            activity.startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_saved_list_actiivty);
        mode = getIntent().getIntExtra("mode", 0);

        initTitleBarBack();

        gridView = (GridView) findViewById(R.id.grid_Avatar);
        gridView.setNumColumns(4);
        adapter = new SavedStickerAdapter(this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        emptyView = (RelativeLayout) findViewById(R.id.rl_empty);
        createButton = (TextView) findViewById(R.id.tv_create);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        createButton.setOnClickListener(this);

        // Mode 1 sets no title bar button, so editMode cannot be turned on there.
        if(mode == 0) {
            setTitleBarRightImage(R.drawable.ic_hello_clean);
            setTitleBarRightClickListener(this);
            setTitle(R.string.diy_btn_album);

        } else if (mode == 1) {
            setTitle(R.string.diy_unlock_title_choice);

        } else {
            setTitleBarRightImage(R.drawable.ic_hello_clean);
            setTitleBarRightClickListener(this);
            setTitle(R.string.chat_expression_diy_title_edit);

            bottomLayout.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
        }

        loadFaces();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                StatisticsAgent.getInstance().onEvent("01000059");
                StickerFactory.launch(this);
                break;
            case R.id.title_bar_right_btn:
                // Each press flips editMode, swaps the button icon and redraws the adapter in or
                // out of select mode.
                if(!editMode) {
                    editMode = true;
                    setTitleBarRightImage(R.drawable.ic_face_edit_ok);
                    adapter.selectMode = true;
                    adapter.notifyDataSetChanged();

                    StatisticsAgent.getInstance().onEvent("01000076");
                } else {
                    editMode = false;
                    setTitleBarRightImage(R.drawable.ic_hello_clean);
                    adapter.selectMode = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!editMode) {
            final SavedStickerAdapter.SavedItem item = items.get(position);
            if (mode == 1) {
                Intent intent = new Intent();
                intent.putExtra("face_path", item.path);
                intent.putExtra("face_frame", item.avatarPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (mode == 2) {
                // paths matches items position by position, so the browser opens at the tapped
                // sticker.
                PhotoBrowserActivity.start(this, position, paths.toArray(new String[paths.size()]), null, false);
            } else {
                final FaceInfo stickerItem2 = new FaceInfo();
                stickerItem2.filePath = item.path;
                stickerItem2.isGif = true;

                // The dialog is created once and reused for later taps.
                if (faceDialog == null) {
                    faceDialog = FaceDialogFragment.newInstance();
                }
                // 每次点击都绑定当前的条目
                faceDialog.saveListener = new FaceDialogFragment.SaveListener() {
                    @Override
                    public final void onSaved() {
                        // onSaved marks the item captured for this tap and redraws the grid so the
                        // item shows as added.
                        if (adapter != null) {
                            item.marked = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                faceDialog.setFaceInfo(stickerItem2, null);
                faceDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            }
        } else {
            // Skips positions beyond the current items list.
            if (position < items.size()) {
                final SavedStickerAdapter.SavedItem item = items.get(position);
                // Outside mode 2 the record is removed through the presenter with true as its
                // second argument; in mode 2 the sticker image module deletes it by path.
                if (mode != 2) {
                    getPresenter();
                    StickerMakePresenter.removeSavedFace(item.path, true);
                } else {
                    getPresenter();
                    String path = item.path;
                    CoreManager2.getInstance().getStickerImageModule().deleteSavedFace(path);
                }
                // Reloads the whole list rather than dropping one item, so the empty view and the
                // title button are checked again.
                loadFaces();
            }
        }

    }

    private void loadFaces () {
        Task.callInBackground(new Callable<List<SavedStickerAdapter.SavedItem>>() {
            @Override
            public final List<SavedStickerAdapter.SavedItem> call() throws Exception {
                getPresenter();
                List<StickerFaceSaved> faceSavedList;
                // The mode decides only the second argument of getSavedFaces: true in mode 2,
                // false otherwise.
                if (mode != 2) {
                    faceSavedList = StickerMakePresenter.getSavedFaces(0, false);
                } else {
                    faceSavedList = StickerMakePresenter.getSavedFaces(0, true);
                }
                // paths is rebuilt here on the background thread together with result, which keeps
                // the two in the same order.
                paths.clear();
                List result = new ArrayList<>();
                for (StickerFaceSaved faceSaved : faceSavedList) {
                    // A record is kept only if both its sticker file and its single-frame file
                    // exist; otherwise it is removed from storage with false as the second
                    // argument.
                    if (!FileUtils.isFileExists(faceSaved.getFacePath()) || !FileUtils.isFileExists(faceSaved.getSingleFramePath())) {
                        StickerMakePresenter.removeSavedFace(faceSaved.getFacePath(), false);
                    } else {
                        SavedStickerAdapter.SavedItem item = adapter.new SavedItem();
                        item.path = faceSaved.getFacePath();
                        item.avatarPath = faceSaved.getSingleFramePath();
                        // marked starts from the stored added-to-sticker flag; the dialog's
                        // onSaved sets the same field on this item.
                        item.marked = faceSaved.getIsAddToSticker();
                        result.add(item);
                        paths.add("file://" + item.path);
                    }
                }
                return result;
            }
        }).continueWith(new Continuation<List<SavedStickerAdapter.SavedItem>, Object>() {
            @Override
            public final Object then(Task<List<SavedStickerAdapter.SavedItem>> task) throws Exception {
                // This continuation runs on Task.UI_THREAD_EXECUTOR, so views, items and the
                // adapter are updated on the main thread.
                if (task != null) {
                    // An empty result clears the grid, shows the empty view, hides the title
                    // button and leaves edit mode, so deleting the last sticker does not leave
                    // select mode on.
                    if (task.getResult().size() == 0) {
                        items.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        setTitleBarRightVisibility(View.GONE);
                        editMode = false;
                        adapter.selectMode = false;
                        adapter.notifyDataSetChanged();
                    } else {
                        items.clear();
                        items.addAll(task.getResult());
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
