/*
 * A single no-argument callback whose call carries no data to its receiver.
 */
package com.peldevik.overseas.sdk;

public interface ICmgeGameQuitCallBack {
    void callback();
}
