/*
 * Shows a group's QR code screen. onCreate gets the group id from the launch intent or from saved
 * state, asks the presenter for the group record, then fills in the name and avatar and builds the
 * code image. The code and its frame are sized from the screen width by scaling fixed design
 * coordinates. The background picture is decoded in a background task and set on the UI thread. A
 * title-bar menu saves a snapshot of the code layout, onSaveInstanceState keeps the id for
 * recreation, and onDestroy recycles the background bitmap.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.MenuAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.GroupContract;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.GroupPresenter;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.qrcode.ImageDecoder;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.util.crypto.AesUtils;
import com.syvitia.utils.DisplayUtil;

import java.util.concurrent.Callable;

public class DiscussionGroupQRCodeActivity extends BaseActivity implements View.OnClickListener, GroupContract.ContactCallback {

    private String groupUserName;
    private GroupInfo groupInfo;
    private TextView groupNameText;
    private ImageView discussImage;
    private ImageView qrImage;

    private Bitmap qrBitmap;
    Bitmap bgBitmap;
    ImageView bgImage;
    View qrcodeLayout;
    Dialog menuDialog;

    @Override
    protected final Presenter createPresenter() {
        return new GroupPresenter(this);
    }

    /**
     * Starts this screen for one group; the id travels under the "groupId" extra, the same key
     * that onCreate and onSaveInstanceState use.
     */
    public static void launch(Activity activity, String groupId) {
        Intent itent = new Intent();
        itent.setClass(activity, DiscussionGroupQRCodeActivity.class);
        itent.putExtra("groupId", groupId);
        activity.startActivity(itent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_group_qrcode);
        // A recreated activity reads the id from its saved state, so the group is kept across
        // recreation without relying on the intent.
        if (savedInstanceState == null) {
            groupUserName = getIntent().getStringExtra("groupId");
        } else {
            groupUserName = savedInstanceState.getString("groupId");
        }
        // Everything below reads groupInfo, so the presenter must return a record for this id.
        groupInfo = ((GroupContract) getPresenter()).getGroupByName(groupUserName);

        setTitle(R.string.groupchat_setting_txt_qrcode);
        setTitleBarBackListener(this);

        groupNameText = (TextView)findViewById(R.id.tv_discussion_group_name);
        discussImage = (ImageView)findViewById(R.id.iv_discuss);
        qrImage = (ImageView)findViewById(R.id.iv_qr);
        qrcodeLayout = findViewById(R.id.layout_qrcode);
        bgImage = (ImageView)findViewById(R.id.iv_qrbg);

        setTitleBarRightImage(R.drawable.ic_message_more);
        setTitleBarRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one menu exists at a time: taps while it is showing do nothing, and the
                // dismiss listener clears the field so the next tap builds it again.
                if (menuDialog == null) {
                    final String[] texts = new String[] { getString(R.string.more_txt_saveQRcode)};
                    final int[] icons = new int[] { R.drawable.ic_discussiongroup_saveqrcode_selector};
                    menuDialog = PopMenu.showPopMenu(v, new MenuAdapter(getApplicationContext(), texts, icons), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The save action runs only when the clicked item's id equals the save
                            // icon's resource id, so it depends on the adapter reporting that
                            // value as the item id.
                            if (id == R.drawable.ic_discussiongroup_saveqrcode_selector) {
                                try {
                                    // The drawing cache renders the code layout into one bitmap,
                                    // which is destroyed right after saving; an out-of-memory
                                    // failure just skips the save.
                                    qrcodeLayout.buildDrawingCache();
                                    ImageDecoder.saveBitmap(DiscussionGroupQRCodeActivity.this, qrcodeLayout.getDrawingCache());
                                    qrcodeLayout.destroyDrawingCache();
                                } catch (OutOfMemoryError e) {}
                            }
                        }
                    }, 0);
                    menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            menuDialog = null;
                        }
                    });
                }
            }
        });

        groupNameText.setText(groupInfo.getGroupNickName());
        ((GroupContract) getPresenter()).loadAvatar(discussImage, groupInfo.getGroupId().longValue(), groupInfo.getMemberMaxSeq().longValue());

        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrImage.setImageBitmap(qrBitmap);
        } else {
            // The payload is the group id, encrypted and appended to the fixed link prefix; the prefix
            // and type "00" are the ones CaptureActivity.handleScanResult reads back.
            String qrdata = "http://app.example/q/d/00" + AesUtils.encrypt("linkg=" + groupInfo.getGroupId());
            // Usable width is the screen width minus twice the sum of the two design margins; for
            // example, on a 1080 px screen where those margins convert to 78 and 54 px, it is 1080
            // - 264 = 816.
            double screenWidth = DisplayUtil.getScreenWidth() - (DisplayUtil.dp2px(26.0F) + DisplayUtil.dp2px(18.0F)) * 2; //ps设计图上的qr码边框+背景图周围的外边距

            //ps设计图上的背景图比例尺
            int width_bg = 818;
            int height_bg = 697;
            //由背景图中显示的二维码的比例，计算出相应的背景图、二维码图、二维码边框的位置、尺寸

            double bilii = screenWidth/(double)width_bg;
            //二维码自动调整尺寸后的图形大小
            int width = 484;
            // The code is encoded at the fixed design size of 484 and then stretched by its layout
            // params, so its size on screen follows the scale factor, not the bitmap size.
            qrBitmap = ImageDecoder.encodeQrCode(qrdata, width, 0xff7B4300, Color.WHITE);
            qrImage.setImageBitmap(qrBitmap);
            //调整二维码边框
            RelativeLayout.LayoutParams rlp_qr = (RelativeLayout.LayoutParams) qrImage.getLayoutParams();
            //二维码边框在ps设计图上的位置
            int x = 200;//x坐标
            int y = 92;//y坐标
            // Only the left and top margins are scaled; with the example scale, the frame sits at
            // 199, 91 and measures 482 px square.
            rlp_qr.setMargins((int)(x*bilii), (int)(y*bilii), rlp_qr.rightMargin, rlp_qr.bottomMargin);
            rlp_qr.width = (int) (width*bilii);
            rlp_qr.height = (int) (width*bilii);
            qrImage.setLayoutParams(rlp_qr);
            //调整背景图
            RelativeLayout.LayoutParams rlp_bg = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
            rlp_bg.width = (int) screenWidth;
            // Height keeps the 818:697 design ratio; for example, 816 / 818 * 697 truncates to
            // 695.
            rlp_bg.height = (int) (screenWidth/(double)width_bg*height_bg);
            bgImage.setLayoutParams(rlp_bg);

            if (bgBitmap == null) {
                // The raw background is decoded off the UI thread; the field is written by the
                // worker and also read by onDestroy.
                Task.callInBackground(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        try {
                            bgBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.bg_qrcode));
                        } catch (Exception e) {
                            e.printStackTrace();
                            bgBitmap = null;
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            bgBitmap = null;
                        }
                        return bgBitmap;
                    }
                }).continueWith(new Continuation<Bitmap, Object>() {
                    @Override
                    public Object then(Task<Bitmap> task) throws Exception {
                        // A null result leaves the background image empty while the code is still
                        // shown.
                        if (task.getResult() != null) {
                            bgImage.setImageBitmap(task.getResult());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, null);
            } else {
                bgImage.setImageBitmap(bgBitmap);
            }
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads when savedInstanceState is not null.
        outState.putString("groupId", groupUserName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling is skipped when decoding failed or has not yet stored a bitmap, leaving the
        // field null.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control gets this listener through setTitleBarBackListener in onCreate, so
            // tapping it closes the screen.
            case R.id.rl_title_bar_back:
                finish();
                break;

            default:
                break;
        }
    }

}
