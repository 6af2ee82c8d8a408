/*
 * Contract between a contact-profile presenter and its screen. The presenter side answers relation
 * queries and issues remark, star, hide-moments, privacy and friend-request operations. In the
 * implementation shown, these operations return false when offline, and their outcomes arrive
 * later through the nested ProfileView callbacks.
 */
package com.syvitia.android.linkmessenger.ui.profile.friend;

import com.syvitia.android.linkmessenger.ui.base.Presenter;

/**
 * 联系人资料
 */
public interface FriendProfileView extends Presenter {

    // 已拉黑
    boolean isBlacklisted();

    // 是否星标好友
    boolean isStarred();

    // 设置是否隐藏朋友圈
    boolean setHideMoments(boolean hide);

    // 是否知名联系人
    boolean isVerified();

    // 设置备注名
    boolean setRemark(String remark);

    // 获取备注
    String getRemark();

    // 设置星标好友
    boolean setStarred(boolean starred);

    // 是否好友
    boolean isFriend(String userName);

    // 加载联系人资料, 如果没有缓存则等待远程结果
    boolean loadProfile(String userName);

    // 刷新好友状态
    void refreshFriendState(String userName);

    // 设置权限
    boolean setPrivacyLevel(int privacyLevel);

    // 请求添加好友
    boolean requestFriend(int source, String message, boolean addMoments);

    // 接受好友申请
    boolean acceptFriendRequest(int source);

    /**
     * Render and result callbacks the presenter drives. Failures all come through
     * onOperationError, whose op value identifies which operation failed.
     */
    interface ProfileView extends MomentView {
        void setNickName(String nickName);

        void showAvatar(int sex, String smallPicUrl, String largePicUrl);

        void showCoverImage(String smallPicUrl, String largePicUrl);

        void showDisplayName(String name, boolean specialFriend);

        void showProfileInfo(int sex, int age, String location, String signature);

        void showRelation(int relation);

        /**
         * op identifies the failed operation and code carries the error status. For example, op 5
         * is used for friend-request failures and op -1 for profile-load failures.
         */
        void onOperationError(int op, int code);

        void onFriendRequestAccepted();

        void onProfileChanged();

        void onRequestSent();

        void onStarChanged();

        void onReported();

        void onVerifyChanged();

        void showFriendState(boolean verified);
    }
}
