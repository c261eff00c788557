/*
 * Keeps downloaded images as files in a picture_cache folder on external storage, one file per
 * URL, named by the URL's MD5 digest in hex. loadBitmap and saveBitmap each first check for the
 * storage-write permission and for mounted storage; if either check fails they do nothing, and
 * loadBitmap returns null. Both take the file name from hashKey, so an image saved under a URL is
 * found again by the same string. Errors are printed and swallowed, so a failed read looks like a
 * miss and a failed write passes silently.
 */
package com.peldevik.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.peldevik.overseas.sdk.common.util.DeviceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskImageCache {

    private static final String cacheDirName = "/picture_cache";

    public Bitmap loadBitmap(Context context, String url) {
        if (DeviceStore.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // 获取SD卡根目录
                String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + cacheDirName;
                String cacheFileName = hashKey(url);
                File cacheFile = new File(cacheDirPath, cacheFileName);
                // 若该文件存在，直接从本地获取图片
                if (cacheFile.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(cacheFile);
                    Bitmap cacheBitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                    // decodeStream returns null for a file that is not a readable image, which the
                    // caller treats as a miss.
                    return cacheBitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 计算URL的MD5摘要作为缓存文件名
    public String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes("UTF-8"));
            // MD5 yields 16 bytes, so a successful key is 32 hex characters.
            byte[] bytes = digest.digest();
            // 将摘要字节转化为16进制字符串
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps a negative byte into 0..255, e.g. byte -1 gives ff rather
                // than ffffffff; a value below 16 such as 10 gives a, which is padded to 0a.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(0xFF & bytes[i]));
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            cacheKey = "";
        } catch (UnsupportedEncodingException e) {
            cacheKey = "";
        }
        return cacheKey;
    }

    public void saveBitmap(Context context, String url, Bitmap bitmap) {
        if (DeviceStore.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // 获取SD卡根目录
                String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + cacheDirName;
                File cacheDir = new File(cacheDirPath);
                // mkdirs also creates missing parent folders; its result is not checked, so a
                // failure shows up as an exception when the stream opens.
                if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                    cacheDir.mkdirs();
                }
                String cacheFileName = hashKey(url);
                File cacheFile = new File(cacheDir, cacheFileName);
                // Opening the stream replaces any earlier file for the same URL.
                FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                // Written as JPEG at the highest quality setting, whatever format the image was
                // downloaded in.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
