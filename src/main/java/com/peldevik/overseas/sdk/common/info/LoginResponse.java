/*
 * Parses the "GameLoginResp" child of a login reply into public account, channel and profile
 * fields, then passes the data on to the nested third-party config parsers. Parsing also sets
 * global state: PermissionMask.flagStorage from the version flag and AppSignature.sandboxMode from
 * the login type. When LoginApiClient.appContext is set, most parsed fields are then written to
 * the shared SDK preferences under the same one-letter keys used in the reply, and SdkPrefs'
 * lettered getters read them back. buildJson is not supported and returns null.
 */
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

public class LoginResponse implements JsonPayload {
    private final String SHORT_NAME = "GameLoginResp";


    private final String accountIdKey = "a";
    private final String accountNameKey = "b";
    private final String accountTokenKey = "c";
    private final String channelIdKey = "d";
    private final String emailKey = "m";
    private final String nicknameKey = "n";
    private final String avatarUrlKey = "o";
    private final String loginTypeKey = "az";
    private final String versionFlagKey = "v";
    private final String serviceUrlKey = "u";
    private static final String initParameterKey = "aq";
    private static final String channelCredentialsKey = "ar";
    public int versionFlag;

    private final String channelNameKey = "e";
    private final String channelTokenKey = "f";
    private final String channelExtraKey = "g";
    private final String loginCodeKey = "h";


    public String accountId = "";
    public String accountName = "";
    public String accountToken = "";
    public String channelId = "";
    public String channelName = "";
    public String channelToken = "";
    public String channelExtra = "";
    /**
     * Integer.MIN_VALUE means the reply had no "h" key.
     */
    public int loginCode = Integer.MIN_VALUE;
    public String email = "";
    public String nickname = "";
    public String avatarUrl = "";
    public int loginType;
    public String serviceUrl = "";

    public FacebookAppIdConfig facebookConfig;
    public GoogleSignInConfig googleConfig;
    public ChannelCredentialsResp channelCredentials;
    public VkAppIdConfig vkConfig;
    public GamInitParameter initParameter;
    public LineChannelConfig lineConfig;

    public static LoginResponse create() {
        return new LoginResponse();
    }

    /**
     * The nested configs are created eagerly, so parseJson can call them without null checks, and
     * they stay non-null even if no reply is ever parsed.
     */
    public LoginResponse() {
        facebookConfig = new FacebookAppIdConfig();
        googleConfig = new GoogleSignInConfig();
        channelCredentials = new ChannelCredentialsResp();
        vkConfig = new VkAppIdConfig();
        initParameter = new GamInitParameter();
        lineConfig = new LineChannelConfig();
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
        JSONObject json = (JSONObject) parent.opt(getShortName());
        if (json != null) {
            accountId = json.optString(accountIdKey, "");
            accountName = json.optString(accountNameKey, "");
            accountToken = json.optString(accountTokenKey, "");
            channelId = json.optString(channelIdKey, "");
            email = json.optString(emailKey, "");
            nickname = json.optString(nicknameKey, "");
            avatarUrl = json.optString(avatarUrlKey, "");
            channelName = json.optString(channelNameKey, "");
            channelToken = json.optString(channelTokenKey, "");
            channelExtra = json.optString(channelExtraKey, "");
            loginCode = json.optInt(loginCodeKey, Integer.MIN_VALUE);
            versionFlag = json.optInt(versionFlagKey, 0);
            // Any nonzero "v" maps to storage flag 2; zero or a missing key maps to 0. For
            // example, v=5 gives 2. The saved "v" preference holds this mapped flag, not the raw
            // versionFlag.
            if (versionFlag != 0) {
                PermissionMask.flagStorage = 2;
            } else {
                PermissionMask.flagStorage = 0;
            }
            loginType =json.optInt(loginTypeKey, 0) ;
            // Only loginType 1 turns on sandbox mode. Any other value, including a missing key,
            // turns it off, so each parse overwrites the previous global setting.
            if (1==loginType) {
                AppSignature.sandboxMode = true;
            }else {
                AppSignature.sandboxMode = false;
            }
            serviceUrl = json.optString(serviceUrlKey, "");//客服地址
            // An empty or missing "u" leaves the previously saved value in DeviceStore untouched.
            if (serviceUrl!=null && (!"".equals(serviceUrl))) {
                DeviceStore.saveImsi(LoginApiClient.appContext, serviceUrl);
            }
            // These parsers get the whole login object. initParameter gets only the "aq" child, and
            // only when it is present.
            facebookConfig.parseJson(json);
            googleConfig.parseJson(json);
            channelCredentials.parseJson(json);
            vkConfig.parseJson(json);
            lineConfig.parseJson(json);
            JSONObject initParameterJson = (JSONObject) json.opt(initParameterKey);
            if (initParameterJson != null) {
                initParameter.parseJson(initParameterJson);
            }
            // Without appContext, the fields are parsed in memory only and nothing is written to
            // the preferences.
            if (LoginApiClient.appContext == null) {
                return;
            }
            SharedPreferences prefs = LoginApiClient.appContext.getSharedPreferences(SdkPrefs.PREF_NAME,
                    Context.MODE_PRIVATE);
            if (null == prefs)
                return;

            Logger.logMessage("-------更新SDKBaseInfo-------");
            SharedPreferences.Editor editor = prefs.edit();
            // The preference keys are the reply's own letters, so SdkPrefs.getFirstValue reads
            // accountId, getMValue reads email, and so on. loginType, serviceUrl and the nested
            // configs are not saved here.
            editor.putString(accountIdKey, accountId);
            editor.putString(accountNameKey, accountName);
            editor.putString(accountTokenKey, accountToken);
            editor.putString(channelIdKey, channelId);
            editor.putString(channelNameKey, channelName);
            editor.putString(channelTokenKey, channelToken);
            editor.putString(channelExtraKey, channelExtra);
            editor.putInt(loginCodeKey, loginCode);
            editor.putInt(versionFlagKey, PermissionMask.flagStorage);
            editor.putString(emailKey, email);
            editor.putString(nicknameKey, nickname);
            editor.putString(avatarUrlKey, avatarUrl);
            // commit writes synchronously, so the values can be read back through SdkPrefs as soon
            // as parseJson returns.
            editor.commit();
        }
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
}
