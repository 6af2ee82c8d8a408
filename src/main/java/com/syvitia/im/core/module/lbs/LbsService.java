/*
 * Forwards location-based searches and clears to native code through JavaCallC, and relays the
 * native answers to listeners. Outgoing requests are static calls that return at once, and results
 * arrive later through onLbsFind and onCleanLbs. Those two methods wrap each result in a task and
 * hand it to the inherited runTask. Each task's processEntity casts the callback it receives to
 * LbsListener and passes the stored values on unchanged.
 */
package com.syvitia.im.core.module.lbs;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.LbsResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.lbs.LbsListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.task.EntityBatchTask;

public class LbsService extends CachedModule<LbsListener> {
    /**
     * A null request sends nothing; otherwise the request fields go out with fixed zero arguments
     * between longitude and skipCount and two trailing 0L values.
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
        runTask(new LbsContactsTask(this, response));
    }

    /**
     * The native answer to clearLbs; every listener gets the result code through onLbsDone.
     */
    public final void onCleanLbs(int result) {
        runTask(new LbsDoneTask(this, result));
    }

    /**
     * Plain holder the caller fills before findLbs; no field is checked or range-limited here.
     */
    public static final class LbsRequest {
        public int skipCount;
        public int type;
        public float latitude;
        public float longitude;
        public int serIndex;
        public int length;
    }

    public static final class LbsContactsTask extends EntityBatchTask {
        final LbsService service;
        final LbsResponse response;

        public LbsContactsTask(LbsService lbsService, LbsResponse lbsResponse) {
            super();
            service = lbsService;
            response = lbsResponse;
        }

        /**
         * A callback that is not an LbsListener makes the cast throw ClassCastException.
         */
        @Override
        public final void processEntity(Callback callback) throws Exception {
            ((LbsListener) callback).onLbsContacts(response.nRetCode, response.iSkipCount, response.iSerIndex, response.lbsContactList);
        }
    }

    public static final class LbsDoneTask extends EntityBatchTask {
        final LbsService service;
        final int result;

        public LbsDoneTask(LbsService lbsService, int resultCode) {
            super();
            service = lbsService;
            result = resultCode;
        }

        @Override
        public final void processEntity(Callback callback) throws Exception {
            ((LbsListener) callback).onLbsDone(result);
        }
    }
}
