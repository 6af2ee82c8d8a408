/*
 * Decodes a picture in the background, lets the user rotate and crop it in a fixed-ratio frame,
 * then saves the crop to a temp file and returns its path. Each static starter sets the static
 * cover and portrait flags before launch, and onCreate reads them to pick 8:5, 6:9 or 1:1. The
 * path, load size and registration flag travel in the intent and the saved instance state. The
 * rotate and save buttons are wired only after a bitmap has been decoded. Save scales every
 * non-cover crop to the load size and returns the written path with the source path under
 * RESULT_OK.
 */
package com.syvitia.android.linkmessenger.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.app.common.util.ImageUtils;
import com.syvitia.app.common.util.PathUtils;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.mingle.cropper.CropImageView;

import java.io.File;

public class CropImageActivity extends BaseActivity  implements View.OnClickListener {
    String srcPath;

    CropImageView cropView;

    /**
     * Each mode writes to a fixed file name, so a new crop overwrites the previous file of the
     * same kind.
     */
    private final String avatarTempName = "crop_temp_file_avatar";
    private final String coverTempName = "crop_temp_file_cover";
    private final int jpegQuality = 90;
    /**
     * Replaced in onCreate by the screen width minus 10, so a 1080 px wide screen gives 1070.
     */
    int minSize = 1000;
    /**
     * 0 means unset; both decoding and saving then use 800.
     */
    int loadSize = 0;
    /**
     * Static and set by the starters, so the flags hold whatever the last starter chose and are
     * not part of the saved state.
     */
    private static boolean isCoverMode = false;
    private static boolean isPortraitMode = false;

    boolean isReg = false;

    /**
     * Cover crop: 8:5 frame, returned under the caller's requestCode. No load size is passed, so
     * decoding falls back to 800.
     */
    public static void startCoverCrop(Activity context, int requestCode, String path, boolean touch){
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("key_src_path", path);
        isCoverMode = true;
        isPortraitMode = false;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Portrait crop: 6:9 frame, decoded and saved at 1080, returned under the caller's
     * requestCode.
     */
    public static void startPortraitCrop(Activity context, int requestCode, String path, int loadSize, boolean touch){
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("key_src_path", path);
        isCoverMode = false;
        intent.putExtra("key_load_size", 1080);

        isPortraitMode = true;

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Avatar crop: a square frame at 800, returned under the caller's requestCode.
     */
    public static void startAvatarCrop(Activity context, int requestCode, String path, int loadSize){
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("key_src_path", path);
        intent.putExtra("key_load_size", 800);
        isCoverMode = false;
        isPortraitMode = false;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Registration crop: square at 800, under the caller's requestCode. It enables the
     * registration fallbacks for failed decodes and low storage.
     */
    public static void startRegCrop(Activity context, int requestCode, String path, int loadSize){
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("key_src_path", path);
        intent.putExtra("key_load_size", 800);
        intent.putExtra("key_isreg", true);
        isCoverMode = false;
        isPortraitMode = false;
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // A recreated activity restores from the bundle; a fresh start reads the intent, with
        // defaults 0 and false.
        if (savedInstanceState != null){
            srcPath = savedInstanceState.getString("key_src_path");
            loadSize = savedInstanceState.getInt("key_load_size");
            isReg = savedInstanceState.getBoolean("key_isreg");
        }else {
            srcPath = getIntent().getStringExtra("key_src_path");
            loadSize = getIntent().getIntExtra("key_load_size", 0);
            isReg = getIntent().getBooleanExtra("key_isreg", false);
        }

        cropView = (CropImageView) findViewById(R.id.crop_img_view);
        if(isCoverMode) {
            cropView.setAspectRatio(8, 5);
        }else if(isPortraitMode){
            cropView.setAspectRatio(6, 9);//fixed aspect ratio
        }else{
            cropView.setAspectRatio(1, 1);//fixed aspect ratio
        }
        cropView.setFixedAspectRatio(true);
        cropView.setGuidelines(1);
        // Hidden until the background decode delivers a bitmap.
        cropView.setVisibility(View.GONE);
        minSize = ScreenUtil.getScreenWidth() - 10;


        CustomAsyncTask asyncTask = new CustomAsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // The rotation read from the file is passed into decoding, so the bitmap comes out
                // upright before cropping.
                int degree = ImageUtils.readPictureDegree(srcPath);
                // The load size bounds both sides, so portrait decodes within 1080 x 1080; when it
                // is unset, decoding uses 800 x 800.
                if(loadSize > 0) {
                    return ImageUtils.decodeBitmap(srcPath, loadSize, loadSize, degree);
                }else{
                    return ImageUtils.decodeBitmap(srcPath, 800, 800, degree);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                Bitmap bm = (Bitmap)o;
                super.onPostExecute(bm);
                // The false call pairs with the true call in onPreExecute.
                showWaitDialog("", false);
                if (bm == null){
                    // In registration mode an undecodable but existing file is returned uncropped
                    // as both paths. Otherwise the activity shows a toast and finishes without
                    // setResult, so the caller gets RESULT_CANCELED.
                    if(isReg &&  FileUtils.isFileExist(srcPath)){
                        Intent intent = new Intent();
                        intent.putExtra("key_ret_bmp_path", srcPath);
                        intent.putExtra("key_ret_org_path", srcPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else {
                        Toast.makeText(CropImageActivity.this, R.string.chose_image_txt_fail, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    return;
                }
                // The bitmap is scaled when either side is below minSize, so on a 1070 minSize an
                // 800 x 600 decode is scaled.
                if (bm.getWidth() < minSize || bm.getHeight() < minSize){
                    bm = ImageUtils.scaleBitmap(bm, minSize);
                }
                cropView.setVisibility(View.VISIBLE);
                cropView.setImageBitmap(bm);
                // Wired only here, so rotate and save cannot run before an image is shown.
                findViewById(R.id.btn_rotate).setOnClickListener(CropImageActivity.this);
                findViewById(R.id.btn_save).setOnClickListener(CropImageActivity.this);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitDialog(getString(R.string.msg_operating), true);
            }
        };
        if (DeviceUtils.isHoneycombOrLater()) {
            asyncTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_src_path", srcPath);
        outState.putBoolean("key_isreg", isReg);
        outState.putInt("key_load_size", loadSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rotate:
                cropView.rotateImage(90);
                break;
            case R.id.btn_save:
            {
                if(isReg){
                    SignStepEvent.reportAction("imgSave");
                }
                CustomAsyncTask<Void, Void, String> asyncTask = new CustomAsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void[] params) {
                        String outPath = "";
                        try {
                            Bitmap bitmap = cropView.getCroppedImage();
                            String fileName = "";
                            // Cover crops are saved at their cropped size. Other crops are scaled
                            // to loadSize, with 800 written back when it is unset, and the
                            // unscaled bitmap is recycled.
                            if(isCoverMode){
                                fileName = coverTempName;
                            }else {
                                fileName = avatarTempName;
                                if (loadSize <= 0) {
                                    loadSize = 800;
                                }
                                Bitmap bm = ImageUtils.scaleBitmap(bitmap, loadSize);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                bitmap = bm;
                            }

                            // registration falls back to internal storage when external space is short
                            if (isReg && !DeviceUtils.hasEnoughStorage(100L)) {
                                outPath = getFilesDir().getAbsolutePath();
                            } else {
                                outPath = PathUtils.getTempPath();
                            }
                            File file = new File(outPath, fileName);
                            outPath = file.getAbsolutePath();
                            // A failed save returns an empty path. A Throwable returns whatever
                            // outPath held when it was thrown, which is empty only if it happened
                            // before the directory was chosen.
                            if (!ImageUtils.saveBitmap(bitmap, outPath)) {
                                outPath = "";
                            }
                        } catch (Throwable e) {
                        }
                        return outPath;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        showWaitDialog(getString(R.string.msg_operating), false);
                        // The result is RESULT_OK even when the path is empty, so callers must
                        // check key_ret_bmp_path themselves.
                        Intent intent = new Intent();
                        intent.putExtra("key_ret_bmp_path", s);
                        intent.putExtra("key_ret_org_path", srcPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showWaitDialog(getString(R.string.msg_operating), true);
                    }
                };
                // On Honeycomb or later the task runs on the thread pool executor; older versions
                // use plain execute.
                if (DeviceUtils.isHoneycombOrLater()) {
                    asyncTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asyncTask.execute();
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onResume() {
        super.onResume();
        setStatusBarColor(R.color.black);
    }
}
