/*
 * Shows a full-screen thumbnail of one local video and lets the user confirm or dismiss it,
 * returning the choice to the launching activity. startPreview packs the path, the length and a
 * hide-bottom flag into the intent. onCreate reads them back from the intent on a fresh start, or
 * from the saved bundle after recreation. onSaveInstanceState writes the same three keys, so
 * either source yields the same state. Clicks then finish, play the file through VideoFileHelper,
 * or report RESULT_OK.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.prompt.MainPromptPresenter;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.utils.DisplayUtil;

public class SelectVideoPreviewActivity extends BaseActivity<MainPromptPresenter> implements View.OnClickListener {

    // 视频View
    private ImageView         imageView;
    private RelativeLayout    bottomLayout;
    private TextView          titleView;
    // 视频Path
    private String            videoPath;
    private int               length;
    private boolean           hideBottom = false;

    /**
     * Always passes hideBottom as false, so previews started here keep the cancel/select bar. The
     * caller receives the answer in onActivityResult under requestCode.
     */
    public static void startPreview(Activity activity, int requestCode, String path, int length) {
        Intent intent = new Intent(activity, SelectVideoPreviewActivity.class);
        intent.putExtra("extrs_videopath", path);
        intent.putExtra("extrs_videolength", length);
        intent.putExtra("extrs_is_hidebottom", false);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videofile_preview);
        // A null bundle means a first launch, so values come from the intent. After recreation
        // they come from onSaveInstanceState, which must use these same keys or the fields fall
        // back to null, 0 and false.
        if (savedInstanceState == null) {
            length = getIntent().getIntExtra("extrs_videolength", 0);
            videoPath = getIntent().getStringExtra("extrs_videopath");
            hideBottom = getIntent().getBooleanExtra("extrs_is_hidebottom", false);
        } else {
            length = savedInstanceState.getInt("extrs_videolength");
            videoPath = savedInstanceState.getString("extrs_videopath");
            hideBottom = savedInstanceState.getBoolean("extrs_is_hidebottom");
        }
        imageView = (ImageView) findViewById(R.id.video_img);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.cancel_txt).setOnClickListener(this);
        findViewById(R.id.select_txt).setOnClickListener(this);
        findViewById(R.id.play_img).setOnClickListener(this);
        titleView.setText(R.string.chat_more_btn_localvideo);

        if (hideBottom) {
            bottomLayout.setVisibility(View.GONE);
        }

        // Decodes the thumbnail scaled against the screen size. An OutOfMemoryError while setting
        // the bitmap is swallowed, which leaves the ImageView empty instead of crashing the
        // preview.
        BitmapCache.getInstance().loadThumbnail(imageView, videoPath, DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(), new BitmapCache.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, final Object... data) {
                try {
                    // 设置imageview显示
                    imageView.setImageBitmap(bitmap);
                } catch (OutOfMemoryError oom) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel finish without calling setResult, so the caller gets
            // RESULT_CANCELED.
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.cancel_txt:
                finish();
                break;
            case R.id.select_txt:
                // The result intent is empty, so the caller must remember which path it passed to
                // startPreview to know what was selected.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.play_img:
                // Passes null as the client id, so the file is opened by its path alone.
                VideoFileHelper.openVideoByPath(null, videoPath, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extrs_videopath", videoPath);
        outState.putInt("extrs_videolength", length);
        outState.putBoolean("extrs_is_hidebottom", hideBottom);
    }
}
