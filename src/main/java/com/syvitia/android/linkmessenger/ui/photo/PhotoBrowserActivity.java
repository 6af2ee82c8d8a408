/*
 * Shows a full-screen photo browser. The static launcher packs a start index, full-size URLs and
 * thumbnail URLs into intent extras. onCreate reads them back and passes them to a
 * PhotoBrowserFragment, whose listener ends the screen.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;

public class PhotoBrowserActivity extends BaseActivity {

    private String[] miniPhotoUrls;
    private int photoIndex;
    private String[] photoUrls;
    private boolean showMore;

    /**
     * The extra keys must match the ones onCreate reads. The "more" extra is written as false
     * here, so screens opened through this method get showMore false.
     */
    public static void start(Context context, int position, String[] urls, String[] miniurls, boolean isre) {
        Intent i = new Intent();
        i.setClass(context, PhotoBrowserActivity.class);
        i.putExtra("extra_photo_index", position);
        i.putExtra("extra_photo_urls", urls);
        i.putExtra("extra_photo_minurls", miniurls);
        i.putExtra("extra_photo_more", false);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_photo_broswer);
        Intent intent = getIntent();
        // With no intent, the fields keep their Java defaults: index 0, null URL arrays and
        // showMore false.
        if (intent != null) {
            this.photoIndex = intent.getIntExtra("extra_photo_index", 0);
            this.photoUrls = intent.getStringArrayExtra("extra_photo_urls");
            this.miniPhotoUrls = intent.getStringArrayExtra("extra_photo_minurls");
            // The default of true applies only when the extra is absent from the launching intent.
            this.showMore = intent.getBooleanExtra("extra_photo_more", true);
        }
        PhotoBrowserFragment fragment = PhotoBrowserFragment.newInstanceWithUrls(this, this.photoIndex,
                this.photoUrls, this.miniPhotoUrls, this.showMore);

        // A photo result finishes without setting a result. Close sets RESULT_OK first, so a
        // caller that started this screen for a result sees success.
        fragment.listener = new PhotoBrowserFragment.PhotoActionListener() {
            @Override
            public final void onPhotoResult(String selectUrl, String[] resultUrl, boolean flag, boolean gifflag) {
                finish();
            }

            @Override
            public final void close() {
                setResult(RESULT_OK);
                finish();
            }
        };
    }
}
