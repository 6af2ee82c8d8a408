/*
 * Declares the contract between a Presenter for call status records and the screen that shows
 * them. The outer interface takes requests to load, page, filter, merge, save and clear
 * ChatVideoStatusBean lists, keyed by a session id plus a target user name. The nested
 * ViewCallback carries page updates, input errors, loading state and call lifecycle events back
 * the other way. Only signatures are declared here, so any call order is up to the
 * implementations.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.call;

import android.os.Handler;

import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.chat.video.call2.CallPresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.api.model.VoipStatusItem;

import java.util.List;

public interface VideoStatusCallback extends Presenter {

    List<ChatVideoStatusBean> loadStatusList(String targetUsername, long sessionId);

    /**
     * Takes the raw core-library VoipStatusItem array and returns a single String, not beans.
     */
    String formatStatus(VoipStatusItem[] statusItems);

    /**
     * pageIndex and limit select one page out of an already built bean list; the result is a new
     * list reference, not an in-place change.
     */
    List<ChatVideoStatusBean> pageStatuses(List<ChatVideoStatusBean> statusBeans, int pageIndex, int limit);

    /**
     * The step that turns VoipStatusItem arrays into ChatVideoStatusBean lists, scoped by session
     * id and target user.
     */
    List<ChatVideoStatusBean> filterStatuses(VoipStatusItem[] statusItems, long sessionId, String targetUsername);

    void onStatusUpdate(long sessionId, int status, String message);

    void onStatusListUpdate(long sessionId, int status, List<ChatVideoStatusBean> statusBeans);

    /**
     * The member status callbacks differ only in payload: a bare int, an int with a code, an int
     * with text, a String with commType and an exit flag, or a String with commType.
     */
    void onMemberStatus(long sessionId, String targetUsername, int status);

    void onMemberStatusCode(long sessionId, String targetUsername, int status, int statusCode);

    void onMemberStatusText(long sessionId, String targetUsername, int status, String statusCode);

    void onMemberStatusFull(long sessionId, String targetUsername, int commType, String status, boolean needExit);

    void onMemberStatusExtra(long sessionId, String targetUsername, String status, int commType);

    /**
     * Both this and attachHandler take an android.os.Handler, so implementations may post work
     * back to the thread that owns it.
     */
    void bindStatuses(Handler handler, List<ChatVideoStatusBean> video);

    /**
     * The session id arrives here as a String, unlike the long ids in the callbacks, and
     * completion is reported through CallPresenter.CallEndListener.
     */
    void fetchStatus(String strSessionId, int bStart, boolean isMulti, CallPresenter.CallEndListener listener);

    /**
     * Carries the call id twice, as int callId and as String strCallId, alongside the String
     * session id and a long group index.
     */
    void saveStatuses(List<ChatVideoStatusBean> statusBeans, String strSessionId, long groupIndex, String targetUserName, int callId, String strCallId, int bVideo);

    /**
     * Both lists go in and the merged list comes back as the return value.
     */
    List<ChatVideoStatusBean> mergeStatuses(List<ChatVideoStatusBean> existing, List<ChatVideoStatusBean> incoming);

    void updateStatusRecord(long sessionId, String targetUsername, String status, int commType);

    void attachHandler(Handler handler);

    void setStatusFlags(int mask, boolean clearAll, boolean reset);

    void deleteStatus(long sessionId, String targetUsername);

    void setStatusState(String strSessionId, int bStart, boolean isMulti);

    void setPageIndex(int pageIndex);

    void clearStatus(long sessionId, String targetUserName);

    /**
     * Keyed by memberId where the sibling clear and delete methods use a session id.
     */
    void cancelStatus(long memberId, String targetUserName);

    void refreshStatuses();

    int getStatusCount();

    void showLoading();

    void hideLoading();

    void notifyDataChanged();

    boolean isStatusEnabled();

    void onStatusesLoaded(List<ChatVideoStatusBean> statusBeans);

    boolean hasStatuses(List<ChatVideoStatusBean> statusBeans);

    String joinStatuses(List<ChatVideoStatusBean> statusBeans);

    List<ChatVideoStatusBean> sortStatuses(List<ChatVideoStatusBean> statusBeans);

    /**
     * 界面回调接口
     */
    public interface ViewCallback {
        /**
         * Page results come back tagged with a uid and a media type.
         */
        void onPageStatusChanged(int uid, List<ChatVideoStatusBean> statusBeans, int mediaType);

        void onStatusChangedAt(List<ChatVideoStatusBean> pageItems, long sessionId, int pageIndex);

        void onStatusDetailChanged(List<ChatVideoStatusBean> pageItems, String strCallId, String statusExtend, long sessionId, int groupId, int bVideo);

        void setTipVisible(boolean visible);

        void showNameError(String errText);

        void showTitleError(String nameText);

        void showAwayTips(String timeText);

        void showCountError(int count);

        void showIndexError(int remoteUid);

        void showTypeError(int type);

        void setStatusEnabled(boolean enabled, boolean clearData);

        void onStatusStart();

        void onStatusStop();

        /**
         * The only ViewCallback method that returns data, so the presenter can pull statuses the
         * view holds.
         */
        List<ChatVideoStatusBean> getPendingStatuses();

        void closeCall();

        void onLoadStart();

        void onLoadEnd();

        void onCallClosed();

        void onCallOver();

        void onHoldConnect(List<ChatVideoStatusBean> pageItems);

        void showDetailStatus(List<ChatVideoStatusBean> pageItems);

        void onAnswerAccepted(long sessionId);
    }
}
