/*
 * Callback for binding a third-party account, giving the result and the bound id, name and email.
 */
package com.peldevik.overseas.sdk;

public interface IBindThirdCallback {
    void call(boolean isSuccess, String bindId, String name, String email);
}
