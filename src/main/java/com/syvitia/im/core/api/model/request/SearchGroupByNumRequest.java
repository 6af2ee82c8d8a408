/*
 * Request to find a group by its number, sending a location as double longitude and latitude.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class SearchGroupByNumRequest extends JniRequest {
    public int Number;              /* number  群号 */
    public double Longitude;        /* num     经度 */
    public double Latitude;         /* num     纬度 */
}
