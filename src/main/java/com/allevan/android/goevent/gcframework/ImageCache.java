/*
 * Keeps one process-wide, lazily built LRU map from names to bitmaps, sized in kilobytes against
 * the VM's maximum heap. Callers fetch the shared instance, then get, put or flush it.
 */
package com.allevan.android.goevent.gcframework;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded design bitmaps by name, kept in memory up to an eighth of the heap.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> bitmaps;

    private ImageCache() {
        // Budget in KB: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        bitmaps = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The +1 rounds up, so even a bitmap under 1 KB costs 1 KB of the budget.
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    /**
     * Empties the cache.
     */
    public void flush() {
        bitmaps.evictAll();
    }
}
