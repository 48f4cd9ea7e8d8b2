/* Replacement for xUtils 2's LogUtils (not served by any registry): writes to android.util.Log
   under the calling class's name. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void i(String content) {
        String className = new Throwable().getStackTrace()[1].getClassName();
        Log.i(className.substring(className.lastIndexOf('.') + 1), content);
    }
}
