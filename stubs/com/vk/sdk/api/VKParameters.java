package com.vk.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the VK SDK's VKParameters (the VK service is not rebuilt here): a request's
 * parameters by name.
 */
public class VKParameters extends HashMap<String, Object> {

    public VKParameters() {
    }

    public VKParameters(Map<String, Object> from) {
        super(from);
    }

    /** Name, value, name, value, ... */
    public static VKParameters from(Object... args) {
        VKParameters result = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            result.put(String.valueOf(args[i]), args[i + 1]);
        }
        return result;
    }
}
