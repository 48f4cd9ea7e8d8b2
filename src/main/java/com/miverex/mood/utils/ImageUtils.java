package com.miverex.mood.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.miverex.mood.bean.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture work: snapshots of views, joining two pictures, saving to the gallery and turning
 * photos upright.
 */
public class ImageUtils {

    /**
     * Saves the bitmap as a JPEG in the device's Pictures folder, lets the gallery know of it and
     * tells the user how it went. Returns the file's path, or null when it could not be written.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "mood_" + System.currentTimeMillis() + ".jpg");
        try {
            writeJpeg(file, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
        return file.getAbsolutePath();
    }

    /**
     * Draws the view as it is laid out now into a bitmap; null when it has no size yet.
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One picture made of the first with the second below it, the second scaled to the first's
     * width. Null when the first is null.
     */
    public static Bitmap newBitmap(Bitmap top, Bitmap bottom) {
        if (top == null) {
            return null;
        }
        int width = top.getWidth();
        int bottomHeight = bottom.getHeight() * width / bottom.getWidth();
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, null, new Rect(0, top.getHeight(), width, top.getHeight() + bottomHeight), null);
        return result;
    }

    /**
     * Turns the picture's file by degree (clockwise) so it shows upright, writes the result as a
     * new JPEG in the cache folder and points the picture at it.
     */
    public static void dealDegreePicture(Context context, int degree, Picture picture) {
        Bitmap source = BitmapFactory.decodeFile(picture.getThumbUrl());
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        File file = new File(context.getCacheDir(), "rotated_" + System.currentTimeMillis() + ".jpg");
        try {
            writeJpeg(file, rotated);
            picture.setThumbUrl(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeJpeg(File file, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
