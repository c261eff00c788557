// Stand-in for the VK SDK's com.vk.sdk.VKAccessToken: a token that does not expire.
package com.vk.sdk;

public class VKAccessToken {
    public String userId;

    VKAccessToken(String userId) {
        this.userId = userId;
    }

    public boolean isExpired() {
        return false;
    }
}
