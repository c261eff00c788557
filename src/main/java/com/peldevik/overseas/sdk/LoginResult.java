/*
 * Plain holder with public mutable fields for the account data a login returns, handed to
 * ILoginCallback.callback.
 */
package com.peldevik.overseas.sdk;

public class LoginResult {
    public String userId;
    public String userName;
    public int isVIP;
    public int isNewAccount;
    public String supportSmsPrices;
    public long timestamp;
    public String sign;
    public boolean isBindGoogle;
    public boolean isBindFacebook;

    /**
     * The argument order differs from the field order: the eighth argument sets isBindFacebook and
     * the ninth sets isBindGoogle.
     */
    public LoginResult(String userId, String userName, int isVIP, int isNewAccount, String sPrices,
                       long timestamp, String sign, boolean isBindF, boolean isBindG) {
        this.userId = userId;
        this.userName = userName;
        this.isVIP = isVIP;
        this.isNewAccount = isNewAccount;
        this.supportSmsPrices = sPrices;
        this.timestamp = timestamp;
        this.sign = sign;
        this.isBindFacebook = isBindF;
        this.isBindGoogle = isBindG;
    }

    /**
     * Leaves out isBindGoogle and isBindFacebook, so two results that differ only in bind state
     * print the same.
     */
    public String toString() {
        return "LoginResult(userId=" + this.userId + ",userName=" + this.userName + ",isVIP=" + this.isVIP + ",isNewAccount=" + this.isNewAccount + ",supportSmsPrices=" + this.supportSmsPrices + ",timestamp=" + this.timestamp + ",sign=" + this.sign + ")";
    }
}
