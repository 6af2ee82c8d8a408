package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's VKResponse (the VK service is not rebuilt here).
 */
public class VKResponse {
    public JSONObject json;
}
