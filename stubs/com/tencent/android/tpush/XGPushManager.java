/*
 * Stand-in for Tencent XG push, which can't be had here: no push is ever registered or received.
 * unregisterPush does nothing, and onActivityStarted answers null, as XG does for an activity
 * that was not opened from a notification click.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    public static void unregisterPush(Context context) {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }
}
