/*
 * Finds an image for a URL by trying the memory cache, then the disk cache, then the network, and
 * calls the callback with the first hit. A cache hit calls back at once on the caller's thread,
 * and a disk hit is also copied into memory for the next load. A miss hands off to a NetworkLoader
 * that shares both caches and reports later.
 */
package com.peldevik.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {

    private MemoryImageCache memoryCache;
    private DiskImageCache diskCache;

    public enum LoadResult {
        DOWNLOAD_SUCCESS, DOWNLOAD_FAIL, DOWNLOAD_CANCEL
    }

    public ImageLoader() {
        memoryCache = new MemoryImageCache();
        diskCache = new DiskImageCache();
    }

    public interface LoadCallback {
        public void onResult(LoadResult result, Bitmap resultImage);
    }

    public void load(Context context, String url, LoadCallback callback) {
        // 首先判断图片是否在内存中
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            System.out.println("从内存中加载");
            callback.onResult(LoadResult.DOWNLOAD_SUCCESS, bitmap);
            return;
        }
        // 再判断图片是否在磁盘指定目录下
        bitmap = diskCache.loadBitmap(context, url);
        if (bitmap != null) {
            System.out.println("从本地加载");
            memoryCache.put(url, bitmap);
            callback.onResult(LoadResult.DOWNLOAD_SUCCESS, bitmap);
            return;
        }
        // 最后只能从网络上下载
        // A loader holds one download's callback, task and timer, so each download gets its own.
        new NetworkLoader(diskCache, memoryCache).fetch(context.getApplicationContext(), url, callback);
        System.out.println("从网络加载");
    }

}
