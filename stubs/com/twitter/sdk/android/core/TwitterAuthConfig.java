// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (the stand-in login needs no key).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /**
     * The key and secret are ignored, null included; Twitter Kit throws IllegalArgumentException
     * on a null one.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
