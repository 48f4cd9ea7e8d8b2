/*
 * Stand-in for Qiniu's UploadManager: the Qiniu cloud can't be had here, so put() stores the file
 * in a local folder under the given key, as the cloud would keep it. The folder is the one named
 * by the system property "qiniu.dir", else "qiniu" in the app's files dir. The handler hears on
 * the main looper: OK with {"key", "hash" (hex SHA-1 of the content)}, or not OK on an I/O error.
 * The token is not checked.
 */
package com.qiniu.android.storage;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadManager {

    public void put(File file, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        ResponseInfo info;
        JSONObject response = null;
        try {
            String hash = store(file, new File(storeDir(), key));
            response = new JSONObject();
            response.put("key", key);
            response.put("hash", hash);
            info = new ResponseInfo(200, null);
        } catch (IOException e) {
            info = new ResponseInfo(-1, e.toString());
        } catch (JSONException e) {
            info = new ResponseInfo(-1, e.toString());
        }
        final ResponseInfo finalInfo = info;
        final JSONObject finalResponse = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, finalInfo, finalResponse);
            }
        });
    }

    private static File storeDir() {
        String dir = System.getProperty("qiniu.dir");
        if (dir != null) {
            return new File(dir);
        }
        return new File(ActivityThread.currentApplication().getFilesDir(), "qiniu");
    }

    /** Copies source to target and returns the hex SHA-1 of what was copied. */
    private static String store(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sha1.update(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
