/*
 * Adds three abstract methods to the default-only AccountCallback, so every implementation must
 * handle auth results, status changes and push-setting results.
 */
package com.syvitia.im.core.callback.auth;

import com.syvitia.im.core.callback.account.AccountCallback;

/**
 * Authentication, connection status and push registration results, kept by the account manager.
 */
public interface GcmCallback extends AccountCallback {

    void onAuthResult(int errCode, String errMsg);

    void onStatusChanged(int status);

    void onGcmSettingResult(int errCode, String errMsg, int type, String gcmRegId);
}
