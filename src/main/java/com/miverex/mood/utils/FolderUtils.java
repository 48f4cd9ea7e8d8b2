package com.miverex.mood.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders: downloaded audio and video, and pictures written for sharing.
 */
public class FolderUtils {

    /**
     * The folder that holds downloads, "download" in the app's files folder. Callers create it.
     */
    public static File getDownloadFile(Context context) {
        return new File(context.getFilesDir(), "download");
    }

    /**
     * Where the download of that url is kept once complete: the download folder plus the MD5 of
     * the url (the name DownloadService gives it). The file may not exist.
     */
    public static File existDownLoadFile(Context context, String url) {
        return new File(getDownloadFile(context), MD5Util.MD5(url));
    }

    /**
     * Writes the bitmap as a JPEG named fileName in the app's cache folder.
     */
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        writeJpeg(new File(context.getCacheDir(), fileName), bitmap);
    }

    /**
     * Writes the bitmap as a JPEG named fileName at the top of the external storage.
     */
    public static void saveBitmap(String fileName, Bitmap bitmap) {
        writeJpeg(new File(Environment.getExternalStorageDirectory(), fileName), bitmap);
    }

    private static void writeJpeg(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
