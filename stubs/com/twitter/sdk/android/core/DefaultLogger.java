// Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger (the stand-in logs nothing).
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    public DefaultLogger(int logLevel) {
    }
}
