package com.syvitia.im.core.callback;

import com.syvitia.im.core.storage.Callback;

/**
 * 登录状态回调
 */

public interface LoginListener extends Callback{
    /**
     * 登录返回的结果
     *
     * @param status 返回的结果状态
     * @param msg 返回的结果信息
     */
    void onLoginResult(int status,String msg);

    /**
     * 被踢下线
     */
    void onKickOut();


}
