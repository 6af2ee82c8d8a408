package com.syvitia.im.core.module.lbs;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.LbsResponse;
import com.syvitia.im.core.storage.lbs.LbsListener;
import com.syvitia.im.core.module.CachedModule;

public class LbsService extends CachedModule<LbsListener> {
    /**
     * Does nothing for a null request. Only the request's type, position, skip count, length and
     * server index are taken from it; the other arguments are always zero.
     */
    public static void findLbs(LbsRequest r) {
        if (r != null) {
            JavaCallC.lbsFind(r.type, r.latitude, r.longitude, 0, 0, 0, r.skipCount, r.length, r.serIndex, 0L, 0L);
        }
    }

    public static void clearLbs() {
        JavaCallC.CleanLBSInfo();
    }

    /**
     * The native answer to findLbs; every listener gets it through onLbsContacts.
     */
    public final void onLbsFind(LbsResponse response) {
        runTask(new LbsService$1(this, response));
    }

    /**
     * The native answer to clearLbs; every listener gets the result code through onLbsDone.
     */
    public final void onCleanLbs(int result) {
        runTask(new LbsService$2(this, result));
    }

    public static final class LbsRequest {
        public int skipCount;
        public int type;
        public float latitude;
        public float longitude;
        public int serIndex;
        public int length;
    }
}
