/*
 * Request naming the user whose profile is wanted.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class GetProfileRequest extends JniRequest {
    public String UserName;
}
