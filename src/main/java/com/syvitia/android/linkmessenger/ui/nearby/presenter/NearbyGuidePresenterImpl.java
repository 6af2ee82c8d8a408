/*
 * Collects the sex and birthday the nearby feature needs, plus a privacy switch, and saves them as
 * two server requests whose outcomes are joined into one result for the view. loadUserInfo records
 * which profile fields the account already has. setSex and formatBirthday fill in the missing
 * ones. save sends an account update only for the missing fields and always sends the sync
 * setting. Both steps share modAccountState and syncState, where 2 means pending, 3 succeeded and
 * 4 failed; the listeners registered in loadData move them out of 2, and the view hears
 * onSaveSuccess or onSaveError only once neither step is pending.
 */
package com.syvitia.android.linkmessenger.ui.nearby.presenter;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.nearby.view.NearbyGuideContract;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.UserInfoBuilder;
import com.syvitia.utils.AppLogger;

public final class NearbyGuidePresenterImpl extends BasePresenter implements NearbyGuideContract {

    /**
     * Cached by loadUserInfo, and save only asks for fields whose flag is false. If loadUserInfo
     * was never called, both flags are false, so save demands both sex and birthday.
     */
    private boolean sexSet;
    private boolean birthdaySet;

    /**
     * -1 marks a value not chosen yet. save refuses to go on while sex or any birthday part is
     * still -1 and the matching field is not already on the account.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    private int mSex = -1;
    private boolean privacyFlag;

    /**
     * Progress of the account update and of the sync setting: 0 at start, 2 while a request awaits
     * its reply, 3 on success, 4 on failure. Callbacks change a state only while it is 2, so stray
     * events before or after a save are ignored.
     */
    int modAccountState = 0;
    int syncState = 0;

    NearbyGuideContract.NearbyGuideView view;

    public NearbyGuidePresenterImpl(NearbyGuideContract.NearbyGuideView nearbyGuideView) {
        this.view = nearbyGuideView;
        autoResume = false;
    }

    /**
     * A birthday counts as set only when day, month and year are all nonzero; a 0 in any part
     * means the guide must still ask for it.
     */
    public static boolean isBirthdaySet(AccountInfo accountInfo) {
        return accountInfo.getBirthDay() != 0 && accountInfo.getBirthMonth() != 0
                && accountInfo.getBirthYear() != 0;
    }

    /**
     * Sex 0 means unset; any other value counts as set.
     */
    public static boolean isSexSet(AccountInfo accountInfo) {
        return accountInfo.getSex() != 0;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getAccountModule(), new ServerNotifyAdapter() {

            @Override
            public void onReconnect() {
                AppLogger.logDebug("NearbyGuidePresenter", "ModAccount");
                // Only a reconnect while the update is pending counts, and it marks the account
                // step as succeeded.
                if (view != null && modAccountState == 2) {
                    modAccountState = 3;
                    AppLogger.logDebug("NearbyGuidePresenter", "ModAccount: OK");
                    // Join check shared by all four callbacks: say nothing while either step is
                    // still 2, otherwise report an error if either is 4, else success. Example:
                    // account 3 with sync still 2 gives no callback, and the later sync reply
                    // makes the report.
                    if (modAccountState != 2 && syncState != 2) {
                        if (modAccountState == 4 || syncState == 4) {
                            view.onSaveError(0);
                        } else {
                            view.onSaveSuccess();
                        }
                    }

                    AccountInfo info = ImCoreProvider.getInstance().getAccountInfo();
                    AppLogger.logDebug("NearbyGuidePresenter", "ModAccount: sex: " + info.getSex()
                            + "  " + info.getBirthYear() + "-" + info.getBirthMonth() + "-"
                            + info.getBirthDay());
                }
            }

            @Override
            public void onNotifyMessage(int status, String reason) {
                // A failure notice while the update is pending marks it 4 and forwards its status
                // as the error code once the sync step has also answered.
                if (view != null && modAccountState == 2) {
                    AppLogger.logDebug("NearbyGuidePresenter", "ModAccount: fail");
                    modAccountState = 4;
                    if (modAccountState != 2 && syncState != 2) {
                        if (modAccountState == 4 || syncState == 4) {
                            view.onSaveError(status);
                        } else {
                            view.onSaveSuccess();
                        }
                    }
                }
            }
        });

        // The sync-setting results reach the SyncSettings module's listeners.
        bindModule(ImCoreProvider.getInstance().getSyncSettings(), new SyncSettingsListener() {
            @Override
            public void onAccountSwitchChanged(long sync, long locationId) {
                // Only replies whose sync value is 128 are taken as the answer to this presenter's
                // setting; this callback marks the pending sync step as succeeded.
                if (view != null && sync == 128L) {
                    if (syncState == 2) {
                        syncState = 3;
                        AppLogger.logDebug("NearbyGuidePresenter", "syncSuccess: suc");
                        if (modAccountState != 2 && syncState != 2) {
                            if (modAccountState == 4 || syncState == 4) {
                                view.onSaveError(0);
                            } else {
                                view.onSaveSuccess();
                            }
                        }
                    }
                }
            }

            @Override
            public void onChatSwitchChanged(int errorCode, String errorMsg, long sync, long locationId) {
                // A 128 reply here marks the pending sync step as failed, and errorCode reaches
                // the view when the account step is not pending.
                if (view != null && sync == 128L) {
                    if (syncState == 2) {
                        syncState = 4;
                        AppLogger.logDebug("NearbyGuidePresenter", "syncFail: fail");
                        if (modAccountState != 2 && syncState != 2) {
                            if (modAccountState == 4 || syncState == 4) {
                                view.onSaveError(errorCode);
                            } else {
                                view.onSaveSuccess();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean loadUserInfo() {
        // Returns false without touching the view when offline or logged out, leaving the cached
        // flags unchanged.
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountInfo();
        if (view != null) {
            sexSet = isSexSet(accountInfo);
            birthdaySet = isBirthdaySet(accountInfo);

            AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
            // The third flag comes straight from the account module's isSwitchBit80Set.
            view.showInfo(sexSet, birthdaySet, accountModule.isSwitchBit80Set());
            return true;
        }

        return false;
    }

    @Override
    public void setSex(int mSex) {
        this.mSex = mSex;
    }

    @Override
    public String formatBirthday(int year, int month, int day) {
        // Keeps the chosen date for save and returns it with two-digit month and day; for example
        // (1990, 3, 7) gives "1990-03-07".
        this.year = year;
        this.month = month;
        this.day = day;
        return String.format("%d-%02d-%02d", this.year, this.month, this.day);
    }

    @Override
    public void setPrivacyFlag(boolean privacyFlag) {
        this.privacyFlag = privacyFlag;
    }

    @Override
    public boolean save() {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        // Stays null when both fields are already set, and then no account update is sent; only
        // the sync setting is saved.
        UserInfoBuilder builder = null;
        if (!sexSet) {
            if (mSex == -1) {
                ToastUtil.showToastRes(R.string.nearby_txt_infocomtips);
                return false;
            }

            builder = new UserInfoBuilder();
            builder.setSex(mSex);
        }

        if (!birthdaySet) {
            // A missing birthday part shows the same incomplete-info toast as a missing sex and
            // aborts before any request is sent.
            if (year == -1 || day == -1 || month == -1) {
                ToastUtil.showToastRes(R.string.nearby_txt_infocomtips);
                return false;
            }

            if (builder == null) {
                builder = new UserInfoBuilder();
            }

            builder.setBirthday(year, month, day);
        }

        if (builder != null) {
            AppLogger.logDebug("NearbyGuidePresenter", "save Account");
            // Marked pending before the request goes out so the account listener accepts its
            // reply.
            modAccountState = 2;

            AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
            accountModule.createHandle(builder);
        }

        // The sync setting is sent on every save that gets this far, whether or not an account
        // update went out.
        SyncSettings.setSyncSetting(8, privacyFlag);
        syncState = 2;
        return true;
    }
}
