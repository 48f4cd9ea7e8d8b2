package com.miverex.mood.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.miverex.mood.AppContext;

/**
 * Facts about the installed app and the device screen.
 */
public class DeviceUtil {

    /**
     * The app's versionName from the package manager, e.g. "1.0".
     */
    public static String getVersionName() {
        Context context = AppContext.context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * dp to pixels for the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }

    /**
     * Opens the system settings page of this app (where its permissions are granted). The
     * context may be the application context.
     */
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
