package com.appsflyer;

/**
 * Stand-in for AppsFlyer's AttributionIDNotReady (the AppsFlyer service is not rebuilt here):
 * thrown while no conversion data has arrived.
 */
public class AttributionIDNotReady extends Exception {
    public AttributionIDNotReady() {
        super("Install conversion data is not ready");
    }
}
