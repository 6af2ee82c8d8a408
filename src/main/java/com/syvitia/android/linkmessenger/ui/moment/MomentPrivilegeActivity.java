/*
 * Lets the user set two moment privacy switches for one friend, whose user name and sex arrive as
 * extras from launchForResult. The checkboxes start from the friend's bit value, and each user tap
 * sends a FriendFlags update through the contact module: the no-access box drives the star flag
 * and the no-receive box the block flag. Unchecking either box for a verified friend asks for
 * confirmation first, and the confirmed update also clears the verified flag. Results come back
 * through the FriendActionListener: a reloaded list containing this friend ends the loading state,
 * while onFriendDelete reverts the box changed last.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.FriendFlags;

import java.util.ArrayList;

public class MomentPrivilegeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The result reaches the caller's onActivityResult under reqCode.
     */
    public static void launchForResult(Activity context, String friendName, int sex, int reqCode) {
        Intent intent = new Intent(context, MomentPrivilegeActivity.class);
        intent.putExtra("extrs_privilege_username", friendName);
        intent.putExtra("extrs_privilege_sex", sex);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Tags for the box toggled last, so a failed update reverts only that one box.
     */
    private final int accessType = 1;
    private final int receiveType = 2;
    /**
     * Starts at 0, matching neither tag, so a failure reported before any tap reverts nothing.
     */
    private int lastChangedType;

    CheckBox noReceiveBox, noAccessBox;
    /**
     * Set from FriendFlags.isVerifiedFriend when the friend is known; while true, unchecking
     * either box needs confirmation. Cleared once the friend list reloads with this friend.
     */
    boolean privileged = false;
    String mUserName;
    private int sex;
    /**
     * Set only when OK goes through with network; the dismiss listeners read them to recheck the
     * box after cancel, back or a failed network check.
     */
    private boolean accessConfirmed = false, receiveConfirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_privilege);
        noReceiveBox = (CheckBox) findViewById(R.id.privilege_noreceive_box);
        noAccessBox = (CheckBox) findViewById(R.id.privilege_noaccess_box);
        noReceiveBox.setOnCheckedChangeListener(this);
        noAccessBox.setOnCheckedChangeListener(this);

        // A recreated activity reads its own saved values instead of the intent; sex falls back to
        // 1 when the extra is missing.
        if (savedInstanceState != null) {
            mUserName = savedInstanceState.getString("extrs_privilege_username");
            sex = savedInstanceState.getInt("extrs_privilege_sex");
        } else {
            mUserName = getIntent().getStringExtra("extrs_privilege_username");
            sex = getIntent().getIntExtra("extrs_privilege_sex", 1);
        }

        // Set first so the caller gets RESULT_CANCELED unless a later call replaces it.
        setResult(RESULT_CANCELED);

        addCoreListener(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public final void onFriendListLoaded(
                    ArrayList<Friend> friendList) {
                // Only a list that contains this friend counts as completing the pending update;
                // any other load leaves the loading state showing.
                Friend friend = findFriendByName(mUserName, friendList);
                if (friend != null) {
                    showLoading(false);
                    if (privileged) {
                        privileged = false;
                    }
                    ToastUtil.showToastRes(R.string.me_profile_tips_uploaded);
                }
            }

            @Override
            public final void onFriendDelete(int retCode, String userName) {
                // The update failed: revert the last toggled box
                showLoading(false);
                if (lastChangedType == accessType) {
                    noAccessBox.setChecked(!noAccessBox.isChecked());
                } else if (lastChangedType == receiveType) {
                    noReceiveBox.setChecked(!noReceiveBox.isChecked());
                }
                ErrorToast.toastIfError(retCode);
            }
        });


        setTitle(R.string.userprofile_more_btn_setmoment);
        showTitleBackButton();

        // If the friend is not found, both boxes keep their layout state and privileged stays
        // false, so no confirmation is ever asked.
        Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(mUserName);
        if (friend != null) {
            privileged = FriendFlags.isVerifiedFriend(friend);
            // Friend flag bits for the two moment privacy options
            noAccessBox.setChecked(friend != null
                    && (friend.getBitVal() & 8L) != 0);
            noReceiveBox.setChecked(friend != null
                    && (friend.getBitVal() & 0x20L) != 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extrs_privilege_username", mUserName);
        outState.putInt("extrs_privilege_sex", sex);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user taps pass this check, so the setChecked calls made while loading the friend,
        // when reverting and in the dialogs never send an update.
        if (buttonView.isPressed()) {
            if (checkNetwork(true)) {
                switch (buttonView.getId()) {
                    case R.id.privilege_noaccess_box:
                        lastChangedType = accessType;
                        // Unchecking for a verified friend needs confirmation; OK clears both the
                        // verified and star flags in one update.
                        if (privileged && !isChecked) {
                            accessConfirmed = false;
                            Dialog dialog = DialogUtils.showNoticeTwoButtonDialog(this, getString(R.string.userprofile_more_setmoment_msg_access), R.string.btn_ok, R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The network is checked again on OK, because it may
                                            // have dropped while the dialog was open; on failure
                                            // the confirmed flag stays false and the dismiss
                                            // listener rechecks the box.
                                            if (checkNetwork(true)) {
                                                accessConfirmed = true;
                                                showLoading(true);
                                                ImCoreProvider.getInstance().getContactModule().applyContactBits(
                                                        new FriendFlags(mUserName).setVerifiedFlag(false).setStarFlag(false));
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Cancel rechecks the box; the dismiss listener does
                                            // the same for any close without confirmation, such as
                                            // back.
                                            noAccessBox.setChecked(true);
                                        }
                                    });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!accessConfirmed) {
                                        noAccessBox.setChecked(true);
                                    }
                                }
                            });
                            dialog.show();
                            return;
                        }
                        // Any other change sends only the star flag, matching the new checked
                        // state.
                        if (checkNetwork(true)) {
                            showLoading(true);
                            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(mUserName).setStarFlag(isChecked));
                        }
                        break;
                    case R.id.privilege_noreceive_box:
                        lastChangedType = receiveType;
                        if (privileged && !isChecked) {
                            receiveConfirmed = false;
                            Dialog dialog = DialogUtils.showNoticeTwoButtonDialog(this, getString(R.string.userprofile_more_setmoment_msg_receive), R.string.btn_ok, R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if (checkNetwork(true)) {
                                                receiveConfirmed = true;
                                                showLoading(true);
                                                // A confirmed change clears the verified and block
                                                // flags together.
                                                ImCoreProvider.getInstance().getContactModule().applyContactBits(
                                                        new FriendFlags(mUserName).setVerifiedFlag(false).setBlockFlag(false));
                                            }
                                        }
                                    }, null);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!receiveConfirmed) {
                                        noReceiveBox.setChecked(true);
                                    }
                                }
                            });
                            dialog.show();
                            return;
                        }
                        if (checkNetwork(true)) {
                            showLoading(true);
                            // Any other change sends only the block flag, matching the new checked
                            // state.
                            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(mUserName).setBlockFlag(isChecked));
                        }
                        break;
                }
            } else {
                // Without network the tap is undone at once, flipping the box back to its previous
                // state.
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
