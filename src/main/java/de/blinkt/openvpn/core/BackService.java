/*
 * While started, schedules BackReceiver on a one-minute inexact repeating alarm so a heartbeat is
 * sent roughly every minute; onDestroy cancels that alarm.
 */
package de.blinkt.openvpn.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class BackService extends Service {
    /**
     * Held so a later startAlarm or onDestroy can cancel the current alarm.
     */
    PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startAlarm();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (null != pendingIntent) {
            mAlarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }
    }

    public void startAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling before re-creating keeps repeated start commands down to one alarm.
        if (null != pendingIntent) {
            mAlarmManager.cancel(pendingIntent);
        }
        Intent alarmIntent = new Intent(this, BackReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 16, alarmIntent, 0);
        // The first trigger is now, then every 1 * 60 * 1000 = 60000 ms; inexact timing allows the
        // system to shift or batch deliveries.
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 1 * 60 * 1000, pendingIntent);
    }
}
