/*
 * Shows one sticker pack's details and lets the user acquire or download it, with the pack id
 * coming from saved state or else the launch intent. On create it loads the sticker through
 * StickerDetailPresenter and fills the views. It builds thumbnail URLs on a background task, binds
 * them to the grid on the UI thread, and registers a receiver for download-service broadcasts. The
 * action button either starts DownloadService after setting and persisting state 3, or asks
 * DecalDownloadPresenter to acquire the pack; that presenter can open StickerMissionActivity,
 * whose OK result under request 205 reloads the sticker. Broadcasts for the sticker's URL set
 * state 5 on completion or 2 on failure, or move the progress bar, and refreshButtons maps state
 * and flags onto the visible views.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.StickerThumbAdapter;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.StickerDetailPresenter;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView actionButton;
    private TextView conditionText;
    private TextView priceText;
    private TextView descText;
    private TextView nameText;
    private TextView downloadingText;
    private ImageView gifIcon;
    private RelativeLayout takeOffTimeLayout;
    ScrollView rootScroll;
    NoScrollGridView stickerGrid;
    BaseActivity activity;
    StickerThumbAdapter thumbAdapter;
    /**
     * Starts empty so the thumbnail loop adds nothing when the sticker has no thumbs string.
     */
    String[] thumbUrls = new String[0];
    private ProgressBar progressBar;
    /**
     * Set only when a mission screen returns RESULT_OK; the back button then reports RESULT_OK to
     * the caller.
     */
    private boolean hasChanged;
    private long stickerId;
    StickerInfoCopy sticker;
    /**
     * Registered as an extra presenter alongside the main detail presenter; the action button uses
     * it to request acquisition.
     */
    private DecalDownloadPresenter acquireHelper;
    /**
     * Stays null when no sticker is found for the id, because the receiver is only created on that
     * path; onFinish relies on this to skip unregistering.
     */
    private StickerDetailReceiver downloadReceiver;
    private ImageView iconView;

    /**
     * Created during construction, which happens on the main thread, so posted runnables run on
     * the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected final Presenter createPresenter() {
        // Every decal callback first closes the waiting dialog that the action button opened
        // before calling downloadDecal.
        acquireHelper = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public void onDecalsDone(long jsonrpcId, String[] urls) {
                showWaitingDialog(null, false);
            }

            @Override
            public void onDecalProgress(int type, String name,
                                        String detail, long stickerId) {
                showWaitingDialog(null, false);
                // Type 2 opens the mission screen for a result under request code 205, which
                // onActivityResult uses to reload the sticker; other types open it with no result.
                // The callback's name is passed as the mission detail and its detail as the state
                // text.
                if (type == 2) {
                    //go to task detail page
                    StickerMissionActivity.startMissionForResult(activity, type, name, detail, stickerId);
                } else {
                    StickerMissionActivity.startMission(activity, type, name, detail);
                }
            }

            @Override
            public void onDecalError(int code, String msg) {
                showWaitingDialog(null, false);
                // The message text is not used; only the code is passed to ErrorHandler.
                ErrorHandler.showError(code);
            }
        });

        addPresenter(acquireHelper);

        // Only onStickerIdsLoaded acts. The adapter is built asynchronously in onCreate, so it may
        // still be null when this fires, and then nothing is refreshed.
        return new StickerDetailPresenter(new StickerListView.StickerListCallback() {
            @Override
            public void onSendFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onProgress(int progress, int max, int milliSeconds) {

            }

            @Override
            public void onStateChanged(int playState, int milliSeconds1, int milliSeconds2) {

            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onStickerIdsLoaded(int errorCode, String[] stickerIds) {
                if(thumbAdapter != null) thumbAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onRequestFailed(int errorCode, String groupId) {

            }
         });
    }

    /**
     * Request code 210 goes to the caller; it gets RESULT_OK back only if hasChanged was set
     * before the back button was pressed.
     */
    public static void startStickerDetail(Activity activity, long stickerId) {
        Intent intent = new Intent();
        intent.setClass(activity, StickerDetailActivity.class);
        intent.putExtra("extrs_sticker_id", stickerId);
        activity.startActivityForResult(intent, 210);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        activity = this;
        initTitleBar();
        // Saved state takes priority over the intent; both use the same key, and a missing intent
        // extra gives id 0.
        if(savedInstanceState != null) {
            stickerId = savedInstanceState.getLong("extrs_sticker_id");
        } else {
            Intent intent = getIntent();
            stickerId = intent.getLongExtra("extrs_sticker_id", 0);
        }
        getPresenter();
        sticker = StickerDetailPresenter.getStickerById(stickerId);
        // If no sticker matches the id, none of the views, listeners, thumbnail task or receiver
        // below are set up.
        if(sticker != null) {
            stickerGrid = (NoScrollGridView) findViewById(R.id.gv_stickers);
            // The grid cannot take focus, so the delayed requestFocus on the ScrollView below
            // keeps focus there.
            stickerGrid.setFocusable(false);
            stickerGrid.setFocusableInTouchMode(false);
            nameText = (TextView) findViewById(R.id.tv_name);
            conditionText = (TextView) findViewById(R.id.tv_condition);
            priceText = (TextView) findViewById(R.id.tv_price);
            descText = (TextView) findViewById(R.id.tv_desc);
            gifIcon = (ImageView) findViewById(R.id.iv_gif);
            downloadingText = (TextView) findViewById(R.id.tv_downloading);
            takeOffTimeLayout = (RelativeLayout) findViewById(R.id.rl_takeofftime);
            actionButton = (TextView) findViewById(R.id.tv_opt);
            rootScroll = (ScrollView) findViewById(R.id.sv_root);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            iconView = (ImageView) findViewById(R.id.iv_icon);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In state 5 (downloaded) a tap does nothing; refreshButtons also disables the
                    // button in that state.
                    if(sticker.getState() != 5) {
                        // Flag 1 and the final else run the same download steps. Acquisition is
                        // chosen only when the sticker has neither flag 1 nor flag 2 and is in
                        // state 2.
                        if(sticker.hasStatusFlag(1L)) {
                            Intent intent = new Intent(StickerDetailActivity.this, DownloadService.class);
                            intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                            intent.putExtra("type",6);
                            intent.putExtra("url",sticker.getUrl());
                            intent.putExtra("id",sticker.getStickId());
                            intent.putExtra("file_name",sticker.getName());
                            // State 3 is set and persisted before the service starts, so
                            // refreshButtons shows the progress views and later broadcasts move
                            // the state on from there.
                            sticker.setState(3);
                            getPresenter();
                            StickerDetailPresenter.updateStickerState(sticker.getStickId(), sticker.getState());
                            startService(intent);
                            refreshButtons(sticker);
                        } else if(!sticker.hasStatusFlag(2L) && (sticker.getState() == 2)) {
                            // taskDetails is parsed lazily from the remark; refreshButtons may
                            // already have filled it for acquirable stickers.
                            if(sticker.taskDetails == null) sticker.taskDetails = StickerInfoCopy.parseRemark(sticker.getRemark());
                            String taskDetail = sticker.taskDetails.get("taskDetailDepict");
                            // Source selects the acquire type: source 1 gives type 2, source 2
                            // gives 0, source 3 gives 1, and any other source does nothing. The
                            // waiting dialog opens only when downloadDecal returns true, and the
                            // decal callbacks close it.
                            switch(sticker.getSource()) {
                                case 1:
                                    if (acquireHelper.downloadDecal(activity, sticker, 2, taskDetail)) {
                                        showWaitingDialog(activity.getString(R.string.msg_waiting), true);
                                    }
                                    break;
                                case 2:
                                    if (acquireHelper.downloadDecal(activity, sticker, 0, taskDetail)) {
                                        showWaitingDialog(activity.getString(R.string.msg_waiting), true);
                                    }
                                    break;
                                case 3:
                                    if (acquireHelper.downloadDecal(activity, sticker, 1, taskDetail)) {
                                        showWaitingDialog(activity.getString(R.string.msg_waiting), true);
                                    }
                                    break;
                            }
                        } else {
                            Intent intent = new Intent(StickerDetailActivity.this, DownloadService.class);
                            intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                            intent.putExtra("type",6);
                            intent.putExtra("url",sticker.getUrl());
                            intent.putExtra("id",sticker.getStickId());
                            intent.putExtra("file_name",sticker.getName());
                            sticker.setState(3);
                            getPresenter();
                            StickerDetailPresenter.updateStickerState(sticker.getStickId(), sticker.getState());
                            startService(intent);
                            refreshButtons(sticker);
                        }
                    }
                }
            });
            setTitle(sticker.getDisplayName());
            nameText.setText(sticker.getDisplayName());
            if(!TextUtils.isEmpty(sticker.getCondition())) {
                conditionText.setVisibility(View.VISIBLE);
                conditionText.setText(sticker.getCondition());
            }
            if(!TextUtils.isEmpty(sticker.getDesc())) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(sticker.getDesc());
            }
            double price = sticker.getPrice();

            // Hidden first, so a price of exactly 0 stays hidden even though its free text is set.
            // Any other price is shown as "$ " plus the number, e.g. 1.99 gives "$ 1.99".
            priceText.setVisibility(View.GONE);
            if(price == 0D) {
                priceText.setText(R.string.sticker_shop_free);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText("$ " + sticker.getPrice());
            }
            // Status flag 4 controls whether the GIF badge is shown.
            if(!sticker.hasStatusFlag(4L)) {
                gifIcon.setVisibility(View.GONE);
            } else {
                gifIcon.setVisibility(View.VISIBLE);
            }
            String limitTime = sticker.getLimitTime();
            // A missing limit time or the text "0" hides the take-off time row.
            if(TextUtils.isEmpty(limitTime) || limitTime.equals("0")) {
                takeOffTimeLayout.setVisibility(View.GONE);
            } else {
                takeOffTimeLayout.setVisibility(View.VISIBLE);
            }
            // The cover MD5 value is passed to the image loader as the image URI.
            ImageLoader.getInstance().displayImage(sticker.getCoverMd5(), iconView, ImageOptionsUtil.getInstance().getDisplayOptions(true));
            Task.callInBackground(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    // Runs off the UI thread. The thumbs string is split on commas and the prefix
                    // is put before each part, e.g. prefix P and thumbs "a.png,b.png" give
                    // [Pa.png, Pb.png]. This also overwrites the thumbUrls field.
                    String urlPrefix = sticker.getPcEmojiIconUrlPrefix();
                    List<String> decals = new ArrayList<>();
                    if(sticker.getThumbs() != null) thumbUrls = sticker.getThumbs().split(",");
                    for(int i = 0; i < thumbUrls.length; i++) {
                        decals.add(urlPrefix + thumbUrls[i]);
                    }
                    return decals;
                }
            }).continueWith(new Continuation<List<String>, Object>() {
                @Override
                public Object then(Task<List<String>> task) throws Exception {
                    // Runs on Task.UI_THREAD_EXECUTOR so the grid can be touched; the cast relies
                    // on call returning an ArrayList, which it does.
                    thumbAdapter = new StickerThumbAdapter(StickerDetailActivity.this, (ArrayList<String>) task.getResult());
                    stickerGrid.setAdapter(thumbAdapter);
                    thumbAdapter.notifyDataSetChanged();
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR , null);


            // Sets the initial button state; the click handler and the receiver call this again
            // after each state change.
            refreshButtons(sticker);
            downloadReceiver = new StickerDetailReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
            // The receiver is only registered when a sticker was found, which matches the null
            // check in onFinish.
            registerReceiver(downloadReceiver, intentFilter);
            // Focus is handed to the ScrollView after 300 ms instead of immediately.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootScroll.requestFocus();
                }
            }, 300);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads, so a recreated activity reloads the same
        // pack.
        outState.putLong("extrs_sticker_id", stickerId);
    }

    private void refreshButtons(StickerInfoCopy sticker) {
        // Without flag 1 or 2, the button offers acquiring, or a disabled download for source 0.
        // With either (the click downloads both), the state alone decides the views.
        if(!sticker.hasStatusFlag(1L) && !sticker.hasStatusFlag(2L)) {
            // Source 0 offers a disabled download button. Other sources offer acquisition and
            // pre-parse the remark so the click handler finds taskDetails ready.
            if(sticker.getSource() == 0) {
                actionButton.setText(R.string.sticker_shop_download);
                actionButton.setEnabled(false);
            } else {
                actionButton.setText(R.string.sticker_btn_acquire);
                actionButton.setEnabled(true);
                if(sticker.taskDetails == null) sticker.taskDetails = StickerInfoCopy.parseRemark(sticker.getRemark());
            }
        } else {
            // State 5 shows a disabled "downloaded" button, and state 3 swaps the button for the
            // downloading text and progress bar. Any other state, such as 2 after a failed
            // download, offers the download button again.
            switch(sticker.getState()) {
                case 5:
                    actionButton.setText(R.string.sticker_shop_downloaded);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setEnabled(false);
                    downloadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 3:
                    actionButton.setVisibility(View.GONE);
                    downloadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    actionButton.setText(R.string.sticker_shop_download);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setEnabled(true);
                    downloadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
            }

        }
    }

    @Override
    protected final void onFinish() {
        super.onFinish();
        // Unregisters only if onCreate registered the receiver, which happens only when a sticker
        // was found.
        if(downloadReceiver != null) unregisterReceiver(downloadReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                // Without a prior OK mission result the activity finishes with whatever result is
                // already set.
                if(hasChanged) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Request code 205 is the one startMissionForResult uses. The sticker is reloaded from
            // the presenter instead of being patched locally, and the change is remembered for the
            // back button.
            if(requestCode == 205) {
                //Refresh sticker detail info.
                getPresenter();
                sticker = StickerDetailPresenter.getStickerById(stickerId);
                refreshButtons(sticker);
                hasChanged = true;
            }
        }
    }

    /**
     * Handles download-service broadcasts, acting only when the broadcast URL equals this
     * sticker's URL. Type 1 means completed, 9 means failed and 0 means progress; other types are
     * ignored.
     */
    public class StickerDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null) return;
            if(intent.getAction().equals("com.syvitia.android.linkmessenger.service.download.sticker")) {
                getPresenter();
                switch(intent.getIntExtra("type", -1)) {
                    case 1:
                    {
                        String url = intent.getStringExtra("url");
                        if(!TextUtils.isEmpty(url) && url.equals(sticker.getUrl())) {
                            // The completed state is persisted under the stickerId field, while
                            // the other cases use the sticker's own id.
                            sticker.setState(5);
                            StickerDetailPresenter.updateStickerState(stickerId, sticker.getState());
                            refreshButtons(sticker);
                        }
                        break;
                    }
                    case 9:
                    {
                        String url = intent.getStringExtra("url");
                        if(url != null && url.equals(sticker.getUrl())) {
                            // Failure returns the sticker to state 2, so refreshButtons offers the
                            // download button again.
                            sticker.setState(2);
                            StickerDetailPresenter.updateStickerState(sticker.getStickId(), sticker.getState());
                            refreshButtons(sticker);
                            // The sticker's display name is formatted into the failure message.
                            Toast.makeText(context, String.format(getString(R.string.stickers_download_fail_text),sticker.getDisplayName()), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case 0:
                    {
                        String url = intent.getStringExtra("url");
                        if(url != null && url.equals(sticker.getUrl())) {
                            // The progress arrives as a string extra and is parsed to an int, e.g.
                            // "42" sets the bar to 42. The action button stays hidden while
                            // progress comes in.
                            if(progressBar.getVisibility() != View.VISIBLE) progressBar.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.GONE);
                            progressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                        }
                        break;
                    }
                }
            }
        }
    }
}
