/*
 * Lists the SDK's login error codes, each pairing a number with a text, readable as an int or a
 * decimal string. In the third-party groups the last digit names the provider in the same order
 * each time: 1 Facebook, 2 Game Center, 3 Google, 4 Line, 5 Twitter, 6 VK.
 */
package com.peldevik.reflex.tools;

public enum ErrorCode {

	// response status
    SUCCESS(0,"SUCCESS"),
    
    NET_ERROR(200000,"NET ERROR"),
    
    /**
     * Cancel codes use 20001x, login failures 20002x and init failures 20003x.
     */
    TFB_LOGIN_CANCEL(200011,"FACEBOOK LOGIN CANCEL"),
    TGC_LOGIN_CANCEL(200012,"GAMECENTER LOGIN CANCEL"),
    TGL_LOGIN_CANCEL(200013,"GOOGLE LOGIN CANCEL"),
    TLE_LOGIN_CANCEL(200014,"LINE LOGIN CANCEL"),
    TTW_LOGIN_CANCEL(200015,"TWWIT LOGIN CANCEL"),
    TVK_LOGIN_CANCEL(200016,"VK LOGIN CANCEL"),

    TFB_INIT_FAIL(200031,"FACEBOOK LOGIN CANCEL"),
    TGC_INIT_FAIL(200032,"GAMECENTER LOGIN CANCEL"),
    TGL_INIT_FAIL(200033,"GOOGLE LOGIN CANCEL"),
    TLE_INIT_FAIL(200034,"LINE LOGIN CANCEL"),
    TTW_INIT_FAIL(200035,"TWWIT LOGIN CANCEL"),
    TVK_INIT_FAIL(200036,"VK LOGIN CANCEL"),

    TFB_LOGIN_FAIL(200021,"FACEBOOK LOGIN FAIL"),
    TGC_LOGIN_FAIL(200022,"GAMECENTER LOGIN FAIL"),
    TGL_LOGIN_FAIL(200023,"GOOGLE LOGIN FAIL"),
    TLE_LOGIN_FAIL(200024,"LINE LOGIN FAIL"),
    TTW_LOGIN_FAIL(200025,"TWWIT LOGIN FAIL"),
    TVK_LOGIN_FAIL(200026,"VK LOGIN FAIL"),
    
    /**
     * Codes from 200100 cover the SDK's own login.
     */
    CLOGIN_USERID_ERR(200100,"CLOGIN USERID ERR"),
    CLOGIN_PARAM_ERR(200101,"CLOGIN PARAM ERR"),
    CLOGIN_NO_ACCOUNT(200102,"CLOGIN NO ACCOUNT")
    ;

    
    ErrorCode(int errorCode,String desc){
        
        this.errorCode = errorCode;
        this.desc = desc;
    }
    
    /**
     * Set only by the constructor.
     */
    int errorCode = 0;
    String desc = "";
    
    public int getErrorCodeI(){
        
        return errorCode;
    }
    
    /**
     * Decimal text of the code, e.g. NET_ERROR gives "200000".
     */
    public String getErrorCodeS(){
        
        return errorCode + "";
    }
    
    public String getDecsString(){
        
        return desc;
    }
    
    
    
}
