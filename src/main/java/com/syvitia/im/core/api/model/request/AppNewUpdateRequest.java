/*
 * Request giving a channel and a language type as numbers, along with the base request.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class AppNewUpdateRequest extends JniRequest {
    public long Channel;
    public long LanguageType;
}
