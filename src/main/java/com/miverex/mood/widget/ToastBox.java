package com.miverex.mood.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast with a text or a string resource.
 */
public class ToastBox {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
