/*
 * One callback carries the overall return code together with the list of per-user results.
 */
package com.syvitia.im.core.listener.contact;

import com.syvitia.android.im.msg.UserResultInfo;

import java.util.ArrayList;

/**
 * Result of a friend verification request, with one result per user.
 */
public interface VerifyListener {

    void onVerifyResult(int retCode, ArrayList<UserResultInfo> results);
}
