/*
 * Answers the account hub's questions by reading the core managers at call time, with nothing
 * cached here. loadData registers an update callback through registerCallback, so it follows the
 * presenter's lifecycle, and each finished update check tells the listener to refresh the My Score
 * row.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.system.AppUpdateCallback;
import com.syvitia.im.core.dao.model.AccountInfo;

/**
 * Presenter of the account hub (SettingFragment): the current account, the red points of its rows,
 * the update state and the My Score switch that the server sends with the update check.
 */
public final class SettingFragmentPresenter extends BaseSettingPresenter {

    /** Switch id of the My Score entry in the server's switch list; the row's red point uses it too. */
    static final long MY_SCORE_SWITCH = 15001101L;

    final SettingFragmentListener listener;

    public interface SettingFragmentListener {
        void onMyScoreStateChanged();
    }

    public SettingFragmentPresenter(SettingFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void loadData() {
        // The switch list arrives with the update check, so the row is re-evaluated after each one.
        registerCallback(CoreManager2.getInstance().getUpdateManager(), new AppUpdateCallback() {
            @Override
            public void onCheckFinished() {
                // Without a listener the notification is skipped.
                if (listener != null) {
                    listener.onMyScoreStateChanged();
                }
            }
        });
    }

    public static AccountInfo getAccountInfo() {
        return CoreManager2.getInstance().getAccountInfo();
    }

    public static boolean isMyScoreEnabled() {
        // The switch is read on every call, so after onCheckFinished the listener sees the current
        // value.
        return CoreManager2.getInstance().getConfigModule().isEnabled(MY_SCORE_SWITCH);
    }

    public final boolean hasNewVersion() {
        return CoreManager2.getInstance().getUpdateManager().hasNewVersion();
    }

    /** Whether the red point, or one under it, is shown. */
    public static boolean hasRedPoint(long redPointId) {
        // Both red-point queries go through the same hasRedDot lookup, so the id alone decides
        // which point is checked.
        return CoreManager2.getInstance().getRedPointManager().hasRedDot(redPointId);
    }

    /** Whether any red point of the group is shown. */
    public static boolean hasGroupRedPoint(long groupId) {
        return CoreManager2.getInstance().getRedPointManager().hasRedDot(groupId);
    }
}
