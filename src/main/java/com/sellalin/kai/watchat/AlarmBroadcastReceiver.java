/*
 * Receives the alarm broadcast scheduled by AlarmService and starts that service again, which
 * schedules the next alarm, so the two form a repeating loop. Every received broadcast is logged
 * with the current time, whatever its action.
 */
package com.sellalin.kai.watchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Date;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private LocalBroadcastManager localBroadcastManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equals("intent_alarm_log")){
            //定时到了使用startService方法重新启动服务
            Intent i = new Intent(context, AlarmService.class);
            context.startService(i);
        }
        Log.i("ssss", "run: executed at " + new Date().toString());
    }
}
