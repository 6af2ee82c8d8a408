/*
 * Shows a QR code for a user name, drawn over a background image that is scaled to the screen
 * width. onCreate takes the name from the intent, or from the saved state after recreation, and
 * falls back to the current account. It then encrypts the name into a link, renders that link as a
 * bitmap and sizes both image views from one ratio derived from the screen. The background is
 * decoded on a worker thread and shown on the UI thread, and onDestroy recycles it. In debug
 * builds, ten taps on the code copy the app data directory to external storage.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.util.crypto.AesUtils;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * 我的二维码
 */
public class DownloadQRCodeActivity extends BaseActivity implements View.OnClickListener{
    private ImageView qrImageView;
    private View qrLayout;    // 绘制二维码图形的容器layout
    ImageView qrBackgroundView;
    private String strUserName;

    private Bitmap qrBitmap;
    Bitmap backgroundBitmap;
    /** 打开页面，显示指定用户的二维码 */
    public static void start(Context context, String userName) {
        Intent intent = new Intent();
        intent.putExtra("userName", userName);
        intent.setClass(context, DownloadQRCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                strUserName = intent.getStringExtra("userName");
            }
        } else {
            strUserName = savedInstanceState.getString("userName");
        }
        // A missing or empty name falls back to the logged-in account, so the user's own code is
        // shown.
        if(TextUtils.isEmpty(strUserName)){
            strUserName = ImCoreProvider.getInstance().getCurrentAccount().getUserName();
        }
        setContentView(R.layout.activity_download_qrcode);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setTitle(R.string.add_btn_invite_nearby_title);
        qrImageView = (ImageView) findViewById(R.id.iv_qr);
        qrLayout = findViewById(R.id.layout_qrcode);
        qrBackgroundView = (ImageView) findViewById(R.id.iv_qrbg);

        initTitleBar();
        if(qrBitmap == null || qrBitmap.isRecycled()){
            // The prefix and type "00" are the ones CaptureActivity.handleScanResult reads back.
            String localImage = "q/d/00";
            // The encrypted payload is appended after the fixed prefix, and the resulting URL is
            // the text the QR bitmap encodes.
            String content = AesUtils.encrypt("linkp=" + strUserName);
            content = "http://app.example/" + localImage + content;
            //align qr image with the background images' width and margin-left
            double marginLeft = DisplayUtil.dpToPx(26f) + DisplayUtil.dpToPx(18f);
            // The background takes the screen width minus the margin on both sides. With a 1080 px
            // screen and a 132 px margin this gives 816 px and a ratio of 816 / 818, about 0.998.
            double QRBGWidth = DisplayUtil.getScreenWidth() - marginLeft * 2;
            double ratio = QRBGWidth/818f;
            // Renders a 484 px square code in a dark color on white. The view is later sized to
            // 484 times the ratio, so the bitmap is scaled to fit the background.
            qrBitmap = ImageDecoder.encodeQrCode(content, 484, 0xFF7B4300, Color.WHITE);

            qrImageView.setImageBitmap(qrBitmap);


            //adjust layout based off of the ratio
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
            // The left and top offsets scale by the same ratio, which keeps the code over the same
            // spot of the background at any screen width. The right and bottom margins keep their
            // layout values.
            layoutParams.setMargins((int) (200f * ratio) , (int) (92f * ratio), layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.width = (int) (484f * ratio);
            layoutParams.height = (int) (484f * ratio);
            qrImageView.setLayoutParams(layoutParams);

            layoutParams = (android.widget.RelativeLayout.LayoutParams) qrBackgroundView.getLayoutParams();
            layoutParams.width = (int) QRBGWidth;
            // The height keeps an 818:697 proportion to the width. For example, a width of 816
            // gives a height of 695.
            layoutParams.height = (int) (QRBGWidth / 818f * 697f);
            qrBackgroundView.setLayoutParams(layoutParams);

            if (backgroundBitmap == null) {
                // On failure, including out of memory, the decode leaves the field null. The
                // UI-thread continuation sets the image only when the result is non-null.
                Task.callInBackground(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        try {
                            backgroundBitmap = BitmapFactory.decodeStream(
                                    getResources().openRawResource(R.raw.bg_qrcode));
                        } catch (Exception e) {
                            e.printStackTrace();
                            backgroundBitmap = null;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            backgroundBitmap = null;
                        }
                        return backgroundBitmap;
                    }
                }).continueWith(new Continuation<Bitmap, Object>() {
                    @Override
                    public Object then(Task<Bitmap> task) throws Exception {
                        if (task.getResult() != null) {
                            qrBackgroundView.setImageBitmap(task.getResult());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, null);
            } else {
                qrBackgroundView.setImageBitmap(backgroundBitmap);
            }
        } else {
            qrImageView.setImageBitmap(qrBitmap);
        }
        qrImageView.setOnClickListener(debugClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userName", strUserName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is null when decoding failed, and the isRecycled check avoids recycling the
        // bitmap twice.
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
        }
    }

    //for debug: ten taps on the QR code export the app data directory
    private int copy = 0;
    View.OnClickListener debugClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(AppBuildConfig.isDebug){
                copy ++;
                // The export fires on exactly the tenth tap. The counter keeps rising after that,
                // so later taps do nothing until the activity instance is recreated.
                if(copy == 10){
                    exportDatabase(DownloadQRCodeActivity.this);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * Copies the whole directory under the package's data path into a "db" folder on external
     * storage using FileUtils.copyPath.
     */
    public static void exportDatabase(Context context){
        String baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "ExampleCo";
        baseDir += File.separator + "db";
        FileUtils.copyPath("/data/data/" + context.getPackageName(), baseDir);
    }
}
