/*
 * Shows a preview dialog for a locked sticker face and unlocks it once the user shares it. In mode
 * 1 it shows share buttons; in any other mode it shows a lock button and a description. Both share
 * buttons go through performAction, which renders the sticker through the presenter when it has no
 * file yet; onAccountBound then replays the action through handleAction. When the moments activity
 * returns RESULT_OK for request code 100, onShareSuccess clears the lock flag in memory and in the
 * database, closes the dialog and passes the file path to the LockCallback.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.syvitia.common.AppLogger;
import com.syvitia.common.FileUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.StickerFaceItemDao;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.libstatistics.StatisticsAgent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FaceLockDialogFragment extends FaceDialogBaseFragment
        implements View.OnClickListener, FacePresenter.FacePresenterView {

    private View             mView;
    private GifImageView     faceImage;
    private TextView         titleView;
    private TextView         descView;
    private Button           lockButton;
    private LinearLayout shareLayout;
    /**
     * Set through setFaceInfo and notified only from onShareSuccess, after the database row is
     * unlocked.
     */
    private LockCallback     lockCallback;

    /**
     * Source argument passed to the presenter when building the preview animation and when
     * rendering the sticker.
     */
    private String faceSource;

    public static interface LockCallback {
        public void onLockFinished(String filePath);
    }

    @Override
    public final BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected final FacePresenter newPresenter() {
        return new FacePresenter(this, new ShareActionListener());
    }

    /**
     * The mode is stored in the arguments so onCreateView can read it again when the view is
     * built.
     */
    public static FaceLockDialogFragment newInstance(int mode) {
        FaceLockDialogFragment fragment = new FaceLockDialogFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // A cached root view is detached from its old container first, because a view can have
        // only one parent at a time.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_face_lock_dialog, container, false);
        faceImage = (GifImageView) mView.findViewById(R.id.iv_face);
        shareLayout = (LinearLayout) mView.findViewById(R.id.ll_share);
        lockButton = (Button) mView.findViewById(R.id.btn_lock);
        titleView = (TextView) mView.findViewById(R.id.tv_title);
        descView = (TextView) mView.findViewById(R.id.tv_text);
        loginButton = (LoginButton) mView.findViewById(R.id.fblogin);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));

        View view = mView.findViewById(R.id.face_dialog_close);
        view.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        view = mView.findViewById(R.id.btn_share_vk);
        view.setOnClickListener(this);
        final LinearLayout viewFb = (LinearLayout) mView.findViewById(R.id.btn_share_fb);
        viewFb.setOnClickListener(this);
        getPresenter();
        // Only one share button is shown: the presenter's VK flag decides between the VK button
        // and the Facebook button.
        if (FacePresenter.isVkShareEnabled()) {
            view.setVisibility(View.VISIBLE);
            viewFb.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
            viewFb.setVisibility(View.VISIBLE);
        }

        // stickerFrame must already be set through setFaceInfo here, because updatePreview reads
        // it whenever the image view exists.
        updatePreview();

        // Read after all views are looked up, because setMode touches the share layout, lock
        // button, title and description.
        int mode = getArguments().getInt("mode");
        setMode(mode);
        return mView;
    }

    public final void setMode(int mode) {
        // Mode 1 swaps the lock button and description for the share layout; every other value
        // shows the lock button.
        if (mode == 1) {
            shareLayout.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.GONE);
            titleView.setText(R.string.diy_lock_title_unlock);
            descView.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.GONE);
            lockButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.diy_lock_title_unlock);
            descView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.face_dialog_close:
                dismiss();
                break;
            case R.id.btn_lock:
                // The saved-stickers screen is started for a result from the hosting activity, and
                // this dialog closes right away.
                StickerSavedActivity.launchForResult(getActiveActivity());
                dismiss();
                StatisticsAgent.getInstance().onEvent("01000077");
                break;
            case R.id.btn_share_vk:
                // The button with id btn_share_vk runs action 1, which is the moments post started
                // in handleAction.
                performAction(1);
                StatisticsAgent.getInstance().onEvent("01000073");
                break;
            case R.id.btn_share_fb:
                performAction(2);
                break;
        }

        // Runs after every click, so any progress dialog that is open gets a cancel listener that
        // marks the fragment busy.
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    busy = true;
                }
            });
        }
    }

    private void performAction(int action) {
        if (stickerFrame != null) {
            // An empty path means the sticker is not rendered; the presenter saves it and calls
            // onAccountBound with the same action.
            if (TextUtils.isEmpty(stickerFrame.filePath)) {
                FacePresenter fp = (FacePresenter) getPresenter();
                fp.saveSticker(stickerFrame.faceData.getFaceItem(), null, faceSource,
                        stickerFrame.faceData.getConfig(), action);
            } else {
                handleAction(action, true);
            }
        }
    }

    private void handleAction(int action, boolean isNeedSave) {
        // Results posted after the dialog has gone are ignored, so no share activity starts from a
        // hidden dialog.
        if (!isVisible()) {
            return;
        }
        FacePresenter fp = (FacePresenter) getPresenter();
        // Only the onAccountBound path passes false, recording the sticker as saved once it has
        // just been written.
        if (!isNeedSave) {
            FacePresenter.saveFaceSaved(stickerFrame.filePath, stickerFrame.singleFramePath);
        }

        switch (action) {
            case 1:
                // Request code 100 is the one onActivityResult checks before treating the share as
                // successful and unlocking the face.
                String[] framePaths = new String[] {stickerFrame.filePath};
                MomentAddActivity.startWithShareAction(getActiveActivity(), 100,
                        getString(R.string.diy_share_moments_txt_shared), framePaths);
                break;

            case 2:
                // busy is reset before the waiting dialog opens; cancelling that dialog sets it
                // back to true through the listener below.
                busy = false;
                showWaitingDialog(R.string.msg_waiting, true);
                shareType = "fb_share";
                fp.updateUserPreference(stickerFrame.filePath);
                break;
        }

        if (progressDialog != null) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    busy = true;
                }
            });
        }
    }

    /**
     * The callback is stored even when frame is null, but the face and preview change only for a
     * non-null frame.
     */
    public final void setFaceInfo(FaceInfo frame, String faceSource, LockCallback callback) {
        this.lockCallback = callback;
        if (frame != null) {
            this.stickerFrame = frame;
            this.faceSource = faceSource;
            updatePreview();
        }
    }

    private void updatePreview() {
        if (faceImage != null) {
            String faceGifPath = null;
            if (!TextUtils.isEmpty(faceGifPath)) {
                if (!FileUtils.isFileExist(faceGifPath)) {
                    getPresenter();
                    FacePresenter.loadGif(faceGifPath, false);
                } else {
                    try {
                        // The background is cleared so that an earlier frame animation does not
                        // show behind the GIF.
                        faceImage.setBackgroundDrawable(null);
                        GifDrawable gifFromFile = new GifDrawable(new File(faceGifPath));
                        gifFromFile.reset();
                        gifFromFile.start();
                        faceImage.setImageDrawable(gifFromFile);
                    } catch (IOException e) {
                        AppLogger.error(e.getMessage());
                    }
                }
            } else {
                // The image drawable is cleared so that the background animation is not covered,
                // and the animation loops because it is not one-shot.
                faceImage.setImageDrawable(null);
                getPresenter();
                AnimationDrawable animationDrawable =
                        FacePresenter.buildDrawable(stickerFrame.faceData.getFaceItem(),
                                faceSource,
                                stickerFrame.faceData.getConfig(),
                                null);
                animationDrawable.setOneShot(false);
                faceImage.setBackgroundDrawable(animationDrawable);
                animationDrawable.start();
            }
        }
    }

    @Override
    public final void onAccountUnbound(String unbindJson) {
        showProgressDialog(unbindJson, true);
    }

    @Override
    public final void onAccountBound(final int action, String filename, String iconFilename) {
        // Saves the rendered file and icon paths on the frame before the posted handleAction reads
        // them.
        showProgressDialog(null, false);
        if (stickerFrame != null) {
            stickerFrame.filePath = filename;
            stickerFrame.singleFramePath = iconFilename;
        }
        // Posting to the lock button's handler defers the action until the current callback has
        // returned on the UI thread.
        lockButton.post(new Runnable() {
            @Override
            public void run() {
                handleAction(action, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100, the moments share, unlocks the face;
        // other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            onShareSuccess();
        }
    }

    @Override
    public final void onShareSuccess() {
        // 取消锁屏
        stickerFrame.faceData.setIsLock(0);
        getPresenter();
        Long faceId = stickerFrame.faceData.getFaceId();
        String faceItem = stickerFrame.faceData.getFaceItem();
        // The lock flag is kept both on the in-memory face data and in the sticker face item
        // table, so both are updated.
        StickerManager stickerModule = CoreManager.getInstance().getStickerModule();
        // Clear the lock flag of this face item in the database
        StringBuilder builder = new StringBuilder();
        builder.append("update ");
        builder.append(StickerFaceItemDao.TABLENAME);
        builder.append(" set ");
        builder.append(StickerFaceItemDao.Properties.IsLock.columnName).append("=0");
        builder.append(" where ");
        builder.append(StickerFaceItemDao.Properties.FaceItem.columnName).append("='")
                .append(String.valueOf(faceItem).replace("'", "''")).append("'");
        builder.append(" and ");
        builder.append(StickerFaceItemDao.Properties.FaceId.columnName).append("=").append(faceId);
        // The statement is run directly on the user DAO session's database; the query matches rows
        // by both face item and face id.
        stickerModule.core.getDbManager().getUserDaoSession().getDatabase().execSQL(builder.toString());
        // The dialog closes before the callback runs, so the callback sees the face already
        // unlocked.
        dismiss();

        if (lockCallback != null) {
            lockCallback.onLockFinished(stickerFrame.filePath);
        }
    }
}
