package com.syvitia.im.core.callback;

import com.syvitia.im.core.storage.Callback;

/**
 * 登录状态回调，服务器通知回调
 */

public interface ServerNotifyCallback extends Callback {


}
