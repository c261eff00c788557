/*
 * Maps URLs to bitmaps held through soft references, so the garbage collector may free them under
 * memory pressure; get then returns null, just like a miss. The map is created on the first put.
 */
package com.peldevik.image.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

// 使用内存进行图片缓存
public class MemoryImageCache {

    private HashMap<String, SoftReference<Bitmap>> cache;

    public Bitmap get(String url) {
        if (cache != null && cache.containsKey(url)) {
            return cache.get(url).get();
        }
        return null;
    }

    public void put(String url, Bitmap bitmap) {
        if (cache == null) {
            cache = new HashMap<String, SoftReference<Bitmap>>();
        }
        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
        cache.put(url, softReference);
    }
}
