/*
 * Downloads one image over HTTP on an AsyncTask and reports it through the LoadCallback given to
 * fetch. fetch starts the task and a three-second timer together, and whichever finishes first
 * goes through notifyResult, which stops the other. A downloaded image is written to the shared
 * disk and memory caches before success is reported. The callback, task and timer live in fields,
 * so one instance serves a single fetch.
 */
package com.peldevik.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.peldevik.image.cache.ImageLoader.LoadCallback;
import com.peldevik.image.cache.ImageLoader.LoadResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkLoader {

    private LoadCallback callback = null;
    private CountDownTimer timeoutTimer = null;
    private DownloadTask downloadTask = null;
    private Context context = null;
    private DiskImageCache diskCache;
    private MemoryImageCache memoryCache;

    public NetworkLoader(DiskImageCache diskCache, MemoryImageCache memoryCache) {
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
    }

    /**
     * Used for success, failure, timeout and cancel alike. It stops the timer and the task before
     * calling the callback, once: the task that a timeout cancels reports nothing more.
     */
    private void notifyResult(LoadResult result, Bitmap bitmap) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        if (callback != null) {
            callback.onResult(result, bitmap);
            callback = null;
        }
    }

    // 从网络上加载图片
    public Bitmap download(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) imageUrl.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setConnectTimeout(5 * 1000);
            httpConnection.setReadTimeout(5 * 1000);
            httpConnection.connect();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = httpConnection.getInputStream();
                // decodeStream returns null for data that is not an image, which deliverBitmap
                // reports as DOWNLOAD_FAIL.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpConnection.disconnect();
                return bitmap;
            }
            httpConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs download off the main thread and hands the result back on it, where deliverBitmap or
     * onCancelled passes it to notifyResult.
     */
    class DownloadTask extends AsyncTask<Object, Integer, Bitmap> {

        private String url;

        // 下载结束后,将下载的结果传递
        protected void deliverBitmap(Bitmap result) {
            if (result != null) {
                // With a null or empty url nothing is reported here, and the timer, still running,
                // reports DOWNLOAD_FAIL when it ends.
                if (url != null && !url.equals("")) {
                    System.out.println("从网络加载图片啦.....");
                    // 在磁盘中保存获取到的图片
                    diskCache.saveBitmap(context.getApplicationContext(), url, result);
                    // 将下载的图片缓存到内存中
                    memoryCache.put(url, result);
                    notifyResult(LoadResult.DOWNLOAD_SUCCESS, result);
                }
            } else {
                notifyResult(LoadResult.DOWNLOAD_FAIL, null);
            }
        }

        protected Bitmap downloadInBackground(Object... params) {
            // Stored so that deliverBitmap, which runs later on the main thread, can key both
            // caches by this URL.
            url = (String) params[0];
            return download(url);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return downloadInBackground(params);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once the task has been cancelled.
            notifyResult(LoadResult.DOWNLOAD_CANCEL, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverBitmap(result);
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

    };

    /**
     * Must be called on the main thread, as AsyncTask.execute requires; the timer's callbacks are
     * posted to the thread that creates it.
     */
    public void fetch(Context context, String url, LoadCallback callback) {
        this.callback = callback;
        this.context = context;
        // onTick is empty because only the end of the three seconds matters.
        timeoutTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onFinish() {
                notifyResult(LoadResult.DOWNLOAD_FAIL, null);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        downloadTask = new DownloadTask();
        downloadTask.execute(url);
        // Started right after execute, so the three seconds cover the whole download, connecting
        // included.
        timeoutTimer.start();
    }
}
