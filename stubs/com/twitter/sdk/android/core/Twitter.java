// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter: nothing to set up.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
