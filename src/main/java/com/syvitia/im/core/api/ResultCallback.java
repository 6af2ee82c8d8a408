/*
 * Receives a result code and the parsed response of type T.
 */
package com.syvitia.im.core.api;

import com.syvitia.im.core.api.model.base.JniResponse;

public interface ResultCallback<T extends JniResponse> {

    void onResult(int code, T result);

}
