/*
 * Lets the user review a recorded or given video before it is used. start launches the screen for
 * a result with a client id. onCreate resolves the file path and thumbnail either from that id or
 * from a raw path extra, then shows the duration and the file size. Confirming returns the id,
 * path, length and a type code to the caller. Cancel and the back key both go through confirmExit,
 * which asks before deleting the file when a client id is set.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.HashUtils;

import java.io.File;

/**
 * 视频预览页面，Review 短视频 方便用户选择
 */
public class VideoPreviewActivity extends Activity implements View.OnClickListener {

    private ImageView thumbView;
    private TextView  infoView;
    private Button    recordButton;

    /**
     * Resolved once in onCreate and reused by the play, confirm and delete paths.
     */
    String            videoPath;
    private int       length;

    private String    clientId;

    /**
     * Extra keys shared by start, onCreate and the RESULT_OK intent. The caller must read the
     * result with these same names.
     */
    public static String extraClientId = "data_client";
    public static String extraPath     = "data_path";
    public static String extraLength   = "data_length";
    public static String extraType     = "data_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_video_review_activity);
        infoView = (TextView) findViewById(R.id.chat_video_review_info);
        thumbView = (ImageView) findViewById(R.id.chat_video_review_thumb);

        recordButton = (Button) findViewById(R.id.chat_video_review_record);

        clientId = getIntent().getStringExtra(extraClientId);
        length = getIntent().getIntExtra(extraLength, 0);

        Bitmap thumb = null;
        // A non-empty client id wins. The path and the thumbnail are looked up from the id, and
        // any path extra is ignored.
        if (!TextUtils.isEmpty(clientId)) {
            videoPath = VideoFileHelper.getVideoFilePath(clientId);
            thumb = VideoFileHelper.loadThumbnail(this, clientId);
        } else {
            videoPath = getIntent().getStringExtra(extraPath);
            thumb = VideoFileHelper.getVideoThumbnail(this, videoPath, videoPath, false);
        }

        // Converts bytes to megabytes and rounds to two places, for example 5,767,168 bytes / 1024
        // / 1024 = 5.5 MB.
        double size = FileUtils.getPathSize(videoPath) * 1.0 / 1024 / 1024;
        size = HashUtils.roundTo2(size);
        // length fills the format argument of the seconds plural. The quantity passed is the fixed
        // 5, so the same plural form is chosen whatever the length.
        String info = this.getResources().getQuantityString(R.plurals.seconds, 5, length) + "  " + size + "MB";
        infoView.setText(info);
        thumbView.setImageBitmap(ImageUtil.toDisplayBitmap(this, thumb));
        recordButton.setOnClickListener(this);
        findViewById(R.id.camera_video_done).setOnClickListener(this);
        findViewById(R.id.camera_video_cancel).setOnClickListener(this);
    }

    public static void start(Activity activity, String clientId, int length, int time) {
        Intent intent = new Intent();
        intent.putExtra(extraClientId, clientId);
        intent.putExtra(extraLength, length);
        intent.setClass(activity, VideoPreviewActivity.class);
        // Request code 4 is fixed, and the launching activity must match it in onActivityResult.
        // Only clientId and length are sent, so onCreate takes the client-id branch whenever
        // clientId is non-empty.
        activity.startActivityForResult(intent, 4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_video_done:// 确定
                Intent intent = new Intent();
                intent.putExtra(extraClientId, clientId);
                intent.putExtra(extraPath, videoPath);
                intent.putExtra(extraLength, length);
                intent.putExtra(extraType, 6);
                // The result carries both clientId and the resolved path.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.chat_video_review_record:
                VideoFileHelper.openVideoByPath(clientId, videoPath, this);
                break;
            case R.id.camera_video_cancel:// 取消
                confirmExit(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit(false);
            // Returning true consumes the back key, which stops the default finish so that
            // confirmExit runs instead.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit(boolean record) {
        // Without a client id the file came from the caller's path extra. It is left untouched and
        // the activity simply closes.
        if (TextUtils.isEmpty(clientId)) {
            finish();
        } else {
            int title;
            int message;
            title = R.string.video_preview_txt_dialog_title;
            message = R.string.video_preview_txt_dialog_msg;
            DialogUtils.showResMessageDialog(this, message, title, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Only the dialog's positive button deletes the video file; the negative
                    // button is given no listener here. RESULT_CANCELED then tells the caller that
                    // the video was discarded.
                    if (new File(videoPath).exists()) {
                        new File(videoPath).delete();
                    }
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, null).show();
        }
    }
}
