package com.miverex.mood.medicine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.miverex.mood.bean.Clock;

import java.util.Calendar;

/**
 * The medicine reminders' alarms: a reminder that is on rings every day at its time ("HH:mm") by
 * opening ClockActivity with the time in EXTRA_RING.
 */
public class ClockAlarm {

    public static final String EXTRA_RING = "ringTime";

    /** Sets the reminder's daily alarm, or takes it away when the reminder is off. */
    public static void set(Context context, Clock clock) {
        if (clock.getIsDisabled() != 0) {
            cancel(context, clock);
            return;
        }
        String[] time = clock.getRemindTime().split(":");
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= now) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The wait until that time, counted on the clock that runs on while the phone sleeps.
        alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + at.getTimeInMillis() - now,
                AlarmManager.INTERVAL_DAY, operation(context, clock));
    }

    public static void cancel(Context context, Clock clock) {
        alarmManager(context).cancel(operation(context, clock));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** One alarm per reminder, told apart by the reminder's id. */
    private static PendingIntent operation(Context context, Clock clock) {
        Intent intent = new Intent(context, ClockActivity.class);
        intent.putExtra(EXTRA_RING, clock.getRemindTime());
        return PendingIntent.getActivity(context, clock.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
