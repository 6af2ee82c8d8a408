/*
 * Edits the logged-in account's profile. Most view fields are filled from the current AccountInfo;
 * each edit is sent through AccountModule.createHandle or an image upload message and marked as
 * pending. loadData adds an account-module listener next to the moment listener. On a matching
 * task id, onServerInfo turns a finished upload into a profile update. onReconnect pushes fresh
 * account values to the view for each pending mark and clears it, while onNotifyMessage and
 * onResult drop pending state. pickAvatar caches the birth date that setBirthday and birthdayText
 * work from.
 */
package com.syvitia.android.linkmessenger.ui.profile.friend.presenter;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.profile.friend.EditProfileView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.UserInfoBuilder;
import com.syvitia.im.core.util2.AgeUtils;
import com.syvitia.utils.FileUtils;

import java.util.Calendar;

public final class ProfileEditPresenter extends BaseProfilePresenter implements EditProfileView {
    EditProfileView.EditView editView;
    /**
     * Pending marks record edits that were sent and are still waiting for onReconnect to refresh
     * the view.
     */
    boolean pendingBirthday = false;
    /**
     * -1 means no pending sex change; the field starts at 0 until a notify or reconnect sets it to
     * -1.
     */
    int pendingSex;

    String pendingAvatarTaskId = null;
    String pendingCoverTaskId = null;

    String pendingAvatarPath = null;
    String pendingCoverPath = null;

    boolean pendingNickName;
    boolean pendingLocation;
    boolean pendingSignature;

    private boolean updatingBirthday = false;
    /**
     * Birth fields stay at -1 until pickAvatar copies them from the account; the month is stored
     * 1-based.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;

    /**
     * Set only when a nick name or avatar refresh reaches the view, and reported by isEditMode.
     */
    boolean profileChanged = false;

    public ProfileEditPresenter(EditProfileView.EditView view) {
        super(view);
        this.editView = view;
        autoResume = false;
    }

    @Override
    protected boolean shouldSkipMoment() {
        return false;
    }

    @Override
    public void loadData() {
        // Binds the moment listener first, then the account listener below.
        super.loadData();

        bindModule(ImCoreProvider.getInstance().getAccountModule(), new ServerNotifyAdapter() {
            @Override
            public void onResult(int status, String desc) {
                // Forgets both upload task ids and deletes the temporary image files, but keeps
                // the path fields, then forwards the status to onSexChanged.
                pendingAvatarTaskId = null;
                pendingCoverTaskId = null;
                FileUtils.deleteFileOrDir(pendingAvatarPath);
                FileUtils.deleteFileOrDir(pendingCoverPath);
                if (editView != null) {
                    editView.onSexChanged(status);
                }
            }

            @Override
            public void onNotifyMessage(int optType, String notifyValue) {
                if (editView != null) {
                    // Forwards optType and then clears every pending mark, so a later reconnect
                    // refreshes nothing.
                    editView.onSexChanged(optType);
                }
                pendingAvatarTaskId = null;
                pendingCoverTaskId = null;
                pendingNickName = false;
                pendingLocation = false;
                pendingBirthday = false;
                pendingSex = -1;
                pendingNickName = false;
                pendingSignature = false;
            }

            @Override
            public void onReconnect() {
                if (editView == null) {
                    return;
                }
                // Each pending mark sends the matching fresh account value to its view callback
                // and clears itself.
                final AccountInfo accountInfo = ImCoreProvider.getInstance().getCurrentAccount();
                if (pendingNickName) {
                    editView.onRegionChanged(accountInfo.getNickName());
                    profileChanged = true;
                    pendingNickName = false;
                }
                if (pendingLocation) {
                    // City and country are joined by ProfileNavigator.joinNonEmpty.
                    editView.onSignatureChanged(ProfileNavigator.joinNonEmpty(accountInfo.getPcCity(), accountInfo.getPcCountry()));
                    pendingLocation = false;
                }
                if (pendingBirthday) {
                    editView.onAvatarChanged(birthdayText());
                    pendingBirthday = false;
                }

                if (pendingSex != -1) {
                    editView.onPrivacyChanged(accountInfo.getSex());
                    pendingSex = -1;
                }
                if (!TextUtils.isEmpty(pendingCoverTaskId)) {
                    editView.onNamesSaved(accountInfo.getPcBigCoverImgUrl(), accountInfo.getPcOrgCoverImgUrl());
                    pendingCoverTaskId = null;
                }
                if (!TextUtils.isEmpty(pendingAvatarTaskId)) {
                    editView.onAddressChanged(accountInfo.getSex(), accountInfo.getPcSmallHeadImgUrl(), accountInfo.getPcBigHeadImgUrl());
                    profileChanged = true;
                    pendingAvatarTaskId = null;
                }
                if (pendingSignature) {
                    editView.onNickNameChanged(accountInfo.getPcSignature());
                    pendingSignature = false;
                }
            }

            @Override
            public void onServerInfo(String taskId, int status, String desc, String data1, String data2, String data3) {
                // The upload's three data strings become the new head image. The temporary file is
                // deleted, but the task id stays set so that onReconnect can refresh the avatar.
                if (pendingAvatarTaskId != null && taskId.equals(pendingAvatarTaskId)) {
                    ImCoreProvider.getInstance().getAccountModule();
                    AccountModule.createHandle(new UserInfoBuilder()
                            .setHeadImg(data1, data2, data3));
                    FileUtils.deleteFileOrDir(pendingAvatarPath);
                    pendingAvatarPath = null;
                } else if (pendingCoverTaskId != null && taskId.equals(pendingCoverTaskId)) {
                    ImCoreProvider.getInstance().getAccountModule();
                    UserInfoBuilder builder = new UserInfoBuilder();
                    // 标记要修改的字段
                    builder.userInfo.iBitFlag |= 4L;
                    builder.userInfo.pcCoverImgMD5 = data3;
                    builder.userInfo.pcOrgCoverImgUrl = data1;
                    builder.userInfo.pcBigCoverImgUrl = data1;
                    AccountModule.createHandle(builder);
                    FileUtils.deleteFileOrDir(pendingCoverPath);
                    pendingCoverPath = null;
                }
            }
        });
    }

    private static boolean isSyncEnabled() {
        return ImCoreProvider.getInstance().getAccountModule().hasStatusBit100();
    }

    static AccountInfo getAccountInfo() {
        return ImCoreProvider.getInstance().getCurrentAccount();
    }

    @Override
    public void pickAvatar() {
        // Caches the birth date before filling the view, because birthdayText and getYear,
        // getMonth and getDay read these fields. It ends with a synced moment load for the own
        // user name.
        AccountInfo info = getAccountInfo();
        birthDay = info.getBirthDay();
        birthMonth = info.getBirthMonth();
        birthYear = info.getBirthYear();
        if (editView != null) {
            final int sex = info.getSex();
            editView.onNamesSaved(info.getPcBigCoverImgUrl(),
                    info.getPcOrgCoverImgUrl());
            editView.onAddressChanged(sex,
                    info.getPcSmallHeadImgUrl(),
                    info.getPcBigHeadImgUrl());
            editView.onPrivacyChanged(sex);
            editView.onAvatarChanged(birthdayText());
            editView.onRegionChanged(info.getNickName());
            editView.onSignatureChanged(ProfileNavigator.joinNonEmpty(info.getPcCity(), info.getPcCountry()));
            editView.onStateChanged(info.getPcLinkId(), isSyncEnabled());

            editView.onNickNameChanged(info.getPcSignature());

            refreshFriendState(getUserName());
        }
    }

    /**
     * Each getter below reads the current account afresh and returns null, or 0 for getSex, when
     * there is none. The field returned is the one in the call, e.g. getCountryText gives the big
     * head image URL.
     */
    @Override
    public String getUserName() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getUserName() : null;
    }

    @Override
    public String getAvatarUrl() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getPcSmallHeadImgUrl() : null;
    }

    @Override
    public String getCountryText() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getPcBigHeadImgUrl() : null;
    }

    @Override
    public String getSignatureText() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getPcBigCoverImgUrl() : null;
    }

    @Override
    public String getNickNameText() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getPcOrgCoverImgUrl() : null;
    }

    @Override
    public String getBirthdayText() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getNickName() : null;
    }

    /**
     * Returns the cached value, which is -1 before pickAvatar has run.
     */
    @Override
    public int getYear() {
        return birthYear;
    }

    @Override
    public int getMonth() {
        return birthMonth;
    }

    @Override
    public int getDay() {
        return birthDay;
    }

    @Override
    public int getSex() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getSex() : 0;
    }

    String birthdayText() {
        // Gives the computed age as text, or null when any cached part is 0.
        return birthYear == 0 || birthMonth == 0 || birthDay == 0 ? null :
                String.valueOf(AgeUtils.calculateAge(birthYear, birthMonth, birthDay));
    }

    @Override
    public void pickBirthday() {
        // Only reloads the moment list with a server sync.
        refreshFriendState(getUserName());
    }

    @Override
    public String getCountry() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getPcCountry() : null;
    }

    @Override
    public String getRegionText() {
        final AccountInfo a = getAccountInfo();
        return a != null ? a.getPcCity() : null;
    }

    @Override
    public boolean setBirthday(int year, int month, int day) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        // Skips the call while another update is marked as running.
        if (updatingBirthday) {
            return false;
        }

        Calendar now = Calendar.getInstance(); // 本地时间
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so January arrives as 0 and is compared and stored as
        // birthMonth 1.
        calendar.set(year, month, day);
        // 不可选未来; month 从0开始
        if (calendar.compareTo(now) <= 0
                && (this.birthYear != year || birthMonth != month + 1 || this.birthDay != day)) {
            updatingBirthday = true;
            pendingBirthday = true;

            birthYear = year;
            birthMonth = month + 1;
            birthDay = day;
        }

        updatingBirthday = false;
        // pendingBirthday stays true until a reconnect or notify clears it. Until then, a later
        // call that changes nothing still resends the cached date and returns true.
        if (pendingBirthday) {
            ImCoreProvider.getInstance().getAccountModule();
            AccountModule.createHandle(new UserInfoBuilder().setBirthday(birthYear, birthMonth, birthDay));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setGenderVisibility(int sex) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        final AccountInfo a = getAccountInfo();
        // Sends only when the value differs from the account's sex; otherwise it returns false
        // without a request.
        if (sex != a.getSex()) {
            pendingSex = sex;

            ImCoreProvider.getInstance().getAccountModule();
            AccountModule.createHandle(new UserInfoBuilder().setSex(sex));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean checkSignature(String newvalue) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        final AccountInfo a = getAccountInfo();
        // Compares with the account nick name; a null value is always sent. Bit 1 selects the nick
        // name field.
        if (newvalue == null || !newvalue.equals(a.getNickName())) {
            pendingNickName = true;

            ImCoreProvider.getInstance().getAccountModule();
            UserInfoBuilder builder = new UserInfoBuilder();
            // 标记要修改的字段
            builder.userInfo.iBitFlag |= 1L;
            builder.userInfo.tNickName = newvalue;
            AccountModule.createHandle(builder);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean checkNickName(String newPath) {
        if (isOnlineAndLoggedIn(true)) {
            // Starts a cover upload from the file path and keeps the task id for onServerInfo;
            // when offline, the file is deleted instead.
            pendingCoverPath = newPath;

            ImCoreProvider.getInstance().getAccountModule();
            pendingCoverTaskId = AccountModule.makeCoverImgMessage(getUserName(), newPath, newPath);
            return true;
        } else {
            FileUtils.deleteFileOrDir(newPath);
            return false;
        }
    }

    @Override
    public boolean checkRemark(String newPath) {
        if (isOnlineAndLoggedIn(true)) {
            // Same flow as the cover upload, but for the head image.
            pendingAvatarPath = newPath;

            ImCoreProvider.getInstance().getAccountModule();
            pendingAvatarTaskId = AccountModule.makeHeadImgMessage(getUserName(), 0, newPath, newPath);
            return true;
        } else {
            FileUtils.deleteFileOrDir(newPath);
            return false;
        }
    }

    @Override
    public boolean saveNames(String country, String region) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        final AccountInfo a = getAccountInfo();
        // Sends when either value is null or differs from the stored one. Bit 0x20 selects the
        // location fields, and the province is cleared to an empty string.
        if (country == null || !country.equals(a.getPcCountry())
                || region == null || !region.equals(a.getPcCity())) {
            pendingLocation = true;

            ImCoreProvider.getInstance().getAccountModule();
            UserInfoBuilder builder = new UserInfoBuilder();
            // 标记要修改的字段
            builder.userInfo.iBitFlag |= 0x20L;
            builder.userInfo.pcCity = region;
            builder.userInfo.pcProvince = "";
            builder.userInfo.pcCountry = country;
            AccountModule.createHandle(builder);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void pickRegion() {
        if (editView != null) {
            final AccountInfo a = getAccountInfo();
            // Refreshes only the link id and sync-state view.
            editView.onStateChanged(a.getPcLinkId(), isSyncEnabled());
        }
    }

    @Override
    public boolean checkAddress(String location) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        final AccountInfo a = getAccountInfo();
        // Compares with the stored signature, and bit 0x80 selects it; a null value is always
        // sent.
        if (location == null || !location.equals(a.getPcSignature())) {
            pendingSignature = true;

            ImCoreProvider.getInstance().getAccountModule();
            UserInfoBuilder builder = new UserInfoBuilder();
            // 标记要修改的字段
            builder.userInfo.iBitFlag |= 0x80L;
            builder.userInfo.pcSignature = location;
            AccountModule.createHandle(builder);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isEditMode() {
        return profileChanged;
    }

}
