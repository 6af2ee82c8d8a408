/*
 * Request sending a location as float longitude and latitude, with an operation code.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class FaceToFaceFriendRequest extends JniRequest {
    public float Longitude;
    public float Latitude;
    public int OpCode;
}
