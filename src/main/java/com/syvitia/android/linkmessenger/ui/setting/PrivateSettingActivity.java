/*
 * Runs the privacy settings screen: a set of checkboxes, each mirroring an account switch, and
 * four rows that show how many friends carry a list flag and open that list's editor. refreshState
 * rebuilds every box and count from the account module and the friend database on each resume. A
 * user tap on a box sends the change through the PrivacySettings presenter and records which box
 * changed and its new value. The presenter's callbacks hide the wait dialog and then either
 * refresh from stored state and toast success, or flip the recorded box back and toast failure.
 * Changes made in code rather than by touch are ignored by the isPressed check, so refreshing
 * never sends anything.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.account.PrivacySettings;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.libstatistics.StatisticsAgent;

import de.greenrobot.dao.query.QueryBuilder;

public class PrivateSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox verifyAddCheck, findByIdCheck, findByPhoneCheck, notifyCheck, autoAddCheck, allowTenPhotoCheck, syncRecordCheck, receiptCheck;
    private TextView blacklistCountView, specialFocusCountView, hideTheirMomentCountView, hideMyMomentCountView;
    /**
     * The box and value of the latest change sent, read by onPrivacyFailed to undo it. Only one is
     * kept, so a second tap before the first reply replaces it.
     */
    CheckBox lastCheckedBox;
    boolean lastChecked;

    /**
     * Set in onDestroy and checked in onPrivacyUpdated, so a reply that arrives after the screen
     * has gone does not touch its views.
     */
    boolean destroyed = false;

    @Override
    protected final Presenter createPresenter() {
        // Both callbacks hide the wait dialog that onCheckedChanged showed before sending.
        return new PrivacySettings(new PrivacySettings.PrivacySettingsListener() {
            @Override
            public void onPrivacyUpdated(long oldPrivacy, long newPrivacy) {
                toggleWaitDialog(null, false);
                if (!PrivateSettingActivity.this.destroyed) {
                    refreshState();
                }
                ToastUtil.showToastRes(R.string.me_privacy_tips_savesucces);
            }

            @Override
            public void onPrivacyFailed(int errCode, String errMsg, long oldPrivacy, long newPrivacy) {
                toggleWaitDialog(null, false);
                // Reverting in code fires onCheckedChanged again, but that call is not a press, so
                // no new request is sent.
                lastCheckedBox.setChecked(!lastChecked);
                ToastUtil.showToastRes(R.string.me_privacy_tips_savefail);
            }
        });
    }

    public static void launch(Context c) {
        c.startActivity(new Intent(c, PrivateSettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_setting);

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.setting_dnd_title);

        findViewById(R.id.rl_blacklist).setOnClickListener(this);
        findViewById(R.id.rl_specialfocus).setOnClickListener(this);
        findViewById(R.id.rl_hidetheirmoment).setOnClickListener(this);
        findViewById(R.id.rl_hidemymoment).setOnClickListener(this);

        // hide verify check
        findViewById(R.id.rl_verifyaddfriend).setVisibility(View.GONE);
        initTitleBar();

        blacklistCountView = (TextView) findViewById(R.id.tv_blacklist);
        specialFocusCountView = (TextView) findViewById(R.id.tv_specialfocus);
        hideTheirMomentCountView = (TextView) findViewById(R.id.tv_hidetheirmoment);
        hideMyMomentCountView = (TextView) findViewById(R.id.tv_hidemymoment);

        verifyAddCheck = (CheckBox) findViewById(R.id.chkbox_verifyaddfriend);
        verifyAddCheck.setOnCheckedChangeListener(this);

        findByIdCheck = (CheckBox) findViewById(R.id.chkbox_findbyid);
        findByIdCheck.setOnCheckedChangeListener(this);

        notifyCheck = (CheckBox) findViewById(R.id.chkbox_notify);
        notifyCheck.setOnCheckedChangeListener(this);

        findByPhoneCheck = (CheckBox) findViewById(R.id.chkbox_findbyphone);
        findByPhoneCheck.setOnCheckedChangeListener(this);

        autoAddCheck = (CheckBox) findViewById(R.id.chkbox_autoaddcontact);
        autoAddCheck.setOnCheckedChangeListener(this);

        allowTenPhotoCheck = (CheckBox) findViewById(R.id.chkbox_allowtenphoto);
        allowTenPhotoCheck.setOnCheckedChangeListener(this);

        syncRecordCheck = (CheckBox) findViewById(R.id.chkbox_synchronouschatrecord);
        syncRecordCheck.setOnCheckedChangeListener(this);

        receiptCheck = (CheckBox) findViewById(R.id.chkbox_receipt);
        receiptCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Each bit-tested box is checked only when account info exists and its bit is set in the
     * switch status; a null status counts as 0. For example, a status of 0x50 checks find-by-phone
     * (0x10) and auto-add (0x40) but leaves verify (0x4) and receipts (0x200) unchecked.
     */
    final void refreshState() {
        getPresenter();

        // switch status bit 0x4: verify every friend request
        AccountModule verifyModule = ImCoreProvider.getInstance().getAccountModule();
        verifyModule.refreshAccountData();
        verifyAddCheck.setChecked(verifyModule.accountInfo != null
                && ((verifyModule.accountInfo.getSwitchStatus() == null ? 0L : verifyModule.accountInfo.getSwitchStatus().longValue()) & 4L) != 0L);
        findByIdCheck.setChecked(PrivacySettings.isPrivacyEnabled());

        // switch status bit 0x10: searchable by mobile number
        AccountModule phoneModule = ImCoreProvider.getInstance().getAccountModule();
        phoneModule.refreshAccountData();
        findByPhoneCheck.setChecked(phoneModule.accountInfo != null
                && ((phoneModule.accountInfo.getSwitchStatus() == null ? 0L : phoneModule.accountInfo.getSwitchStatus().longValue()) & 0x10L) != 0L);
        // Checked when isSwitchBit100Off is true. onCheckedChanged sends the inverse of this box
        // for flag 9, so the two stay in step.
        notifyCheck.setChecked(ImCoreProvider.getInstance().getAccountModule().isSwitchBit100Off());

        // switch status bit 0x40: auto-add contacts
        AccountModule autoAddModule = ImCoreProvider.getInstance().getAccountModule();
        autoAddModule.refreshAccountData();
        autoAddCheck.setChecked(autoAddModule.accountInfo != null
                && ((autoAddModule.accountInfo.getSwitchStatus() == null ? 0L : autoAddModule.accountInfo.getSwitchStatus().longValue()) & 0x40L) != 0L);
        allowTenPhotoCheck.setChecked(ImCoreProvider.getInstance().getAccountModule().isSwitchBit80Set());

        // switch status bit 0x200: read receipts
        AccountModule receiptModule = ImCoreProvider.getInstance().getAccountModule();
        receiptModule.refreshAccountData();
        receiptCheck.setChecked(receiptModule.accountInfo != null
                && ((receiptModule.accountInfo.getSwitchStatus() == null ? 0L : receiptModule.accountInfo.getSwitchStatus().longValue()) & 0x200L) != 0L);
        // Shown as the inverse of isSwitchBit800Set.
        syncRecordCheck.setChecked(!ImCoreProvider.getInstance().getAccountModule().isSwitchBit800Set());

        ContactModule contactModule = ImCoreProvider.getInstance().getContactModule();
        // Each count runs a greenDAO count query on the friend table, filtered by one flag
        // condition from ContactModule. The query runs on the calling thread every time
        // refreshState is called.
        blacklistCountView.setText(String.valueOf(QueryBuilder.internalCreate(contactModule.getFriendDao()).where(ContactModule.buildFlag4Condition()).buildCount().count()));
        specialFocusCountView.setText(String.valueOf(QueryBuilder.internalCreate(contactModule.getFriendDao()).where(ContactModule.buildFlag128Condition()).buildCount().count()));
        hideTheirMomentCountView.setText(String.valueOf(QueryBuilder.internalCreate(contactModule.getFriendDao()).where(ContactModule.buildFlag32Condition()).buildCount().count()));
        hideMyMomentCountView.setText(String.valueOf(QueryBuilder.internalCreate(contactModule.getFriendDao()).where(ContactModule.buildFlag8Condition()).buildCount().count()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also picks up list changes made in the screens opened from
        // onClick.
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_blacklist:
            // The blacklist and special-focus rows open the same activity, with 0 and 1
            // respectively; the two moment rows share PrivilegeSettingActivity with 1 and 2.
            SpecialFriendSettingActivity.start(this, 0);
            break;
        case R.id.rl_specialfocus:
            SpecialFriendSettingActivity.start(this, 1);
            break;
        case R.id.rl_hidetheirmoment:
            PrivilegeSettingActivity.start(this, 1);
            break;
        case R.id.rl_hidemymoment:
            PrivilegeSettingActivity.start(this, 2);
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only touches by the user send a change; setChecked calls from refreshState or from
        // reverting are skipped here.
        if (buttonView.isPressed()) {
            if (checkNetwork(true)) {
                // The dialog stays up until a presenter callback hides it.
                showWaitDialog(getResources().getString(R.string.msg_waiting), true, false);

                PrivacySettings module = (PrivacySettings) getPresenter();
                switch (buttonView.getId()) {
                case R.id.chkbox_verifyaddfriend:
                    // Each box sends its own index to setNotifyFlag. Most send the new state as it
                    // is; the notify box sends the inverse.
                    module.setNotifyFlag(3, isChecked);
                    break;
                case R.id.chkbox_findbyid:
                    if (!isChecked) {
                        // These events are recorded only when a box is turned off, except
                        // allow-ten-photo, which records when it is turned on.
                        StatisticsAgent.getInstance().onEvent("04050200");
                    }
                    module.setNotifyFlag(4, isChecked);
                    break;
                case R.id.chkbox_findbyphone:
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04050300");
                    }
                    module.setNotifyFlag(5, isChecked);
                    break;
                case R.id.chkbox_notify:
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04050400");
                    }
                    module.setNotifyFlag(9, !isChecked);
                    break;
                case R.id.chkbox_autoaddcontact:
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04050500");
                    }
                    module.setNotifyFlag(7, isChecked);
                    break;
                case R.id.chkbox_allowtenphoto:
                    if (isChecked) {
                        StatisticsAgent.getInstance().onEvent("04050800");
                    }
                    module.setNotifyFlag(8, isChecked);
                    break;
                case R.id.chkbox_receipt:
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04050600");
                    }
                    module.setNotifyFlag(10, isChecked);
                    break;
                case R.id.chkbox_synchronouschatrecord:
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04050700");
                    }
                    module.setNotifyFlag(14, isChecked);
                    break;
                }

                // Recorded so onPrivacyFailed can restore the box to its state before this tap.
                lastCheckedBox = (CheckBox) buttonView;
                lastChecked = isChecked;

            } else {
                // With no network the box is put back to its previous state and nothing is sent.
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
