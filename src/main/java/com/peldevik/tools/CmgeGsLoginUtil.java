/*
 * Wraps Google Sign-In behind ICmgeThirdLogin. init only checks that the library is present. The
 * sign-in client is built later, in getButtonView or autoMaticallLogin, and both of these also
 * keep the Activity that starts the sign-in intent. Results come back when the host passes
 * activity results carrying REQUEST_CODE_SIGN_IN to setActivityResult, which reports either the
 * account id or TGL_LOGIN_FAIL to the callback stored by loginPrepare. No token is ever passed on.
 */
package com.peldevik.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;
import com.peldevik.reflex.tools.ILoginCallBack;
import com.peldevik.reflex.tools.ReflexUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class CmgeGsLoginUtil implements ICmgeThirdLogin {
    private static final String verison = "3";


    /**
     * Null until getButtonView or autoMaticallLogin runs; signIn dereferences it, so one of those
     * must come first.
     */
    private GoogleSignInClient mGoogleApiClient;
    public GoogleSignInOptions gso;

    public static final int REQUEST_CODE_SIGN_IN = 10010;

    private ILoginCallBack callBack = null;
    private Activity mActivity = null;
    private SignInButton loginBtn = null;


    @Override
    public boolean init(Application context) {
        // Only a reflection probe; no SDK setup happens here.
        return ReflexUtil.getClass("com.google.android.gms.auth.api.signin.GoogleSignInAccount") != null;
    }

    @Override
    public void loginPrepare(ILoginCallBack callBack, String[] param) {
        this.callBack = callBack;
    }

    @Override
    public View getButtonView(Activity context, int iconId) {
        this.mActivity = context;
        // Default sign-in plus email and id. The options and client are rebuilt on every call,
        // replacing any earlier ones.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        mGoogleApiClient = GoogleSignIn.getClient(context, gso);


        // The button is built from the base context, but a click starts sign-in through the
        // mActivity saved above.
        loginBtn = new SignInButton(context.getBaseContext());
        loginBtn.setSize(SignInButton.SIZE_ICON_ONLY);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signIn();
            }
        });
        return loginBtn;
    }

    @Override
    public void autoMaticallLogin(Activity context) {
        this.mActivity = context;
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();


        mGoogleApiClient = GoogleSignIn.getClient(context, gso);


        // Revoking access first drops any earlier grant, so the user must choose an account again.
        // signIn runs on any completion of the revoke task, successful or not.
        mGoogleApiClient.revokeAccess().addOnCompleteListener(context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                signIn();
            }
        });
    }


    /**
     * Needs mGoogleApiClient and mActivity from getButtonView or autoMaticallLogin; the result
     * returns to setActivityResult under REQUEST_CODE_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleApiClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can hand every activity result
        // to this adapter.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Reports success only for a successful result with a non-null account. Every other path,
     * including an exception thrown while reading the result, falls through to TGL_LOGIN_FAIL. The
     * exception itself is discarded.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        HashMap<String, String> extData = new HashMap<>();
        try {
            Log.e("google", "=======" + result.getStatus());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    String userId = acct.getId();
                    extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.SUCCESS.getErrorCodeS());
                    extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.SUCCESS.getDecsString());
                    // The callback gets the Google account id and a null token.
                    callBack.loginResult(true, userId, null, extData);
                    return;
                }
            }
        } catch (Exception e) {
        }
        extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TGL_LOGIN_FAIL.getErrorCodeS());
        extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TGL_LOGIN_FAIL.getDecsString());
        callBack.loginResult(false, null, null, extData);

    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE_SIGN_IN;
    }

    @Override
    public void onDestroy() {

    }
}
