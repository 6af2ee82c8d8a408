/*
 * Shows a user's QR card with avatar, name, gender icon and location, and offers a title-bar menu
 * to save the card or open the scanner. onCreate resolves the user name from the intent, the saved
 * state or the current account. refreshQRCode then builds the code and fills the profile, taking
 * it from the account info for the own user and from the friend record otherwise, and it scales
 * the views from one screen ratio. The background decodes on a worker thread and is applied on the
 * UI thread; onDestroy recycles it. Saving calls refreshQRCode again and captures the qrLayout
 * container as an image.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.MenuAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.util.crypto.AesUtils;
import com.syvitia.libstatistics.StatisticsAgent;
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
public class PersonQRCodeActivity extends BaseActivity implements View.OnClickListener{
    private OfficeTextView nameView;
    private ImageView qrImageView;
    private ImageView sexView;
    private View qrLayout;    // 绘制二维码图形的容器layout
    private AvatarImageView avatarView;
    ImageView qrBackgroundView;
    private TextView cityView;
    private Handler mHandler = new Handler();

    private Bitmap qrBitmap;
    Bitmap backgroundBitmap;

    private LinearLayout titleRightButton;

    private String strUserName;
    private int[] menuIcons;
    private String[] menuTexts;
    /** 打开页面，显示指定用户的二维码 */
    public static void start(Context context, String userName) {
        Intent intent = new Intent();
        intent.putExtra("userName", userName);
        intent.setClass(context, PersonQRCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Texts and icons are parallel arrays: index 0 is save and index 1 is scan. The positions
        // in onItemClick depend on this order.
        menuTexts = new String[] { getString(R.string.more_txt_saveQRcode), getString(R.string.addfriend_btn_scanqrcode)};
        menuIcons = new int[] { R.drawable.ic_qrcode_save, R.drawable.ic_qrcode_scan };

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                strUserName = intent.getStringExtra("userName");
            }
        } else {
            strUserName = savedInstanceState.getString("userName");
        }
        // A missing or empty name falls back to the logged-in account, so the own card is shown.
        if(TextUtils.isEmpty(strUserName)){
            strUserName = ImCoreProvider.getInstance().getCurrentAccount().getUserName();
        }
        setContentView(R.layout.activity_person_qrcode);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setTitle(R.string.more_btn_myQRcode);
        nameView = (OfficeTextView) findViewById(R.id.tv_name);
        cityView = (TextView) findViewById(R.id.tv_city);
        qrImageView = (ImageView) findViewById(R.id.iv_qr);
        avatarView = (AvatarImageView) findViewById(R.id.iv_avatar);
        qrLayout = findViewById(R.id.layout_qrcode);
        sexView = (ImageView) findViewById(R.id.iv_sex);
        qrBackgroundView = (ImageView) findViewById(R.id.iv_qrbg);

        initTitleBar();
        // refreshQRCode uses every view found above, so it has to run after these lookups.
        refreshQRCode();
        qrImageView.setOnClickListener(debugClickListener);

        setTitleRightImage(R.drawable.ic_message_more);
        // This button is the anchor for the popup menu. setTitleRightListener sends its clicks to
        // onClick, where its id selects the menu branch.
        titleRightButton = (LinearLayout) findViewById(R.id.title_bar_right_btn);
        setTitleRightListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userName", strUserName);
    }

    /**
     * Does the full build only while qrBitmap is missing or recycled. On any later call it just
     * applies the existing bitmap to the image view again, leaving the profile fields and layout
     * as they were.
     */
    private void refreshQRCode(){
        if(qrBitmap == null || qrBitmap.isRecycled()){
            // The prefix and type "00" are the ones CaptureActivity.handleScanResult reads back.
            String localImage = "q/d/00";
            String content = AesUtils.encrypt("linkp=" + strUserName);
            content = "http://app.example/" + localImage + content;
            //align qr image with the background images' width and margin-left
            double marginLeft = DisplayUtil.dpToPx(26f) + DisplayUtil.dpToPx(18f);
            // Example: a 1080 px screen with a 132 px margin on each side leaves 816 px, so the
            // ratio is about 0.998.
            double QRBGWidth = DisplayUtil.getScreenWidth() - marginLeft * 2;
            double ratio = QRBGWidth/818f;
            // Rendered at 484 px square, the same size that is multiplied by the ratio below for
            // the view's width and height.
            qrBitmap = ImageDecoder.encodeQrCode(content, 484, 0xFF7B4300, Color.WHITE);
            AccountInfo info = ImCoreProvider.getInstance().getAccountInfo();
            String url = null;
            int sex = 0;
            // A name equal to the logged-in account's name uses AccountInfo. Any other name is
            // looked up in the friend module.
            if (strUserName.equals(info.getUserName())) {
                url = info.getPcSmallHeadImgUrl();
                sex = info.getSex();
                nameView.setTextValue(info.getNickName());
                // Country "France" and city "Lyon" give "France Lyon". If only one of them is set,
                // it is shown alone; if neither is set, the line is hidden.
                if (TextUtils.isEmpty(info.getPcCountry()) && TextUtils.isEmpty(info.getPcCity())) {
                    cityView.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(info.getPcCity())) {
                    cityView.setText(info.getPcCountry());
                } else if (TextUtils.isEmpty(info.getPcCountry())) {
                    cityView.setText(info.getPcCity());
                } else {
                    cityView.setText(info.getPcCountry() + " " + info.getPcCity());
                }
            } else {

                // When no friend is found, url stays null, sex stays 0 and the location line is
                // hidden.
                Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(strUserName);
                if (friend != null) {
                    url = friend.getPcSmallImgUrl();
                    sex = friend.getSex();
                }

                // friend is passed as is, even when it is null.
                nameView.setTextValue(friend);
                if (friend == null || TextUtils.isEmpty(friend.getPcCountry()) && TextUtils.isEmpty(friend.getPcCity())) {
                    cityView.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(friend.getPcCity())) {
                    cityView.setText(friend.getPcCountry());
                } else if (TextUtils.isEmpty(friend.getPcCountry())) {
                    cityView.setText(friend.getPcCity());
                } else {
                    cityView.setText(friend.getPcCountry() + " " + friend.getPcCity());
                }
            }
            // Sex 2 selects the female icon and 1 the male icon. Any other value, including the
            // default 0 when no friend was found, hides the icon. The avatar loader also receives
            // the sex value.
            if (sex == 2) {
                sexView.setImageResource(R.drawable.ic_profile_female);
            } else if (sex == 1) {
                sexView.setImageResource(R.drawable.ic_profile_male);
            } else {
                sexView.setVisibility(View.GONE);
            }
            avatarView.loadAvatar(null, sex, url);

            qrImageView.setImageBitmap(qrBitmap);


            //adjust layout based off of the ratio
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
            // The offsets and size scale by the same ratio, so the code stays over the same spot
            // of the background. The right and bottom margins keep their layout values.
            layoutParams.setMargins((int) (200f * ratio) , (int) (92f * ratio), layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.width = (int) (484f * ratio);
            layoutParams.height = (int) (484f * ratio);
            qrImageView.setLayoutParams(layoutParams);

            layoutParams = (android.widget.RelativeLayout.LayoutParams) qrBackgroundView.getLayoutParams();
            layoutParams.width = (int) QRBGWidth;
            // The height keeps an 818:697 proportion, so a width of 816 gives 695.
            layoutParams.height = (int) (QRBGWidth / 818f * 697f);
            qrBackgroundView.setLayoutParams(layoutParams);

            if (backgroundBitmap == null) {
                // On failure, including out of memory, the decode leaves the field null. The
                // UI-thread continuation applies the result only when it is non-null.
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
                    exportDatabase(PersonQRCodeActivity.this);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_btn:
                // The adapter is built from the parallel text and icon arrays, so the list
                // position equals the array index.
                MenuAdapter menuAdapter = new MenuAdapter(getApplicationContext(), menuTexts, menuIcons);
                PopMenu.showPopMenu(titleRightButton, menuAdapter, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                StatisticsAgent.getInstance().onEvent("03030006");
                                // refreshQRCode runs first so the code image is set before the
                                // snapshot. The drawing cache then captures qrLayout as drawn,
                                // ImageDecoder.saveBitmap stores it, and the cache is released.
                                // Running out of memory is caught and logged, and the screen stays
                                // open.
                                refreshQRCode();
                                try {
                                    qrLayout.buildDrawingCache();
                                    Bitmap qrBmp = qrLayout.getDrawingCache();
                                    ImageDecoder.saveBitmap(qrLayout.getContext(), qrBmp);
                                    qrLayout.destroyDrawingCache();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 1:
                                StatisticsAgent.getInstance().onEvent("03030007");
                                // After 500 ms on mHandler, the scanner activity is started and
                                // this screen finishes, so it is not left in the back stack.
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        CaptureActivity.start(PersonQRCodeActivity.this);
                                        PersonQRCodeActivity.this.finish();
                                    };
                                }, 500);
                                break;

                            default:
                                break;
                        }
                    }
                }, DisplayUtil.dpToPx(5f));
                break;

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
