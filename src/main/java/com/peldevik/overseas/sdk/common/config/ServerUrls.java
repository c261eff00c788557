/*
 * Builds request URLs for the login and charge servers, and each API endpoint adds its route id
 * and zone to them. All four base URLs read the same "sdk.server" system property, so setting it
 * sends primary and backup, login and charge, to one host; otherwise the built-in defaults apply.
 * The combined request URLs are computed once, at class initialization, so later changes to
 * apiVersion do not reach them. zoneParam and useBackupServer, by contrast, are read on every
 * getUrl or getPayUrl call.
 */
package com.peldevik.overseas.sdk.common.config;

public class ServerUrls {

    public static final String loginBaseUrl = System.getProperty("sdk.server", "https://lo.sdkserver.example/");
    public static final String loginBackupBaseUrl= System.getProperty("sdk.server", "https://lo.sdkserver.example/");
    public static final String chargeBaseUrl = System.getProperty("sdk.server", "https://c.sdkserver.example/");

    public static final String chargeBackupBaseUrl = System.getProperty("sdk.server", "https://c.sdkserver.example/");

    public static int apiVersion = 51234;
    /**
     * With apiVersion 51234, this is the login base followed by "a?v=51234".
     */
    public static final String loginRequestUrl = loginBaseUrl + "a?v=" + apiVersion;
    public static final String loginBackupRequestUrl = loginBackupBaseUrl + "a?v=" + apiVersion;

    public static final String chargeRequestUrl = chargeBaseUrl + "a?v=" + apiVersion;
    public static final String chargeBackupRequestUrl = chargeBackupBaseUrl + "a?v=" + apiVersion;


    public static final int MODE_LIVE = 0;
    public static final int MODE_TEST = 1;
    public static final int MODE_OTHER = 2;
    /**
     * MODE_DEFAULT is the same value as MODE_TEST, 1.
     */
    public static final int MODE_DEFAULT = MODE_TEST;
    public static String zoneParam = "";

    public static boolean useBackupServer = false;

    /**
     * Route ids are explicit and not in declaration order; RETURN_CHARGERESULT is 53 yet follows
     * MYCARD_INGAME_CHARGE at 56. getUrl and getPayUrl use the id, not ordinal().
     */
    public enum ApiEndpoint {
        GAME_LOGIN(1),
        GET_GENERATED_ACCOUNT(2),
        USER_LOGIN(3),
        USER_REGISTER(4),
        ONE_KEY_GAME(5),
        GET_VERIFY_CODE(6),
        MODIFY_PASSWORD(7),
        BIND_RELATED(8),
        GET_MORE_GAME(9),
        MORE_GAME_DETAIL(10),
        MORE_GAME_OPER(11),
        VALID_USER(12),
        GET_PAYLIST(51),
        GET_CHARGE(52),
        MYCARD_INGAME_CHARGE(56),
        RETURN_CHARGERESULT(53),
        RECORD_USERROLE(66),
        AD_SPLASH_PIC(71),
        THIRD_LONGIN_BIND(80);

        private int id;

        ApiEndpoint(int id) {
            this.id = id;
        }

        /**
         * Example: GAME_LOGIN with an empty zoneParam gives the login request URL followed by
         * "&r=1&z=", built on the backup base instead when useBackupServer is true.
         */
        public String getUrl() {
            String url = loginRequestUrl + "&r=" + this.id + "&z=" + zoneParam;
            if (useBackupServer) {
                url = loginBackupRequestUrl + "&r=" + this.id + "&z=" + zoneParam;
            }
            return url;
        }

        /**
         * Same pattern on the charge bases, for payment routes such as GET_CHARGE, which gives
         * "&r=52".
         */
        public String getPayUrl(){
            String url = chargeRequestUrl + "&r=" + this.id + "&z=" + zoneParam;
            if (useBackupServer) {
                url = chargeBackupRequestUrl + "&r=" + this.id + "&z=" + zoneParam;
            }
            return url;
        }

    }

}
