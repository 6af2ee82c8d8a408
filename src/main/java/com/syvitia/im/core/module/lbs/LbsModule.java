/*
 * Starts nearby-people searches in the native layer and queues their results and counts to the
 * LbsCallback listeners. Searches go out through static calls, while results come back through the
 * instance methods.
 */
package com.syvitia.im.core.module.lbs;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.LbsResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.lbs.LbsCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.task.TaskCallback;

/**
 * 附近的人
 */
public class LbsModule extends EntityModule<LbsCallback> {

    /**
     * Search parameters, copied field by field into the native call.
     */
    public static final class LbsRequest {
        public int type;

        public float latitude;

        public float longitude;

        public int radius;

        public int length;

        public int pageSize;
    }

    /**
     * A null request is ignored. The other arguments are passed as fixed zeros, three ints and two
     * longs.
     */
    public static void createCallback(LbsRequest request) {
        if (request != null) {
            JavaCallC.lbsFind(request.type, request.latitude, request.longitude, 0, 0, 0, request.radius, request.length, request.pageSize, 0l, 0l);
        }
    }

    public static void clearLbsInfo() {
        JavaCallC.CleanLBSInfo();
    }

    /**
     * The response's fields are read when the task runs, not when it is queued.
     */
    public final void notifyLbsResult(final LbsResponse response) {
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget target) throws Exception {
                ((LbsCallback) target).onLbsFindResult(response.nRetCode, response.iSkipCount, response.iSerIndex,
                        response.lbsContactList);
            }
        });
    }

    /**
     * Queues the count for delivery to each listener through submitTask.
     */
    public final void notifyCount(final int count) {
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget target) throws Exception {
                ((LbsCallback) target).onLbsCount(count);
            }
        });
    }
}
