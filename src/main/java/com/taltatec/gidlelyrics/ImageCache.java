/*
 * Process-wide singleton around an LruCache keyed by asset path. loadDrawable either returns a hit
 * or starts the caller's ImageLoadTask. That task's onPostExecute calls put, so the cache fills
 * only through loads that complete.
 */
package com.taltatec.gidlelyrics;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The decoded asset images of this process, by asset path, up to an eighth of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        // The limit is counted in bytes because sizeOf returns each bitmap's byte count; a 64 MB
        // heap allows 8 MB of bitmaps.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so that two threads calling at once cannot create two caches.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * The cached drawable, or null after the task has been started to load it.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // On a miss the task starts here on the shared pool, so the caller must not execute it
            // again, since an AsyncTask runs only once. On a hit the task is left pending.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
