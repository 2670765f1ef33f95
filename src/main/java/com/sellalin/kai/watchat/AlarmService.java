/*
 * Keeps a repeating alarm going: each start schedules a wake-up broadcast half a second later, and
 * the receiver starts this service again. Binding is not supported.
 */
package com.sellalin.kai.watchat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

public class AlarmService extends Service {
    private static final String TAG = "LongRunningService";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
        // ELAPSED_REALTIME_WAKEUP counts from boot, so a wall-clock change doesn't move the
        // trigger, and it wakes the device if asleep.
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int ms = 500;
        long triggerAtTime = SystemClock.elapsedRealtime() + ms;
        Intent i = new Intent(this, AlarmBroadcastReceiver.class);
        i.setAction("intent_alarm_log");
        //定时向AlarmBroadcastReceiver发送广播
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        return super.onStartCommand(intent, flags, startId);
    }

}
