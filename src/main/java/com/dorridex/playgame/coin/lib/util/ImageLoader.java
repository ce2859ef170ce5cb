/*
 * Loads drawables from URLs into a process-wide cache of soft references, guarded by synchronizing
 * on the map. loadDrawable answers a cache hit at once and otherwise returns null, handing the
 * download to TaskExecutor. fetch caches any decoded image, and the result is posted to the main
 * looper for the callback.
 */
package com.dorridex.playgame.coin.lib.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dorridex.playgame.coin.lib.net.TaskExecutor;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片加载：有缓存时直接返回，否则后台加载后通过回调在主线程交回
 */
public class ImageLoader {
    /**
     * Soft references let the garbage collector drop images under memory pressure; a cleared
     * reference counts as a miss.
     */
    private static final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param cacheOnly 为true时只查缓存，不发起加载
     * @return 已缓存的图片，没有时为null
     */
    public static Drawable loadDrawable(boolean cacheOnly, final String url, final ImageCallback callback) {
        synchronized (cache) {
            SoftReference<Drawable> ref = cache.get(url);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        // A cache hit never invokes the callback. On a miss with cacheOnly false, null is returned
        // now and the callback runs later, even with a null drawable. Pending loads are not
        // tracked, so each uncached call starts its own fetch.
        if (!cacheOnly) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Drawable drawable = fetch(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onImageLoaded(url, drawable);
                            }
                        }
                    });
                }
            });
        }
        return null;
    }

    private static Drawable fetch(String url) {
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            Drawable drawable = Drawable.createFromStream(is, url);
            // Only decoded images are cached, so a URL that failed is fetched again on its next
            // request.
            if (drawable != null) {
                synchronized (cache) {
                    cache.put(url, new SoftReference<Drawable>(drawable));
                }
            }
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
