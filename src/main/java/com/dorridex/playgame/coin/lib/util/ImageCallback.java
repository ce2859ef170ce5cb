/*
 * Receives ImageLoader's result for url; drawable is null if fetching failed.
 */
package com.dorridex.playgame.coin.lib.util;

import android.graphics.drawable.Drawable;

/**
 * 图片加载完成回调，在主线程调用
 */
public interface ImageCallback {
    void onImageLoaded(String url, Drawable drawable);
}
