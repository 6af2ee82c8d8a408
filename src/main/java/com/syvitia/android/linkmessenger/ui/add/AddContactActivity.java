/*
 * Builds the add-friend screen and routes each tappable row to another screen or flow through
 * onClick, which switches on the clicked view's id. Several taps log a statistics event before or
 * after starting the next screen. onResume re-reads the account's PcLinkId and the hasStatusBit100
 * flag through PcLinkBind's static accessors. Because onResume runs again after any launched
 * screen returns, the id label and the modify link reflect changes made there without any handling
 * in onActivityResult.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateFToFDiscussionGroupActivity;
import com.syvitia.android.linkmessenger.ui.nearby.NearbyHelper;
import com.syvitia.android.linkmessenger.ui.qrcode.CaptureActivity;
import com.syvitia.android.linkmessenger.ui.qrcode.PersonQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.setting.AccountIdSettingActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.PcLinkBind;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.libstatistics.StatisticsAgent;

/**
 * 添加朋友页面
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the account's PcLinkId; filled in onResume rather than onCreate so it is refreshed on
     * every return to this screen.
     */
    private TextView accountIdText;
    /**
     * The same view as R.id.tv_modifyid, which is both the visibility-toggled link and a click
     * target handled in onClick.
     */
    private TextView modifyIdText;
    private ImageView selfQrCodeView;
    private RelativeLayout searchLayout;

    /**
     * Built with null. This screen reads its account data through PcLinkBind's static
     * accessors.
     */
    @Override
    protected final Presenter createPresenter() {
        return new PcLinkBind(null);
    }

    /**
     * Starts the screen with a plain intent and no extras; nothing is read from the intent here.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, AddContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById lookups below, which would return null without the
        // inflated layout.
        setContentView(R.layout.activity_add_new_friend);

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.add_friend_title);
        initTitleBarBack();

        accountIdText = (TextView) findViewById(R.id.tv_accid);
        modifyIdText = (TextView) findViewById(R.id.tv_modifyid);
        selfQrCodeView = (ImageView) findViewById(R.id.iv_self_qrcode);
        searchLayout = (RelativeLayout) findViewById(R.id.search_friend_layout);

        // Looks the modify-id view up again instead of using modifyIdText; both refer to the same
        // view, so it is registered once.
        findViewById(R.id.tv_modifyid).setOnClickListener(this);
        findViewById(R.id.add_scan_code_layout).setOnClickListener(this);
        findViewById(R.id.add_f2fgorup_layout).setOnClickListener(this);
        findViewById(R.id.add_f2ffriend_layout).setOnClickListener(this);
        findViewById(R.id.add_nearby_layout).setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        selfQrCodeView.setOnClickListener(this);
    }

    /**
     * Only delegates to super; the result of AccountIdSettingActivity is picked up by onResume
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter();
        accountIdText.setText(PcLinkBind.getAccountInfo().getPcLinkId());
        // hasStatusBit100 true hides the modify link (GONE, so it takes no space); false shows it.
        if(PcLinkBind.getAccountModule().hasStatusBit100()){
            modifyIdText.setVisibility(View.GONE);
        }else{
            modifyIdText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action.
        switch (view.getId()) {
            case R.id.search_friend_layout:
                SearchContactActivity.launch(this);
                break;
            case R.id.tv_modifyid:
                getPresenter();
                // Re-checks the same flag onResume used, so a tap made after the flag changed
                // since the last resume does nothing.
                if(!PcLinkBind.getAccountModule().hasStatusBit100()){
                    AccountIdSettingActivity.launchForResult(this);
                    StatisticsAgent.getInstance().onEvent("03000130");
                }
                break;
            case R.id.iv_self_qrcode:
                // Reads the account from CoreManager2 rather than PcLinkBind; when it returns null
                // the tap is ignored.
                AccountInfo accountInfo =  CoreManager2.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    PersonQRCodeActivity.start(this, accountInfo.getUserName());
                }
                break;
            case R.id.add_scan_code_layout:
                StatisticsAgent.getInstance().onEvent("03000107");
                CaptureActivity.start(this);
                break;
            case R.id.add_f2ffriend_layout:
                StatisticsAgent.getInstance().onEvent("03021000");
                AddFtoFFriendActivity.start(this);
                break;
            case R.id.add_f2fgorup_layout:
                StatisticsAgent.getInstance().onEvent("03020000");
                CreateFToFDiscussionGroupActivity.start(this);
                break;
            case R.id.add_nearby_layout:
                // Unlike the cases above, the nearby event is logged after the screen is started.
                NearbyHelper.startNearby(this, false);
                StatisticsAgent.getInstance().onEvent("03000022");
                break;
        }
    }
}
