/*
 * Stores device-related values (project ID, IMSI, contact info, auto-login flag) in two places.
 * One is files on external storage encrypted by StorageCipher; the other is Base64 text of
 * encrypted bytes in a private SharedPreferences file named by StorageKeys.ONDQ_KEY. getProjectId
 * and getImsi check the external file first, then the preference, then the live source (manifest
 * or TelephonyManager), and write what they find back so each copy refills the other. External
 * storage is touched only when WRITE_EXTERNAL_STORAGE is granted and storage is mounted. The class
 * also holds a two-second call throttle and an MD5 hex helper.
 */
package com.peldevik.overseas.sdk.common.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.peldevik.overseas.sdk.common.config.StorageKeys;
import com.peldevik.overseas.sdk.common.info.ContactInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class DeviceStore {
    private static final String xmlName = StorageKeys.ONDQ_KEY;

    private static final String imsiKey = "imsi";

    private static final String projectIdKey = "projectID";

    /**
     * Shared by checkThrottle and allowOperation, so a call accepted by either one blocks both for
     * the next 2000 ms.
     */
    private static long lastCallTime = 0;



    /**
     * Returns the decrypted UTF-8 text of the file. It returns null when the permission is
     * missing, storage is not mounted, the file is absent or empty, decryption yields nothing, or
     * any exception occurs.
     */
    public static String readEncryptedFile(Context context, String filePath) {
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;

        File file = new File(filePath);
        if (!file.exists())
            return null;

        int length;
        // Reads once into a 2048-byte buffer, so at most the first 2048 bytes reach the cipher.
        byte[] contents = new byte[2048];
        String fileContents = null;

        try {
            FileInputStream fis = new FileInputStream(file);
            length = fis.read(contents, 0, contents.length);
            if (length != -1 && length > 0) {
                byte[] tempContents = StorageCipher
                        .getInstance().decrypt(contents, 0, length);
                if (tempContents != null && tempContents.length > 0) {
                    fileContents = new String(tempContents, "utf-8");
                }
            }
            fis.close();
        } catch (Exception e) {
            Logger.logWithTag("getContentFromFile(...) - ", e.getLocalizedMessage());
        }
        return fileContents;
    }

    /**
     * Encrypts value and writes it over any existing file at filePath, returning true only when
     * the write finishes. An empty value or path, a missing permission, unmounted storage or empty
     * ciphertext returns false without touching the file.
     */
    public static boolean saveEncryptedFile(Context context, String value, String filePath) {
        boolean saved = false;
        if (value == null || "".equals(value))
            return false;
        if (filePath == null || "".equals(filePath))
            return false;
        File file = new File(filePath);
        try {
            byte[] contents = value.getBytes("utf-8");
            byte[] encryptedContents = StorageCipher
                    .getInstance().encrypt(contents);
            if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && encryptedContents != null && encryptedContents.length > 0) {
                // A path with no parent directory makes fileParent null; the NullPointerException
                // that follows is caught, and the method returns false.
                File fileParent = file.getParentFile();
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }

                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(encryptedContents);
                fos.flush();
                fos.close();
                saved = true;
            }
        } catch (Exception e) {
            Logger.logWithTag("saveAccount(...) - ", e.getLocalizedMessage());
            // On any failure the file at the path is deleted, so readEncryptedFile later finds no
            // file rather than partial ciphertext.
            if (file.exists()) {
                file.delete();
            }
        }
        return saved;
    }

    /**
     * Returns the decrypted value for key, or null when no entry exists.
     */
    public static String getEncryptedPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        String contents = sp.getString(key, null);
        // on decode/decrypt failure the stored raw value is returned
        String result = contents;
        if (contents != null) {
            try {
                // A null result from decrypt makes the String constructor throw, so that case also
                // ends in the catch block.
                byte[] base = Base64.decode(contents, Base64.DEFAULT);
                byte[] tempContents = StorageCipher
                        .getInstance().decrypt(base, 0, base.length);
                result = new String(tempContents, "utf-8");
                Logger.logMessage("Get " + key + " From XML");
            } catch (Exception e) {
                Logger.logWithTag("getContentFromXML(...) - ", e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * Null or empty values are skipped, so this can never clear a key. The stored form is Base64,
     * with default flags, of the StorageCipher output, which getEncryptedPref decodes.
     */
    public static void saveEncryptedPref(Context context, String key, String value) {
        if (StringUtil.isEmpty(value))
            return;

        SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        try {
            byte[] contents = value.getBytes("utf-8");
            byte[] encryptedContents = StorageCipher
                    .getInstance().encrypt(contents);
            // If encrypt returns null, encodeToString throws NullPointerException, which is
            // caught, and nothing is stored.
            sp.edit()
                    .putString(key,
                            Base64.encodeToString(encryptedContents, Base64.DEFAULT)).commit();
            Logger.logMessage("Save " + key + " to XML");
        } catch (Exception e) {
            Logger.logWithTag("saveContentToXML(...) - ", e.getLocalizedMessage());
        }
    }

    /**
     * ContextCompat makes this work below API 23, where permissions granted at install are
     * reported as granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns a default ContactInfo unless the encrypted TWPQE.DAT file exists and decrypts to
     * non-empty text, which ContactInfo.fromJson then parses.
     */
    public static ContactInfo getContactsInfo(Context context) {
        ContactInfo info = new ContactInfo();
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The path is <external root>/Android/data/code/<package>/TWPQE.DAT, outside the app's
            // private data directory.
            String fileName = Environment.getExternalStorageDirectory() + "/Android/data/code/"
                    + context.getPackageName() + "/TWPQE.DAT";
            String contents = readEncryptedFile(context, fileName);
            if (contents != null && !"".equals(contents)) {
                info = ContactInfo.fromJson(contents);
            }
        }
        Logger.logMessage("get contacts info - " + info.toString());
        return info;
    }

    public static void saveContactInfo(Context context, ContactInfo info) {
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String filePath = Environment.getExternalStorageDirectory() + "/Android/data/code/"
                    + context.getPackageName() + "/TWPQE.DAT";
            // Stores info.toString(), so getContactsInfo depends on that string being text that
            // ContactInfo.fromJson accepts.
            saveEncryptedFile(context, info.toString(), filePath);
            Logger.logMessage("save-update contacts info - " + info.toString());
        }
    }


    public static String getProjectId(Context context) {
        // The manifest is read first, even when a stored value is returned later.
        String readProjectId = readProjectIdFromManifest(context);
        String filePath = "";
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // filePath stays "" when external storage is unavailable; the later blocks check the
            // same condition again before they use it.
            filePath = Environment.getExternalStorageDirectory() + "/Android/data/code/"
                    + context.getPackageName() + "/TWPID.DAT";
        }
        String projectId = "";
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                projectId = readEncryptedFile(context, filePath);
                if (projectId != null && !"".equals(projectId)) {
                    Logger.logWithTag("Get Project Id From new sdcard File", "project id = " + projectId);
                    // Copies the file value into the preference and overwrites it, so the file
                    // wins when the two disagree.
                    saveEncryptedPref(context, projectIdKey, projectId);
                    return projectId;
                }
            }


        }

        projectId = getEncryptedPref(context, projectIdKey);
        if (projectId == null || "".equals(projectId)) {
            // Falls back to the manifest value only when the preference is empty or cannot be
            // read.
            projectId = readProjectId;
            if (projectId != null && !"".equals(projectId)) {
                saveEncryptedPref(context, projectIdKey, projectId);
            }
        }
        // Writes the result back to the external file so the next call finds it there first.
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (projectId != null && !"".equals(projectId)) {
                saveEncryptedFile(context, projectId, filePath);
            }
        }
        return projectId;
    }

    /**
     * Reads CPROJECT_ID from the application's meta-data, first as a string and otherwise as an
     * int. Meta-data declared as a number is stored as an int, so getString returns null and the
     * int branch converts it; for example 1024 becomes "1024". When the key is absent, getInt
     * gives 0 and the result is "0", not "". appId is always "", so the append changes nothing. A
     * missing metaData bundle throws NullPointerException, which is caught, and the method returns
     * "".
     */
    public static String readProjectIdFromManifest(Context pContext) {
        PackageManager pm = pContext.getPackageManager();
        String appId = "";
        String readProjectId = "";
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    pContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            readProjectId = bundle.getString("CPROJECT_ID");
            if (readProjectId == null || "".equals(readProjectId)) {
                readProjectId = bundle.getInt("CPROJECT_ID") + appId;
            }
            Logger.logMessage("Find Project Id in Manifest File = " + readProjectId);
        } catch (Exception e) {
            Logger.logMessage("metadata exception");
            readProjectId = "";
        }
        return readProjectId;

    }

    /**
     * Follows the same file, then preference, then live order as getProjectId, but the live IMSI
     * is read up front.
     */
    public static String getImsi(Context context) {
        String readImsi, content;
        String contents = "";
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getSubscriberId can return null; in that case getImsi returns null when neither
                // store has a value.
                readImsi = tm.getSubscriberId();
            } catch (Exception e) {
                readImsi = "";
            }
        } else {
            readImsi = "";
        }

        String filePath = "";
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The IMSI file path comes from StorageKeys.IMSI_CACHE_PATH relative to the external
            // storage root, not from the package folder used for the other files.
            filePath = Environment.getExternalStorageDirectory() + StorageKeys.IMSI_CACHE_PATH;
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                content = readEncryptedFile(context, filePath);
                if (content != null && !"".equals(content)) {
                    Logger.logWithTag("Get imsi From sdcard new file", "imsi = " + content);
                    saveEncryptedPref(context, imsiKey, content);
                    return content;
                }
            }

        }


        contents = getEncryptedPref(context, imsiKey);
        if (contents == null || "".equals(contents)) {
            contents = readImsi;
            if (contents != null && !"".equals(contents)) {
                saveEncryptedPref(context, imsiKey, contents);
            }
        }


        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (contents != null && !"".equals(contents)) {
                saveEncryptedFile(context, contents, filePath);
            }
        }

        return contents;
    }

    /**
     * Always overwrites the file copy, but writes the preference only when it is empty, so an IMSI
     * already in the preference stays. getImsi reads the file first, so the new value still wins
     * on the next call when storage is available.
     */
    public static void saveImsi(Context context, String imsi) {
        String filePath = "";
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePath = Environment.getExternalStorageDirectory() + StorageKeys.IMSI_CACHE_PATH;
        }

        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (imsi != null && !"".equals(imsi)) {
                saveEncryptedFile(context, imsi, filePath);
            }
        }

        String contents = getEncryptedPref(context, imsiKey);
        if (contents == null || "".equals(contents)) {
            if (imsi != null && !"".equals(imsi)) {
                saveEncryptedPref(context, imsiKey, imsi);
            }
        }
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        sp.edit().putBoolean("autologin", autoLogin).commit();
    }

    /**
     * Defaults to true when the flag was never set.
     */
    public static boolean isAutoLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        return sp.getBoolean("autologin", true);
    }

    /**
     * Returns true and records the time when more than 2000 ms have passed since the last accepted
     * call. Otherwise it returns false and leaves the time unchanged. Example: after a call
     * accepted at 10000, a call at 11500 returns false and one at 12001 returns true.
     * allowOperation applies the same rule without logging.
     */
    public static boolean checkThrottle() {
        long ts = System.currentTimeMillis();
        Logger.logMessage("ts=" + lastCallTime + ",cts=" + ts);

        if ((ts - lastCallTime) > 2000) {
            lastCallTime = ts;
            return true;
        }
        return false;
    }

    public static boolean allowOperation() {
        long ts = System.currentTimeMillis();
        if ((ts - lastCallTime) > 2000) {
            lastCallTime = ts;
            return true;
        }
        return false;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or "" for null or empty input
     * or any failure.
     */
    public static String md5(String src) {
        if (src == null || "".equals(src)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] results = digest.digest(src.getBytes("utf-8"));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < results.length; i++) {
                int value = results[i];
                // Masking removes the sign of the byte; for example -1 becomes 255, which is "ff",
                // and 10 becomes "a", padded to "0a" by the check below.
                value = value & 255;
                if (value < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }



}
