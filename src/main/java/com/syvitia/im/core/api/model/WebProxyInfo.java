/*
 * Holds IPCount beside the IPList array of address strings.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class WebProxyInfo {
    public int IPCount;
    public String[] IPList;
}
