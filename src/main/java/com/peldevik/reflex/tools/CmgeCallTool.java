/*
 * Loads third-party login helpers by class name and drives them only through reflection. Each
 * THIRD_LOGIN_TYPE maps to a fully qualified class name. getClassObject creates an instance
 * through ReflexUtil, and each wrapper calls one public method by name on it. Every wrapper takes
 * an existing util or creates a fresh one when given null. It prints any exception instead of
 * throwing and returns the util so the caller can pass it back into later calls.
 */
package com.peldevik.reflex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

public class CmgeCallTool {

    /**
     * Values 1 to 5 are what getClassName switches on.
     */
    public static enum THIRD_LOGIN_TYPE {
        FB_LOGIN_UTIL(1),
        TW_LOGIN_UTIL(2),
        GS_LOGIN_UTIL(3),
        VK_LOGIN_UTIL(4),
        LINE_LOGIN_UTIL(5)
        ;
        THIRD_LOGIN_TYPE(int value) {
            this.value = value;
        }
        int value = 0;
        public int getValue(){
            return value;
        }

        /**
         * Switches on the argument's value rather than on the receiver, and returns null for a
         * value with no case.
         */
        public String getClassName(THIRD_LOGIN_TYPE type){

            String className = null;
            switch(type.getValue()){
                case 1:
                    className = "com.peldevik.tools.CmgeFbLoginUtil";
                    break;
                case 2:
                    className = "com.peldevik.tools.CmgeTwLoginUtil";
                    break;
                case 3:
                    className = "com.peldevik.tools.CmgeGsLoginUtil";
                    break;
                case 4:
                    className = "com.peldevik.tools.CmgeVkLoginUtil";
                    break;
                case 5:
                   className = "com.peldevik.tools.CmgeLineLoginUtil";
                   break;
            }
            return className;
        }
    }

    /**
     * Returns null when the class cannot be loaded, because ReflexUtil.getClass swallows the
     * failure.
     */
    public static Class<?> getClass(THIRD_LOGIN_TYPE type){

        String className = type.getClassName(type);
        return ReflexUtil.getClass(className);
    }

    /**
     * A missing class, a missing public no-arg constructor or a failed cast is printed and yields
     * null.
     */
    public static ICmgeThirdLogin getClassObject(THIRD_LOGIN_TYPE type){

        ICmgeThirdLogin util = null;
        try {
            util = (ICmgeThirdLogin) ReflexUtil.newInstance(type.getClassName(type));
        }catch (Exception e){
            e.printStackTrace();
        }

        return util;
    }

    /**
     * Calls public init(Application) and returns the util only when it answers true. A false
     * answer, a null result (which fails unboxing), or any reflection failure returns null,
     * dropping the passed util.
     */
    public static ICmgeThirdLogin init(THIRD_LOGIN_TYPE type, ICmgeThirdLogin util, Application app){

        if(util == null){
            util = getClassObject(type);
        }

        if(util != null){
            try {
                Object object = ReflexUtil.invokeMethod(util,"init",Application.class,app);
                boolean bObject = (Boolean) object;
                if(bObject){
                    return util;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The method is found by name and argument count (one) through ReflexUtil. The util is
     * returned even when the call fails, and is null only if creation failed.
     */
    public static ICmgeThirdLogin loginPrepare(THIRD_LOGIN_TYPE type,ICmgeThirdLogin util, ILoginCallBack pILoginCallBack){

        if(util == null){
            util = getClassObject(type);
        }

        if(util != null){
            try {
                Object[] obj = {pILoginCallBack};
                ReflexUtil.invokeMethod(util, "loginPrepare",obj);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return util;
    }

    /**
     * The index is boxed because reflective invocation takes objects. Returns null when the util
     * or the call fails.
     */
    public static View getButtonView(THIRD_LOGIN_TYPE type,ICmgeThirdLogin util, Activity pActivity, int pIndex){

        if(util == null){
            util = getClassObject(type);
        }

        if(util != null){
            try {
                Object[] obj = {pActivity,new Integer(pIndex)};
                return (View) ReflexUtil.invokeMethod(util, "getButtonView",obj);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Passes three arguments, so a public setActivityResult with exactly three parameters must
     * exist on the helper class.
     */
    public static ICmgeThirdLogin setActivityResult(THIRD_LOGIN_TYPE type,ICmgeThirdLogin util, int n_requestCode, int n_resultCode, Intent pData){

        if(util == null){
            util = getClassObject(type);
        }

        if(util != null){
            try {
                Object[] obj = {new Integer(n_requestCode),new Integer(n_resultCode),pData};
                ReflexUtil.invokeMethod(util, "setActivityResult",obj);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return util;
    }

    /**
     * The method's return value is not used.
     */
    public static ICmgeThirdLogin onDestroy(THIRD_LOGIN_TYPE type,ICmgeThirdLogin util){

        if(util == null){
            util = getClassObject(type);
        }

        if(util != null){
            try {
                Object object = ReflexUtil.invokeMethod(util, "onDestroy");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return util;
    }

    public static ICmgeThirdLogin autoMaticallLogin(THIRD_LOGIN_TYPE type,ICmgeThirdLogin util,Activity pActivity){

        if(util == null){
            util = getClassObject(type);
        }

        if(util != null){
            try {
                Object object = ReflexUtil.invokeMethod(util, "autoMaticallLogin",new Object[]{pActivity});
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return util;
    }
}
