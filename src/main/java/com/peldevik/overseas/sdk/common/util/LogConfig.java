/*
 * Process-wide singleton whose isLogEnabled always returns true, so logging gated on it stays on.
 */
package com.peldevik.overseas.sdk.common.util;

/**
 * The log switch read by {@link Logger}.
 */
public class LogConfig {

    private static final LogConfig INSTANCE = new LogConfig();

    public static LogConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLogEnabled() {
        return true;
    }
}
