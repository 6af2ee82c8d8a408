package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKApi (the VK service is not rebuilt here): builds requests of the VK
 * API's methods.
 */
public class VKApi {

    public static Section users() {
        return new Section("users");
    }

    public static Section friends() {
        return new Section("friends");
    }

    /** The methods of one part of the API. */
    public static class Section {
        private final String name;

        Section(String name) {
            this.name = name;
        }

        public VKRequest get(VKParameters params) {
            return new VKRequest(name + ".get", params);
        }
    }
}
