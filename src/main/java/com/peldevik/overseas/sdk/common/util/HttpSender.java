/*
 * Sends a UTF-8 request body to the server as AES-encrypted, then gzipped, bytes, and turns the
 * gzipped, encrypted reply back into a string. postEncrypted drives the whole path: it uses
 * gzipBytes on the way out, and gunzip plus AesCipher.decrypt on the way back. Failed attempts are
 * retried every two seconds. After two failures the URL's base is swapped between primary and
 * backup using the static ServerUrls fields, whose shared useBackupServer flag is flipped on every
 * swap. Calls are serialized because the method is synchronized on the single instance.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;

import com.peldevik.overseas.sdk.common.config.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP 发送与编解码工具
 *
 * 功能特性：
 * 1. 使用单例模式，保证全局唯一实例。
 * 2. 请求体统一使用 AesCipher 加密，并以 gzip 压缩发送。
 * 3. 响应体以 gzip 解压缩后，使用 AesCipher 解密为 UTF‑8 字符串。
 * 4. 内置重试与主备地址切换机制（最多两次失败后尝试对应的备用地址）。
 * 5. 自定义 HTTP 头：csd-g / csd-ae。
 */
public class HttpSender {

    /** 单例实例 */
    private static HttpSender instance;
    /** 上下文 */
    private Context context;

    /**
     * 私有构造方法，保存上下文引用。
     *
     * @param context Android 上下文
     */
    private HttpSender(Context context) {
        this.context = context;
    }

    /**
     * 获取 HttpSender 单例实例。
     * 使用同步锁 + 延迟初始化，满足多线程下的单例需求。
     *
     * @param context Android 上下文
     * @return HttpSender 实例
     */
    public static synchronized HttpSender getInstance(Context context) {
        if (instance == null) {
            // The context from the first call is kept for the life of the process; contexts passed
            // in later calls are ignored.
            instance = new HttpSender(context);
        }
        return instance;
    }

    /**
     * 将输入流按 gzip 压缩写入到输出流中。
     *
     * @param in  原始数据输入流
     * @param out 压缩后输出流
     * @throws Exception 压缩过程中可能抛出的 IO/异常
     */
    public static void gzipStream(InputStream in, OutputStream out) throws Exception {

        GZIPOutputStream gzipOut = new GZIPOutputStream(out);

        /** 定义数据缓存区，容量1k */
        byte[] buffer = new byte[1024];
        /** 用于记录读入缓冲区的字节数 */
        int len;
        /** 读入缓冲区的内容 */
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            gzipOut.write(buffer, 0, len);
        }
        // finish writes the gzip trailer, and close also closes the caller's out stream, so out
        // must not be written to afterwards.
        gzipOut.finish();
        gzipOut.close();
    }

    /**
     * 将明文字节数组进行 gzip 压缩，返回压缩后的字节数组。
     *
     * @param data 明文数据
     * @return 压缩后的字节数组
     * @throws Exception 压缩过程中可能抛出的 IO/异常
     */
    public static byte[] gzipBytes(byte[] data) throws Exception {

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        gzipStream(in, out);
        // The bytes are taken after gzipStream has closed the stream; closing a
        // ByteArrayOutputStream does not discard its buffer.
        byte[] ret = out.toByteArray();
        out.flush();
        out.close();
        in.close();

        return ret;
    }

    /**
     * 对 gzip 压缩数据进行解压缩，返回解压后的二进制数据。
     *
     * @param in gzip 压缩数据输入流
     * @return 解压后的字节数组；若输入为空或解压失败则返回 null
     */
    public static byte[] gunzip(InputStream in) {

        if (in == null) {
            return null;
        }

        try {

            // The constructor reads the gzip header at once, so a non-gzip reply fails here with
            // an IOException, which is logged, and the method returns null.
            GZIPInputStream gzipIn = new GZIPInputStream(in);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            /** 定义数据缓存区，容量1k */
            byte[] buffer = new byte[1024];
            /** 用于记录读入缓冲区的字节数 */
            int len;
            /** 读入缓冲区的内容 */
            while ((len = gzipIn.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            Logger.logDebug("Unzip -> done");
            gzipIn.close();

            baos.close();

            return baos.toByteArray();

        } catch (IOException e) {
            Logger.logWithTag("unzip_error", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * 从输入流中一次性读取全部内容并返回字符串。
     *
     * @param in 源数据输入流
     * @return 读取到的字符串（按照默认字符集解码）；若为空或读取失败则返回 null
     */
    public String readAsString(InputStream in) {
        if (in == null) {
            return null;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] temp = new byte[4096];
            int len = -1;
            while ((len = in.read(temp)) != -1) {
                out.write(temp, 0, len);
            }
            // Bytes are decoded with the platform default charset, unlike postEncrypted, which
            // decodes with UTF-8.
            return new String(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 使用 POST 方式发送加密请求体，并返回服务端解密后的响应字符串。
     *
     * 若请求失败，将自动等待后重试，并在主备地址之间切换（每 2 次失败后切换一次，仅切换一次）。
     *
     * @param url  请求地址
     * @param body 明文请求体内容，将经加密 + gzip 压缩后发送
     * @return 解密后的响应字符串；请求失败或重试耗尽后返回 null
     */
    public synchronized String postEncrypted(String url, String body) {
        if (url == null || url.trim().equals("")) {
            return null;
        }
        if (body == null || body.trim().equals("")) {
            return null;
        }

        InputStream resultStream = null;
        HttpURLConnection conn = null;

        boolean switchUrl = false;
        int retryCount = 0;
        int MAX_RETRIES = 2;
        int RETRY_DELAY = 2000;

        for (; ; ) {
            OutputStream dos = null;
            // 非 200 或无响应流时结束本次尝试，进入重试逻辑
            attempt:
            try {
                // conn is reused across iterations, and the finally block disconnects it after
                // every attempt, including the successful one after its return.
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                // With a 2000 ms read timeout, a slow reply throws, is caught below and counts as
                // a failed attempt.
                conn.setReadTimeout(2000);
                conn.setDoOutput(true); // 使用 URL 连接进行输出
                conn.setDoInput(true); // 使用 URL 连接进行输入
                conn.setRequestProperty("content-type", "application/octet-stream");
                conn.setRequestProperty("csd-g", "1");
                conn.setRequestProperty("csd-ae", "1");

                dos = conn.getOutputStream();
                //加密+压缩
                dos.write(gzipBytes(AesCipher.encrypt(body.getBytes("utf-8"))));
                dos.flush();
                dos.close();

                // 读取内容
                int code = conn.getResponseCode();
                // Any status other than 200 leaves the try block through the label, runs finally,
                // and counts as one failed attempt.
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    break attempt;
                }
                resultStream = conn.getInputStream();
                if(resultStream == null){
                    conn.disconnect();
                    break attempt;
                }
                //解压+解密
                byte[] resultBytes = HttpSender.gunzip(resultStream);
                byte[] dataToReturn = null;
                // A 200 reply that cannot be gunzipped or decrypted gives null here, and that null
                // is returned at once without a retry.
                if(resultBytes != null){
                    dataToReturn = AesCipher.decrypt(resultBytes);
                }
                String str = null;
                if(dataToReturn != null){
                    try {
                        str = new String(dataToReturn, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                resultStream.close();
                conn.disconnect();
                return str;
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                if(conn != null)
                    conn.disconnect();
                try {
                    if(dos != null)
                        dos.close();
                    if(resultStream != null)
                        resultStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            retryCount++;

            // Example: the second failure on the original URL reaches MAX_RETRIES, swaps the base
            // and resets retryCount to 0. The next two failures on the other base return null
            // because switchUrl is already true. That makes at most four attempts and three 2000
            // ms pauses.
            if (retryCount == MAX_RETRIES) {
                if (switchUrl) {
                    return null;
                } else {
                    String targetStr = null;
                    String backupStr = null;
                    // The side is chosen from the shared flag, not from the URL. If the flag says
                    // backup, the URL is treated as a backup URL, and a URL that is not a login
                    // URL is treated as a charge URL. The flag is flipped, so later requests start
                    // on the new side.
                    if (ServerUrls.useBackupServer) {
                        ServerUrls.useBackupServer = false;
                        if(url.contains(ServerUrls.loginBackupBaseUrl)){
                            targetStr = ServerUrls.loginBackupBaseUrl;
                            backupStr = ServerUrls.loginBaseUrl;
                        }else{
                            targetStr = ServerUrls.chargeBackupBaseUrl;
                            backupStr = ServerUrls.chargeBaseUrl;
                        }
                    } else {
                        ServerUrls.useBackupServer = true;
                        if(url.contains(ServerUrls.loginBaseUrl)){
                            targetStr = ServerUrls.loginBaseUrl;
                            backupStr = ServerUrls.loginBackupBaseUrl;
                        }else {
                            targetStr = ServerUrls.chargeBaseUrl;
                            backupStr = ServerUrls.chargeBackupBaseUrl;
                        }
                    }
                    // If the URL does not contain targetStr, replace leaves it unchanged, and the
                    // remaining attempts go to the same address.
                    url = url.replace(targetStr, backupStr);
                    switchUrl = true;
                    retryCount = 0;
                }
            }

            try {
                // An interrupt during the pause ends the request with null instead of retrying.
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
