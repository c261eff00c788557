// Stand-in for the Facebook SDK's com.facebook.CallbackManager: passes the login result (0xface) to LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Calls LoginManager directly, unlike the Facebook SDK's per-request-code
                    // callback registry.
                    return requestCode == 0xface && LoginManager.getInstance().onActivityResult(this, resultCode, data);
                }
            };
        }
    }
}
