/*
 * Declares the nearby-profile guide presenter and the view callbacks for its save results.
 */
package com.syvitia.android.linkmessenger.ui.nearby.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;

public interface NearbyGuideContract extends Presenter {

    /**
     * 加载用户信息
     */
    boolean loadUserInfo();

    /**
     * 设置性别
     */
    void setSex(int sex);

    /**
     * Keeps the date for saving and returns it formatted.
     */
    String formatBirthday(int year, int month, int day);

    void setPrivacyFlag(boolean privacyFlag);

    /**
     * False means the save was refused; later results come through the view.
     */
    boolean save();

    interface NearbyGuideView {

        void showInfo(boolean sexSet, boolean isBirthdaySet, boolean pcModeSet);

        /** 资料保存失败  **/
        void onSaveError(int errorCode);

        /** 保存成功  **/
        void onSaveSuccess();
    }
}
