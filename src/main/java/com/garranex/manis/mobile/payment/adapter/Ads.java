/*
 * Supplies a ViewPager with one stretched ImageView per banner URL. instantiateItem looks in the
 * shared BitmapCache first. On a miss it requests the image from the app-wide Volley ImageLoader
 * in MySingleton and caches any bitmap it receives. Each page's view is also its key object, which
 * isViewFromObject and destroyItem rely on.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garranex.manis.mobile.payment.volley.BitmapCache;
import com.garranex.manis.mobile.payment.volley.MySingleton;

import java.util.List;

/**
 * Home banner: one image page per URL. A loaded image is kept in bitmapCache for the next page
 * built from the same URL.
 */
public class Ads extends PagerAdapter {
    private Context context;
    private List<String> urls;
    private BitmapCache bitmapCache;

    public Ads(Context context, List<String> urls, BitmapCache bitmapCache) {
        this.context = context;
        this.urls = urls;
        this.bitmapCache = bitmapCache;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so a plain identity check
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = urls.get(position);
        final ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (bitmapCache.getBitmap(url) != null) {
            imageView.setImageBitmap(bitmapCache.getBitmap(url));
        } else {
            MySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageListener can be called first with no bitmap while the load is
                    // still running; this check skips that call, so only a real bitmap is cached
                    // and shown.
                    if (response.getBitmap() != null) {
                        bitmapCache.addBitmap(url, response.getBitmap());
                        imageView.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load leaves the page blank; nothing retries it.
                    error.printStackTrace();
                }
            });
        }
        // The view is added before it is returned, and destroyItem later removes this same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
