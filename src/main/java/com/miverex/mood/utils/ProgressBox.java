package com.miverex.mood.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "please wait" dialog of the app: show() opens it with a message (closing any earlier
 * one), disMiss() closes it.
 */
public class ProgressBox {

    private static ProgressDialog dialog;

    public static void show(Context context, String msg) {
        disMiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static void disMiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
