/*
 * Declares the contract between a video call status component and the screen it updates. The
 * nested Callback receives status events, some carrying lists of ChatVideoStatusBean. The outer
 * methods build, filter, page, merge and store those lists, and drive the status panel and its
 * timer. Because the interface extends Presenter, any implementation must also meet the Presenter
 * contract.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.status;

import android.os.Handler;

import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.video.permission.VoipCallPresenter;
import com.syvitia.im.core.api.model.VoipStatusItem;

import java.util.List;

public interface ChatVideoStatusView extends Presenter {

    /**
     * Every Callback method returns void except getStatusBeans, so events flow one way, from the
     * implementation to the callback.
     */
    public interface Callback {
        void onStatusAdded(List<ChatVideoStatusBean> list);

        void onStatusCleared();

        void onStatusCodeChanged(int i);

        void onStatusCountChanged(int i);

        void onStatusDone();

        void onStatusFlagsChanged(boolean z, boolean z2);

        void onStatusHidden();

        void onStatusIndexChanged(int i);

        void onStatusPageLoaded(int i, List<ChatVideoStatusBean> list, int i2);

        /**
         * The record is delivered as the bean list together with two strings, a long and two ints.
         */
        void onStatusRecordSaved(List<ChatVideoStatusBean> list, String str, String str2, long j, int i, int i2);

        void onStatusRefreshed();

        void onStatusRefreshing();

        void onStatusReset();

        void onStatusShown();

        void onStatusStarted();

        void onStatusStopped();

        void onStatusSubtitleChanged(String str);

        void onStatusTitleChanged(String str);

        void onStatusToggled(boolean z);

        void onStatusUpdated(List<ChatVideoStatusBean> list);

        void onStatusUserLoaded(List<ChatVideoStatusBean> list, long j, int i);

        void onStatusUserRemoved(long j);

        /**
         * The only way for the implementation to read back the list the callback currently holds.
         */
        List<ChatVideoStatusBean> getStatusBeans();
    }

    void applyStatusBeans(List<ChatVideoStatusBean> list);

    /**
     * The caller supplies the Handler, so any work posted through it runs on that Handler's Looper
     * thread.
     */
    void onOwnerResume(Handler handler);

    void clearStatusFor(long roomId, String str);

    /**
     * Completion is reported through the countdown listener passed in by the caller, not through
     * Callback.
     */
    void endCallWithCallback(String str, int i, boolean z, VoipCallPresenter.CountdownListener countdownListener);

    List<ChatVideoStatusBean> filterStatusBeans(List<ChatVideoStatusBean> list);

    List<ChatVideoStatusBean> findStatusBeans(String roomId, long j);

    /**
     * Converts the IM core's raw VoipStatusItem array into UI beans, scoped by a long and a
     * String.
     */
    List<ChatVideoStatusBean> buildStatusBeans(VoipStatusItem[] voipStatusItemArr, long j, String str);

    int getStatusCount();

    String getStatusText(VoipStatusItem[] voipStatusItemArr);

    boolean hasStatusBeans(List<ChatVideoStatusBean> list);

    void hideStatusPanel();

    boolean isStatusActive();

    List<ChatVideoStatusBean> mergeStatusBeans(List<ChatVideoStatusBean> list, List<ChatVideoStatusBean> list2);

    /**
     * Returns a slice of the given list, selected by the two int arguments.
     */
    List<ChatVideoStatusBean> pageStatusBeans(List<ChatVideoStatusBean> list, int i, int i2);

    /**
     * Works the same way as onOwnerResume: posting goes through the caller's Handler, not a thread
     * chosen by the implementation.
     */
    void postStatusList(Handler handler, List<ChatVideoStatusBean> list);

    void refreshStatusFor(long roomId, String str);

    void removeStatusFor(long roomId, String str);

    void requestStatusCount(String str, int i, boolean z);

    void saveStatusRecord(List<ChatVideoStatusBean> list, String str, long j, String str2, int i, String str3, int i2);

    void setStatusFlags(int i, boolean z, boolean z2);

    void setStatusMode(int mode);

    void showStatusPanel();

    void startStatusTimer();

    void stopStatusTimer();

    /**
     * Most updateStatus methods take roomId as a long, while findStatusBeans takes it as a String.
     */
    void updateStatusCode(long roomId, String str, int i, int i2);

    void updateStatusDetail(long roomId, String str, String str2, int i);

    void saveCallMessage(long roomId, String str, int i, String str2, boolean z);

    void updateStatusList(long roomId, int i, List<ChatVideoStatusBean> list);

    void updateStatusMessage(long roomId, String str, int i, String str2);

    void updateStatusName(long roomId, String str, String str2, int i);

    void updateStatusText(long roomId, int i, String str);

    void updateStatusUser(long roomId, String str, int i);
}
