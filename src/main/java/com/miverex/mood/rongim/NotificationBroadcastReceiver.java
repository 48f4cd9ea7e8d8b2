/*
 * Handles taps on and dismissals of a chat notification. A "notification_clicked" action also
 * opens the message screen, and every call cancels the notification whose id came in the "type"
 * extra.
 */
package com.miverex.mood.rongim;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miverex.mood.other.MsgActivity;

/**
 * 客服消息通知的点击与清除：点击打开消息页，两种情况都清掉该通知（通知 id 即 "type"）
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a "type" extra the id is -1, and that value is still passed to cancel.
        int type = intent.getIntExtra("type", -1);
        if ("notification_clicked".equals(intent.getAction())) {
            Intent msgIntent = new Intent(context, MsgActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(msgIntent);
        }
        // The cancel runs for every action this receiver gets, not only for clicks.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(type);
    }
}
