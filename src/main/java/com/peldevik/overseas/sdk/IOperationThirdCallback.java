/*
 * Callback for third-party account operations, giving the outcome, action, linked channels and
 * related email.
 */
package com.peldevik.overseas.sdk;

import java.util.List;

public interface IOperationThirdCallback {
    void operationCallback(boolean isSuccess, String msg, String action, List<String> channelList, String relateEmail);
}
