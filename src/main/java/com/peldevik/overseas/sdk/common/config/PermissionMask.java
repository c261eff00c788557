/*
 * Bit flags for permission groups, combined into one mask by getFlagMask.
 */
package com.peldevik.overseas.sdk.common.config;

public class PermissionMask {
    public static int flagNetwork;
    public static int flagStorage;
    public static int flagCamera = 1;
    public static int flagPhone = 4;
    public static int flagLocation = 8;
    public static int flagAudio = 16;
    public static int flagSensor = 32;
    public static int flagBluetooth = 128;
    public static int flagVibrate = 256;
    public static int flagWifi = 2048;

    public static int flagContacts = 8192;

    public static int flagCalendar = 16384;

    public static int flagSms = 32768;

    /**
     * ORs the listed flags; flagNetwork and flagStorage are 0 unless assigned. With the default
     * values, each listed flag is a distinct power of two, so the result equals their sum:
     * 4+8+16+32+128+256+2048+8192+16384+32768 = 59836.
     */
    public static int getFlagMask() {
        return flagNetwork | flagStorage | flagPhone | flagLocation | flagAudio | flagSensor | flagBluetooth | flagWifi | flagContacts | flagCalendar | flagVibrate | flagSms;
    }
}
