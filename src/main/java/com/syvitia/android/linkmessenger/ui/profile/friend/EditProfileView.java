/*
 * Contract between the profile-editing presenter and its screen. The presenter side exposes
 * getters for the current profile fields, picker launchers for region, birthday and avatar, and
 * boolean check and set methods for candidate values. The nested EditView receives a callback
 * after each field changes, and it also receives Moments through MomentView.
 */
package com.syvitia.android.linkmessenger.ui.profile.friend;

import com.syvitia.android.linkmessenger.ui.base.Presenter;

/**
 * 联系人资料
 */
public interface EditProfileView extends Presenter {

    /**
     * Callbacks to the edit screen, one per field. Because this extends MomentView, the same view
     * can also be handed a Moment.
     */
    interface EditView extends MomentView {
        void onSignatureChanged(String signature);

        void onAvatarChanged(String updatedUrl);

        void onNamesSaved(String nickName, String remark);

        void onSexChanged(int visibility);

        void onRegionChanged(String regionText);

        /**
         * Delivers the new state text together with a success flag, so one callback covers both
         * success and failure.
         */
        void onStateChanged(String state, boolean success);

        void onAddressChanged(int country, String province, String city);

        void onNickNameChanged(String nickName);

        void onPrivacyChanged(int visibility);
    }

    // 保存昵称和备注
    boolean saveNames(String nickName, String remark);

    // 获得用户名
    String getUserName();

    // 获取当前昵称
    String getNickNameText();

    // 获取个性签名
    String getSignatureText();

    // 获取头像url
    String getAvatarUrl();

    // 获取当前国家显示名
    String getCountryText();

    // 获取国家编号
    String getCountry();

    // 生日日期
    int getDay();

    // 生日月份
    int getMonth();

    // 生日年份
    int getYear();

    // 性别编号
    int getSex();

    // 当前生日
    String getBirthdayText();

    // 当前地区
    String getRegionText();

    // 地址选择器
    void pickRegion();

    // 日期选择器
    void pickBirthday();

    // 头像选择器
    void pickAvatar();

    // 是否编辑模式
    boolean isEditMode();

    boolean checkNickName(String nickName);

    boolean checkAddress(String address);

    boolean setGenderVisibility(int shown);

    boolean setBirthday(int year, int month, int day);

    boolean checkSignature(String text);

    boolean checkRemark(String text);
}
