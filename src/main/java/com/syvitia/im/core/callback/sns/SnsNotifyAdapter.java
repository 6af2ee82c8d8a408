package com.syvitia.im.core.callback.sns;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Moment notices for a profile. Both methods do nothing; subclasses override what they need.
 */
public class SnsNotifyAdapter implements CallbackTarget {

    public void onSnsOperation(int functionFlag, String snsObjectId, String snsKey, int count) {
    }

    public void onMomentsUpdated(String xmlMsg, String talker, int count) {
    }
}
