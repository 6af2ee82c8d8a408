/*
 * Receives a result code, message, response command id and the typed parsed response.
 */
package com.syvitia.im.core.api;

import com.syvitia.im.core.api.model.base.JniResponse;

public interface DetailedResultCallback<T extends JniResponse> {

    void onDetailedResult(int code, String errMsg, int cmdId, T result);

}
