package com.renvoto.icare.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from web addresses into ImageViews on background threads, keeping them in a
 * memory cache keyed by address. A failed load leaves the view as it was.
 */
public class ImageLoader {
    // 所有实例共用的下载线程
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    // 内存缓存，按占用的KB计算，最多用可用内存的1/8
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * The address each ImageView asked for last. A list row reused for another address must not
     * get the older picture when that load finishes.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Handler handler = new Handler(Looper.getMainLooper());

    // Pictures are kept in memory only, so the context is not needed.
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            // 已缓存的图片直接显示
            imageView.setImageBitmap(bitmap);
        } else {
            executorService.submit(new PhotoLoader(url, imageView));
        }
    }

    // 下载并解码图片，失败返回null
    private Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 该ImageView是否已经改为请求别的地址
    private boolean imageViewReused(String url, ImageView imageView) {
        String tag = imageViews.get(imageView);
        return tag == null || !tag.equals(url);
    }

    private class PhotoLoader implements Runnable {
        private String url;
        private ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (imageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                return;
            }
            memoryCache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, where the adapter changes the request.
                    if (!imageViewReused(url, imageView)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
