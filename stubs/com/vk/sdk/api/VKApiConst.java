package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKApiConst (the VK service is not rebuilt here): parameter names.
 */
public class VKApiConst {
    public static final String OWNER_ID = "owner_id";
    public static final String FILTER = "filter";
    public static final String COUNT = "count";
}
