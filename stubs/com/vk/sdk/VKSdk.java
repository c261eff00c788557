// Stand-in for the VK SDK's com.vk.sdk.VKSdk: the login is an Intent started for result (10485) with the asked
// scope as its extra "scope"; the answer comes from its extra "user_id"; the token is kept until logout().
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    /**
     * The token lives only in memory here; the VK SDK saves it and restores it on initialize.
     */
    private static VKAccessToken accessToken;

    public static VKSdk initialize(Context context) {
        // No app id is read here; the VK SDK takes it from the app's resources.
        return new VKSdk();
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN").putExtra("scope", scope),
                VKServiceActivity.VKServiceType.Authorization.getOuterCode());
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VKServiceActivity.VKServiceType.Authorization.getOuterCode()) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && userId != null && !userId.isEmpty()) {
            accessToken = new VKAccessToken(userId);
            callback.onResult(accessToken);
        } else {
            // -101 is the VK SDK's VK_API_ERROR
            callback.onError(new VKError(resultCode == Activity.RESULT_CANCELED ? VKError.VK_CANCELED : -101));
        }
        return true;
    }

    public static void logout() {
        accessToken = null;
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }
}
