// Stand-in for KJFrame's KJBitmap: loads images over HTTP off the main thread, keeps them in a memory cache by url and shows them on a view.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class KJBitmap {
    /** Shared by all instances; sized in KB, an eighth of the heap. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The url each view should show last; a load for a recycled row's older url is dropped. */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();

    public void display(View view, String url) {
        display(view, url, 0, 0, 0);
    }

    /** Decodes at no less than width x height (power-of-two subsampling); defaultRes shows while loading and on failure. */
    public void display(final View view, final String url, final int width, final int height, final int defaultRes) {
        wanted.put(view, url);
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        showDefault(view, defaultRes);
        KJHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            CACHE.put(url, bitmap);
                        }
                        if (!url.equals(wanted.get(view))) {
                            return;
                        }
                        if (bitmap != null) {
                            show(view, bitmap);
                        } else {
                            showDefault(view, defaultRes);
                        }
                    }
                });
            }
        });
    }

    /** Shows the cached image for url, else defaultRes; never loads. */
    public void displayCacheOrDefult(View view, String url, int defaultRes) {
        wanted.put(view, url);
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            show(view, cached);
        } else {
            showDefault(view, defaultRes);
        }
    }

    private static Bitmap load(String url, int width, int height) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            KJHttp.copy(KJHttp.open(url).getInputStream(), bytes);
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (width > 0 && height > 0
                    && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static void showDefault(View view, int defaultRes) {
        if (defaultRes == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(defaultRes);
        } else {
            view.setBackgroundResource(defaultRes);
        }
    }
}
