/*
 * Callback contract for ApiClient.send. ApiClientSendTask calls onResponse once per reply, after
 * turning a transport failure into -65535 and otherwise taking the body's Ret.
 */
package com.syvitia.im.core.api;

import com.syvitia.im.core.api.model.base.JniResponse;

/**
 * Receives the answer to a request sent through ApiClient: the final code, the error text, the
 * response command id and the response, parsed into the class that the command names (null when
 * it could not be parsed).
 */
public interface ApiCallback {

    void onResponse(int code, String errMsg, int cmdId, JniResponse response);

}
