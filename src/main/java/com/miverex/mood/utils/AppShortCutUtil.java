package com.miverex.mood.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Shows a count on the app's home-screen shortcut through the launcher's shortcut broadcasts
 * (com.android.launcher.action.UNINSTALL_SHORTCUT / INSTALL_SHORTCUT): the shortcut is put back
 * with the app icon and the count painted on its corner. Launchers that support these
 * broadcasts need the INSTALL_SHORTCUT / UNINSTALL_SHORTCUT permissions in the manifest; from
 * Android 8 the system ignores them for apps built for Android 8 or later.
 */
public class AppShortCutUtil {

    private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Replaces the shortcut that opens clazz with one whose icon carries num in a red circle
     * (with a white ring when isStroke). With isShowNum false, or a count of "0", the icon is
     * the plain app icon.
     */
    public static void addNumShortCut(Context context, Class<?> clazz, boolean isShowNum, String num, boolean isStroke) {
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Intent launch = new Intent(context, clazz);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent remove = new Intent(ACTION_UNINSTALL);
        remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(remove);

        Intent add = new Intent(ACTION_INSTALL);
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon(context, isShowNum && !"0".equals(num) ? num : null, isStroke));
        add.putExtra("duplicate", false);
        context.sendBroadcast(add);
    }

    private static Bitmap icon(Context context, String num, boolean isStroke) {
        Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        int size = appIcon.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        appIcon.setBounds(0, 0, size, size);
        appIcon.draw(canvas);
        if (num == null) {
            return bitmap;
        }
        float radius = size / 6f;
        float cx = size - radius - 1;
        float cy = radius + 1;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isStroke) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            radius = radius * 0.85f;
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius * (num.length() > 2 ? 0.9f : 1.2f));
        canvas.drawText(num, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }
}
