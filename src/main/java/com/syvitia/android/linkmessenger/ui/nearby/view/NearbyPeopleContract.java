/*
 * Declares the nearby-people presenter, which loads paged results by location, and the view
 * callbacks for pages, errors and a missing position.
 */
package com.syvitia.android.linkmessenger.ui.nearby.view;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.android.linkmessenger.ui.base.Presenter;

import java.util.ArrayList;

public interface NearbyPeopleContract extends Presenter {

    /**
     * 添加过滤条件
     */
    void setFilter(int filter);

    /**
     * 开启LBS请求服务
     */
    boolean loadNearby();

    /**
     * 重新加载
     */
    boolean reloadNearby();

    /**
     * 关闭LBS请求服务
     */
    boolean stopNearby();

    interface NearbyPeopleView {

        /** 附近的人加载结果  **/
        void onNearbyLoaded(int startIndex, int count, ArrayList<LbsContact> userList);

        /** 附近的人加载失败  **/
        void onNearbyError(int errorCode);

        /** 位置信息获取失败  **/
        void onLocationFailed();

        /**
         * Called when the search finishes with error code 0.
         */
        void onNearbyEmpty();
    }
}
