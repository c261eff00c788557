package com.peldevik.overseas.sdk.common.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.login.config.VkAppIdConfig;
import com.peldevik.overseas.sdk.login.model2.ChannelCredentialsResp;
import com.peldevik.overseas.sdk.login.model2.FacebookAppIdConfig;
import com.peldevik.overseas.sdk.login.model2.GamInitParameter;
import com.peldevik.overseas.sdk.login.model2.GoogleSignInConfig;
import com.peldevik.overseas.sdk.login.model2.LineChannelConfig;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;

import org.json.JSONObject;

/**
 * Reads the "GameLoginResp" object of a login reply, sets global flags, and saves account fields
 * into the SdkPrefs file. buildJson returns null.
 */
public class LoginResponse implements JsonPayload {
    private final String SHORT_NAME = "GameLoginResp";


    private final String aKey = "a";// accountId
    private final String bKey = "b";// accountName
    private final String cKey = "c";// accountToken
    private final String dKey = "d";// channelId
    private final String mKey = "m";// email
    private final String nKey = "n";// nickname
    private final String oKey = "o";// url
    private final String azKey = "az";
    private final String vKey = "v";
    private final String uKey = "u";// service Url
    private static final String authInfoKey = "aq";
    private static final String extraInfoKey = "ar";
    public int versionFlag;

    private final String eKey = "e";// channelName
    private final String fKey = "f";// channelToken
    private final String gKey = "g";// channelExtra
    private final String hKey = "h";// loginCode


    public String accountId = "";
    public String accountName = "";
    public String accountToken = "";
    public String channelId = "";
    public String channelName = "";
    public String channelToken = "";
    public String channelExtra = "";
    public int loginCode = Integer.MIN_VALUE;
    public String email = "";
    public String nickname = "";
    public String avatarUrl = "";
    public int loginType;
    public String serviceUrl = "";

    public FacebookAppIdConfig userInfo;
    public GoogleSignInConfig sessionInfo;
    public ChannelCredentialsResp extraInfo;
    public VkAppIdConfig identityInfo;
    public GamInitParameter authInfo;
    public LineChannelConfig payInfo;

    public static LoginResponse create() {
        return new LoginResponse();
    }

    /**
     * Nested configs are created up front so parseJson can call them without null checks.
     */
    public LoginResponse() {
        userInfo = new FacebookAppIdConfig();
        sessionInfo = new GoogleSignInConfig();
        extraInfo = new ChannelCredentialsResp();
        identityInfo = new VkAppIdConfig();
        authInfo = new GamInitParameter();
        payInfo = new LineChannelConfig();
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject parent) {
        if (parent == null) {
            return;
        }
        // If the key is absent nothing changes. A value that is not a JSONObject makes the cast
        // throw ClassCastException.
        JSONObject json = (JSONObject) parent.opt(getShortName());
        if (json != null) {
            accountId = json.optString(aKey, "");
            accountName = json.optString(bKey, "");
            accountToken = json.optString(cKey, "");
            channelId = json.optString(dKey, "");
            email = json.optString(mKey, "");
            nickname = json.optString(nKey, "");
            avatarUrl = json.optString(oKey, "");
            channelName = json.optString(eKey, "");
            channelToken = json.optString(fKey, "");
            channelExtra = json.optString(gKey, "");
            // Stays Integer.MIN_VALUE when absent, the same default SdkPrefs.getInt uses.
            loginCode = json.optInt(hKey, Integer.MIN_VALUE);
            versionFlag = json.optInt(vKey, 0);
            // Any nonzero "v" maps to flagStorage 2, otherwise 0. The pref saved under "v" is this
            // derived flag, not the raw value.
            if (versionFlag != 0) {
                PermissionMask.flagStorage = 2;
            } else {
                PermissionMask.flagStorage = 0;
            }
            loginType =json.optInt(azKey, 0) ;
            // Only loginType 1 enables sandboxMode. Any other value, absent included, disables it,
            // so each parse overwrites the previous state.
            if (1==loginType) {
                AppSignature.sandboxMode = true;
            }else {
                AppSignature.sandboxMode = false;
            }
            serviceUrl = json.optString(uKey, "");//客服地址
            // Passed to DeviceStore.saveImsi only when non-empty; an empty value leaves the stored
            // one unchanged.
            if (serviceUrl!=null && (!"".equals(serviceUrl))) {
                DeviceStore.saveImsi(LoginApiClient.appContext, serviceUrl);
            }
            // These parsers get the whole login object. authInfo gets only the "aq" child, and
            // only when it is present.
            userInfo.parseJson(json);
            sessionInfo.parseJson(json);
            extraInfo.parseJson(json);
            identityInfo.parseJson(json);
            payInfo.parseJson(json);
            JSONObject authJson = (JSONObject) json.opt(authInfoKey);
            if (authJson != null) {
                authInfo.parseJson(authJson);
            }
            // Fields and global flags are already updated at this point, so a null context skips
            // only the saving step.
            if (LoginApiClient.appContext == null) {
                return;
            }
            SharedPreferences prefs = LoginApiClient.appContext.getSharedPreferences(SdkPrefs.PREF_NAME,
                    Context.MODE_PRIVATE);
            if (null == prefs)
                return;

            Logger.logMessage("-------更新SDKBaseInfo-------");
            // Pref keys reuse the JSON keys, so SdkPrefs getters such as getFirstValue and
            // getMValue read these back. commit writes synchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(aKey, accountId);
            editor.putString(bKey, accountName);
            editor.putString(cKey, accountToken);
            editor.putString(dKey, channelId);
            editor.putString(eKey, channelName);
            editor.putString(fKey, channelToken);
            editor.putString(gKey, channelExtra);
            editor.putInt(hKey, loginCode);
            editor.putInt(vKey, PermissionMask.flagStorage);
            editor.putString(mKey, email);
            editor.putString(nKey, nickname);
            editor.putString(oKey, avatarUrl);
            editor.commit();
        }
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
}
