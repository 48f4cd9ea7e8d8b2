/* Replacement for xUtils 3's image manager (not served by any registry): loads an image from an
   http(s) address or a file path on a pool thread, decodes it as xUtils 2's replacement does
   (com.lidroid.xutils.BitmapUtils.decode), cuts it to a circle if the options say so, and hands it
   over on the main thread: into an ImageView (the failure drawable when the address is empty or
   the load fails), or to a callback as a Drawable. */
package org.xutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ImageManager {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "x.image");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The address each view waits for (main thread only): a reused list row shows only its latest. */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    public void bind(ImageView view, String url) {
        bind(view, url, new ImageOptions.Builder().build());
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        pending.put(view, url);
        if (url == null || url.length() == 0) {
            showPlaceholder(view, options.getFailureDrawableId(), options);
            return;
        }
        showPlaceholder(view, options.getLoadingDrawableId(), options);
        load(url, options, new Result() {
            @Override
            public void done(Bitmap bitmap, Throwable error) {
                if (!url.equals(pending.get(view))) {
                    return;
                }
                pending.remove(view);
                if (bitmap == null) {
                    showPlaceholder(view, options.getFailureDrawableId(), options);
                } else {
                    view.setScaleType(options.getImageScaleType());
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void loadDrawable(String url, ImageOptions options, final Callback.CommonCallback<Drawable> callback) {
        load(url, options, new Result() {
            @Override
            public void done(Bitmap bitmap, Throwable error) {
                if (bitmap == null) {
                    callback.onError(error, false);
                } else {
                    callback.onSuccess(new BitmapDrawable(Resources.getSystem(), bitmap));
                }
                callback.onFinished();
            }
        });
    }

    private interface Result {
        void done(Bitmap bitmap, Throwable error);
    }

    private static void showPlaceholder(ImageView view, int resId, ImageOptions options) {
        if (resId != 0) {
            view.setScaleType(options.getPlaceholderScaleType());
            view.setImageResource(resId);
        }
    }

    /** Decodes on a pool thread, then calls result on the main thread. */
    private static void load(final String url, final ImageOptions options, final Result result) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = BitmapUtils.decode(url, options.getConfig());
                    if (bitmap == null) {
                        error = new IOException("not an image: " + url);
                    } else if (options.isCircular()) {
                        bitmap = circle(bitmap);
                    }
                } catch (IOException e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(loaded, failure);
                    }
                });
            }
        });
    }

    /** The centre square of the bitmap, cut to a circle. */
    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
