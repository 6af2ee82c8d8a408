/*
 * Delivers a loaded moment list, whether it belongs to the current user, and the what value passed
 * with it.
 */
package com.syvitia.im.core.callback.sns;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.Moment;

import java.util.List;

/**
 * Moments loaded for a list.
 */
public interface SnsCallback extends CallbackTarget {

    void onMomentsLoaded(boolean isMine, int what, List<Moment> moments);
}
