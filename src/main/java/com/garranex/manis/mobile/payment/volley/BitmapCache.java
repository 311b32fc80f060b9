package com.garranex.manis.mobile.payment.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps the last 20 downloaded images by URL; also the cache of MySingleton's ImageLoader.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache = new LruCache<>(20);

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        addBitmap(url, bitmap);
    }

    public void addBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
