/*
 * Both methods are abstract, so every implementation must handle search results and the nearby
 * count.
 */
package com.syvitia.im.core.callback.lbs;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.im.core.callback.CallbackTarget;

import java.util.ArrayList;

/**
 * Results of a people-nearby search.
 */
public interface LbsCallback extends CallbackTarget {

    void onLbsFindResult(int retCode, int skipCount, int serIndex, ArrayList<LbsContact> contacts);

    void onLbsCount(int count);
}
