/*
 * Stand-in for MobSDK (the Mob platform behind ShareSDK and SMSSDK), which can't be had here:
 * init records nothing and does nothing.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
