/*
 * Merges a timeline page from the server into the local table and loads the page to show. compute
 * works out the time range the page covers, drops the user's own locally deleted moments from the
 * page, deletes the stored moments in that range and saves the page. It then loads 20 moments.
 * onResult reports them or the failure and always clears the module's isTimelineLoading flag.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.android.im.msg.SNSTimeLine;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TimeLineCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;
    private List<Moment> timelineMoments;

    /**
     * Computed before compute rewrites the code, so only an original 0 reports the list; 207 saves
     * and loads like 0, but listeners get onTimeLineFailed.
     */
    private boolean success = false;
    private SNSTimeLine timeLine;
    /**
     * The value saveSnsObjects returns, passed to listeners as the next max id; it stays empty for
     * other codes.
     */
    private String nextMaxId = "";

    public TimeLineCallable(MomentModule paramMomentModule, CachedModule mod, SNSTimeLine a) {
        super(mod, a);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object param, Collection list) {
        if ((Boolean) param) {
            if (list != null) {
                for (Callback c : (Collection<Callback>) list) {
                    MomentListener m = (MomentListener) c;
                    if (success) {
                        m.onMomentList(timeLine.ptObjectList.size(), nextMaxId, timelineMoments);
                    } else {
                        m.onTimeLineFailed(timeLine.nRetCode, timeLine.getErrMsg());
                    }
                }
            }
        }
        momentModule.isTimelineLoading = false;
    }

    @Override
    protected final Object compute(Object result) {
        timeLine = (SNSTimeLine) result;
        success = (timeLine.nRetCode == 0);
        if (timeLine.nRetCode == 0 || 207 == timeLine.nRetCode) {
            //请求时用时间轴的最后一朋友圈的时间戳到本地查询、如果本地查询不到则用请求时传的MaxId的时间截来拉取本地缓存
            long iCreateTime = 0;
            // The lower bound is the create time of the page's last object. For 207 or an empty
            // page it stays 0, so the range reaches back to the start.
            if (207 != timeLine.nRetCode && !timeLine.ptObjectList.isEmpty()) {
                iCreateTime = timeLine.ptObjectList.get(timeLine.ptObjectList.size() - 1).iCreateTime;
            }
            // The upper bound has no limit without a max id. With one it is the stored marker's
            // timestamp, or the request time when that timestamp is 0; e.g. a marker at 1700 and a
            // last object at 1500 give the range 1500 to 1700.
            long iMax = 9223372036854775806L;
            if (!TextUtils.isEmpty(timeLine.strReqMaxId) && !timeLine.strReqMaxId.equals("0")) {
                Moment marker = SnsDbManager.getMomentByMomentId(timeLine.strReqMaxId);
                if (marker != null) {
                    iMax = marker.getTimestamp();
                }
                if (0 == iMax) {
                    iMax = timeLine.iNewRequestTime;
                }
            }

            ArrayList<SNSObject> list = timeLine.ptObjectList;
            // Own moments deleted locally are removed from the page so saving it does not bring
            // them back.
            ArrayList<SNSObject> deleteList = momentModule.checkExistDeleteMoment(list);

            if(deleteList != null && deleteList.size() > 0){
                list.removeAll(deleteList);
            }

            // Stored moments in the range are deleted before saving, so moments gone from the
            // server also go locally.
            SnsDbManager.deleteMomentsAndRelated(SnsDbManager.getMomentsSince(iCreateTime, iMax, null));
            nextMaxId = SnsDbManager.saveSnsObjects(list, 5);

            // A paged request loads 20 from the max id. The first page, or any page while
            // isTimelineLoading is set, loads the newest 20.
            if (!TextUtils.isEmpty(timeLine.strReqMaxId) && !timeLine.strReqMaxId.equals("0") && !momentModule.isTimelineLoading) {
                timelineMoments = SnsDbManager.loadTimeline(timeLine.strReqMaxId, 20);
            } else {
                timelineMoments = SnsDbManager.loadTimeline(null, 20);
            }
            timeLine.nRetCode = 0;
        }
        return true;
    }

}
