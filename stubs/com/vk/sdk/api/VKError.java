// Stand-in for the VK SDK's com.vk.sdk.api.VKError.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_HTTP_FAILED = -105;

    public int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
