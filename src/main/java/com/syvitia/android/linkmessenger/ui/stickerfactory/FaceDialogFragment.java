/*
 * Shows a preview of one sticker face in a dialog, either as a GIF file or as a looping frame
 * animation, with a save button and a grid of share targets. Taps on the button or a grid cell go
 * through performAction. If the face has no file yet, the presenter renders it, and onAccountBound
 * later receives the file paths and replays the same action. Otherwise handleAction runs at once
 * and dispatches on an integer action code: 3 save, 0 forward in chat, 1 post to moments, 2
 * Facebook share. The inherited stickerFrame must be set through setFaceInfo before the view is
 * built, because updatePreview reads it whenever the image view exists.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.syvitia.common.AppLogger;
import com.syvitia.common.FileUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.android.linkmessenger.utils.ViewUtils;
import com.syvitia.im.core.CoreManager;
import com.syvitia.libstatistics.StatisticsAgent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FaceDialogFragment extends FaceDialogBaseFragment implements View.OnClickListener, FacePresenter.FacePresenterView {

    /**
     * Parallel to shareLabelResIds: a grid position is also the action code passed to
     * performAction, so index 0 forwards, 1 posts to moments and 2 shares to Facebook.
     */
    private static final int[] shareIconResIds = {
            R.drawable.ic_send_tolink_selector, R.drawable.ic_share_to_link_selector, R.drawable.ic_share_to_fb_selector
    };
    private static final int[] shareLabelResIds = {
            R.string.diy_txt_sharetofriend, R.string.diy_txt_shareonmoments, R.string.diy_txt_shareonfacebook
    };

    /**
     * Root view kept across onCreateView calls, so the dialog content is inflated once per
     * fragment instance.
     */
    private View      mView;
    private GifImageView faceImage;
    private GridView     faceGrid;
    private FaceAdapter  faceAdapter;
    private Button          saveButton;

    /**
     * Package-private hook set from outside, notified only when action 3 (save) completes in
     * handleAction.
     */
    SaveListener saveListener;
    /**
     * Source argument handed to the presenter both when building the preview animation and when
     * rendering the sticker file.
     */
    private String           faceSource;

    public static interface SaveListener {
        public void onSaved();
    }

    @Override
    public final BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected final FacePresenter newPresenter() {
        // The presenter gets this fragment as its view, so results come back through
        // onAccountBound and onAccountUnbound.
        return new FacePresenter(this, new ShareActionListener());
    }

    public static FaceDialogFragment newInstance() {
        FaceDialogFragment fragment = new FaceDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog window receives content,
        // which is why this runs ahead of inflation.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // A view can belong to only one parent, so the cached root is detached from its previous
        // container before being returned again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_face_dialog, container, false);
        faceImage = (GifImageView) mView.findViewById(R.id.iv_face);
        faceGrid = (GridView) mView.findViewById(R.id.face_grid);
        faceAdapter = new FaceAdapter(shareIconResIds, shareLabelResIds);
        faceGrid.setAdapter(faceAdapter);

        View  view = mView.findViewById(R.id.face_dialog_close);
        view.setOnClickListener(this);

        saveButton = (Button) mView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        loginButton = (LoginButton) mView.findViewById(R.id.fblogin);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));

        // Draws whatever face setFaceInfo stored; stickerFrame must be non-null at this point.
        updatePreview();

        // A face counts as saved only when its file exists and the sticker image module has a
        // record for it, so a fresh, unrendered face keeps the button enabled.
        if (isFaceSaved()) {
            saveButton.setEnabled(false);
            saveButton.setText(R.string.diy_preview_btn_saved);
        } else {
            saveButton.setEnabled(true);
            saveButton.setText(R.string.diy_preview_btn_chat);
        }
        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.face_dialog_close:
                dismiss();
                break;
            case R.id.btn_save:
                // The save button uses action 3, which sits outside the grid's 0 to 2 range, so it
                // cannot collide with a share cell.
                performAction(3);
                break;
        }
    }

    /**
     * Safe to call before or after onCreateView: the button is updated only if it exists, and
     * updatePreview does nothing until the image view is created.
     */
    public final void setFaceInfo(FaceInfo frame, String faceSource) {
        if (frame != null) {
            this.stickerFrame = frame;
            this.faceSource = faceSource;
            if (isFaceSaved() && saveButton !=null) {
                saveButton.setEnabled(false);
                saveButton.setText(R.string.diy_preview_btn_saved);
            } else if (saveButton != null) {
                saveButton.setEnabled(true);
                saveButton.setText(R.string.diy_preview_btn_chat);
            }
            updatePreview();
        }
    }

    private void updatePreview() {
        if (faceImage != null) {
            if (stickerFrame.isGif){
                // A GIF path that is not on disk yet is handed to the presenter's loader instead
                // of being decoded here.
                if (!FileUtils.isFileExist(stickerFrame.filePath)) {
                    getPresenter();
                    FacePresenter.loadGif(stickerFrame.filePath, false);
                } else {
                    try {
                        // reset() rewinds the decoded GIF to its first frame before start(), so
                        // playback always begins from the beginning.
                        GifDrawable gifFromFile = new GifDrawable(new File(stickerFrame.filePath));
                        gifFromFile.reset();
                        gifFromFile.start();
                        faceImage.setImageDrawable(gifFromFile);
                        // An existing GIF file is already a finished sticker, so the save button
                        // is hidden rather than merely disabled.
                        saveButton.setVisibility(View.GONE);
                    } catch (IOException e1) {
                        AppLogger.error(e1.getMessage());
                    }
                }
            } else {
                getPresenter();
                // Non-GIF faces are assembled from the face item and config; setOneShot(false)
                // keeps the frames looping while the dialog is open.
                AnimationDrawable animationDrawable = FacePresenter.buildDrawable(stickerFrame.faceData.getFaceItem(), faceSource, stickerFrame.faceData.getConfig(), null);
                animationDrawable.setOneShot(false);
                faceImage.setBackgroundDrawable(animationDrawable);
                animationDrawable.start();
            }
        }
    }

    public final void performAction(int action) {
        if (stickerFrame != null) {
            // An empty file path means the sticker was never rendered, so the presenter saves it
            // first and reports back through onAccountBound with the same action code.
            if (TextUtils.isEmpty(stickerFrame.filePath)) {
                FacePresenter fp = (FacePresenter) getPresenter();
                fp.saveSticker(stickerFrame.faceData.getFaceItem(), null, faceSource, stickerFrame.faceData.getConfig(), action);
            } else {
                handleAction(action, true);
            }
        }
    }

    @Override
    public final void onAccountUnbound(String unbindJson) {
        showProgressDialog(unbindJson, true);
    }

    @Override
    public final void onAccountBound(final int action, String filename, String iconFilename) {
        showProgressDialog(null, false);
        if (stickerFrame != null) {
            stickerFrame.filePath = filename;
            stickerFrame.singleFramePath = iconFilename;
        }
        // Posting to the grid's handler runs the action on the UI thread after the current
        // callback returns.
        faceGrid.post(new Runnable() {
            @Override
            public void run() {
                handleAction(action, false);
            }
        });
    }

    private void handleAction(int action, boolean isNeedSave) {
        // Results that arrive after the dialog is hidden are dropped, so no activity is started
        // from a dismissed dialog.
        if (!isVisible()){
            return;
        }
        FacePresenter fp = (FacePresenter) getPresenter();
        // isNeedSave is false only on the onAccountBound path, where the sticker was just rendered
        // and still has to be recorded as saved.
        if (!isNeedSave) {
            FacePresenter.saveFaceSaved(stickerFrame.filePath, stickerFrame.singleFramePath);
        }

        switch (action) {
            case 3:
                if (saveListener != null) {
                    saveListener.onSaved();
                }
                SessionUtil.showToast(R.string.me_privacy_tips_savesucces);
                StatisticsAgent.getInstance().onEvent("01000070");
                break;

            case 0:
                ForwardActivity.startForwardGif(getActiveActivity(), 10, stickerFrame.filePath, true, false);
                StatisticsAgent.getInstance().onEvent("01000072");
                break;

            case 1:
                String[] framePaths = new String[] {stickerFrame.filePath};
                MomentAddActivity.startWithShareAction(getActiveActivity(), 100, getString(R.string.diy_share_moments_txt_shared), framePaths);
                StatisticsAgent.getInstance().onEvent("01000073");
                break;

            case 2:
                // busy is cleared before the Facebook share starts; the cancel listener below sets
                // it back to true if the user cancels the waiting dialog.
                busy = false;
                showWaitingDialog(R.string.msg_waiting, true);
                shareType = "fb_share";
                fp.updateUserPreference(stickerFrame.filePath);
                StatisticsAgent.getInstance().onEvent("01000074");
                break;
        }

        // The listener is attached after the switch so that it covers a waiting dialog opened by
        // case 2.
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    busy = true;
                }
            });
        }

        // Every action that gets this far leaves the sticker saved, so the button is locked in the
        // saved state whichever branch ran.
        saveButton.setEnabled(false);
        saveButton.setText(R.string.diy_preview_btn_saved);
    }

    @Override
    public final void onShareSuccess() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final class FaceAdapter extends BaseAdapter {

        int[] iconResIds;
        int[] labelResIds;

        public FaceAdapter(int[] iconResIds, int[] labelResIds) {
            this.iconResIds = iconResIds;
            this.labelResIds = labelResIds;
        }

        @Override
        public final int getCount() {
            getPresenter();
            // With the presenter's VK flag set, the count drops from 3 to 2, which hides the last
            // cell (Facebook) while the other two keep their positions.
            if (FacePresenter.isVkShareEnabled()) {
                return iconResIds.length - 1;
            }
            return iconResIds.length;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled cells are rebound completely (icon, text and click listener), so reuse
            // cannot leave a stale action on a cell.
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getActiveActivity()).inflate(R.layout.layout_face_dialog_gird_view_item, null);
            }
            ImageView ib = (ImageView) ViewUtils.findView(view, R.id.media_gird_view_ib);
            TextView tv = (TextView) ViewUtils.findView(view, R.id.media_gird_view_tv);
            tv.setTextColor(0xff000000);
            int labelResId = labelResIds[position];
            ib.setImageResource(iconResIds[position]);
            tv.setText(labelResId);
            // The cell's position is captured as the action code, matching the order of the
            // resource arrays.
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    performAction(position);
                }
            });
            return view;
        }
    }

    private boolean isFaceSaved() {
        if (stickerFrame == null || TextUtils.isEmpty(stickerFrame.filePath)) {
            return false;
        }
        if (FileUtils.isFileExist(stickerFrame.filePath)) {
            getPresenter();
            String filePath = stickerFrame.filePath;
            // The file check runs first, so the saved-face lookup happens only for paths that
            // exist on disk.
            if (CoreManager.getInstance().getStickerImageModule().getSavedFace(filePath) != null) {
                return true;
            }
        }
        return false;
    }
}
