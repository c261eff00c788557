// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterConfig (nothing to configure).
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Builder discards every setting, unlike Twitter Kit's, which keeps them.
 */
public class TwitterConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
