/*
 * Constant cache-file paths and storage key names; YLCTS_CACHE_PATH is the only non-final one and
 * can be reassigned.
 */
package com.peldevik.overseas.sdk.common.config;

public class StorageKeys {

    public static final String IMSI_CACHE_PATH = "/Android/data/code/OIMSI.DAT";
    public static String YLCTS_CACHE_PATH = "/Android/data/code/YLCTS.DAT";
    public static final String THIRD_SWITCH_KEY = "THIRDSWITCH";
    public static final String AD_OPEN_TIME_KEY = "AD_OPEN_TIME";
    public static final String ONDQ_KEY = "cmge_ondq";

}
