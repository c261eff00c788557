/*
 * Runs the game-login request during SDK start-up and turns its outcome into an InitResult for the
 * caller.
 */
package com.peldevik.overseas.sdk;

import android.content.Context;

import com.peldevik.overseas.sdk.common.info.ContactInfo;
import com.peldevik.overseas.sdk.common.info.LoginResultInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;

public class SdkInitHelper {

    /**
     * Returns null for a null context without making any request. Otherwise there are three
     * outcomes: code 0 means success, any other code means INTT_FAILED with the server's message,
     * and a null result means INTT_FAILED with the network-or-server-error text.
     */
    public static InitResult initSdk(Context context) {
        LoginResultInfo gameLoginResult;
        if (context == null) {
            return null;
        }
        gameLoginResult = LoginApiClient.getInstance(context).gameLogin();
        if (gameLoginResult != null) {
            if (gameLoginResult.code == 0) {
                // The ContactInfo takes the third, first and second SdkPrefs values, in that
                // order, and is saved only on success.
                DeviceStore.saveContactInfo(context, new ContactInfo(SdkPrefs.getThirdValue(context),
                        SdkPrefs.getFirstValue(context), SdkPrefs.getSecondValue(context)));
                return new InitResult(InitResult.INIT_SUCCEEDED, InitResult.INIT_SUCCEEDED_DESC);
            } else {
                return new InitResult(InitResult.INTT_FAILED, gameLoginResult.message);
            }
        } else {
            return new InitResult(InitResult.INTT_FAILED, InitResult.INIT_NETWORK_OR_SERVER_ERROR);
        }
    }
}
