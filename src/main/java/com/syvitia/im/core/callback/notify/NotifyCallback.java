/*
 * Redeclares onServerNotify without a body, so implementations must handle server notices, while
 * all other account events keep their no-op defaults.
 */
package com.syvitia.im.core.callback.notify;

import com.syvitia.im.core.callback.account.AccountCallback;
import com.syvitia.im.core.module.account.model.ServerNotify;

/**
 * Server notices for the log-in screens, kept by the account manager.
 */
public interface NotifyCallback extends AccountCallback {

    @Override
    void onServerNotify(ServerNotify serverNotify);
}
