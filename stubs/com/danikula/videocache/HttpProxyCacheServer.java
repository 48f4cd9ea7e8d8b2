// Replacement for danikula's videocache HttpProxyCacheServer (not served). There is no local
// proxy: getProxyUrl returns the file:// URI of the cached copy when the url has been cached
// (in the context's cache dir / "video-cache", named by the MD5 of the url); otherwise it returns
// the url itself, so the player streams it, and starts caching it in the background (downloaded
// with HttpURLConnection to a temp file, renamed when complete).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File mCacheDir;
    /** The urls being downloaded now. */
    private final Set<String> mLoading = new HashSet<String>();

    public HttpProxyCacheServer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File file = new File(mCacheDir, md5(url));
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        startCaching(url, file);
        return url;
    }

    private void startCaching(final String url, final File file) {
        synchronized (mLoading) {
            if (!mLoading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(mCacheDir, file.getName() + ".download");
                try {
                    mCacheDir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(temp);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (!temp.renameTo(file)) {
                        temp.delete();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed", e);
                    temp.delete();
                } finally {
                    synchronized (mLoading) {
                        mLoading.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
