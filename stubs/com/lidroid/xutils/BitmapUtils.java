/* Replacement for xUtils 2's BitmapUtils (not served by any registry): loads an image from an
   http(s) address or a file path on a pool thread, decodes it with BitmapFactory and sets it into
   the view on the main thread (an ImageView's image, else the view's background). The loading
   image shows meanwhile; the failure image when the address is empty or the load fails. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The address each view waits for (main thread only): a reused list row shows only its latest. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public <T extends View> void display(final T container, final String uri) {
        PENDING.put(container, uri);
        if (uri == null || uri.length() == 0) {
            setResource(container, loadFailedImage);
            return;
        }
        setResource(container, loadingImage);
        final Bitmap.Config config = bitmapConfig;
        final int failedImage = loadFailedImage;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(uri, config);
                } catch (IOException e) {
                    Log.w("BitmapUtils", "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) {
                            return;
                        }
                        PENDING.remove(container);
                        if (result == null) {
                            setResource(container, failedImage);
                        } else if (container instanceof ImageView) {
                            ((ImageView) container).setImageBitmap(result);
                        } else {
                            container.setBackground(new BitmapDrawable(container.getResources(), result));
                        }
                    }
                });
            }
        });
    }

    private static void setResource(View view, int resId) {
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Decodes the image at an http(s) address or a file path; null when it is not an image. xUtils
     * 3's replacement (org.xutils.ImageManager) decodes through here too.
     */
    public static Bitmap decode(String uri, Bitmap.Config config) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri, options);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
