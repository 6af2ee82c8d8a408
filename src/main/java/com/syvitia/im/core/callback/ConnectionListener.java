package com.syvitia.im.core.callback;

import com.syvitia.im.core.storage.Callback;

/**
 * 建立连接回调
 */
public interface ConnectionListener extends Callback
{

    /**
     * 连接超时
     */
    void onTimeout();

    /**
     * 连接结果
     *
     * @param connectStatus 连接状态
     */
    void onConnectStatus(int connectStatus);





}
