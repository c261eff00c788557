// Stand-in for the Facebook SDK's com.facebook.FacebookCallback.
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
