/*
 * Filters type-40 notifications exactly when NearbyHelper.forceGuide is set; every other
 * notification passes.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationFilter;

public final class NearbyNotificationFilter implements NotificationFilter {

    @Override
    public final boolean isFiltered(int notificationRes, String content, String msgId, int type) {

        if (notificationRes == 40) {
            return NearbyHelper.forceGuide;
        }

        return false;
    }
}
