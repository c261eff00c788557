/*
 * Contract for a provider sign-in plugin: it is set up with the Application, given a callback and
 * parameters before sign-in, supplies its button view, and takes activity results for its request
 * code until it is destroyed.
 */
package com.peldevik.reflex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

/**
 * A third-party sign-in helper, created by class name through CmgeCallTool.
 */
public interface ICmgeThirdLogin {

    boolean init(Application context);

    void loginPrepare(ILoginCallBack callBack, String[] loginParam);

    View getButtonView(Activity context, int iconId);

    void setActivityResult(int requestCode, int resultCode, Intent data);

    int getRequestCode();

    void onDestroy();

    void autoMaticallLogin(Activity context);
}
