package com.miverex.mood.utils;

import android.content.Context;

/**
 * Unit conversions for sizes set in code.
 */
public class DisplayUtil {

    /**
     * dp to pixels for the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
    }
}
