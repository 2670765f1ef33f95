/*
 * Runs a background loop about once a second that checks recent app foreground changes and the
 * clock. When a configured class comes to the foreground and its preference switch is on, or when
 * the saved alarm time is reached with the alarm switch on, it sends a local broadcast that
 * MainActivity turns into a system notification. The weather path fetches JSON from the configured
 * URL on a separate thread and formats the first "lives" entry. Creating the service also
 * re-toggles the notification listener component.
 */
package com.sellalin.kai.watchat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

public class ListenService extends Service {
    public ListenService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Disabling and then re-enabling the listener component makes the system rebind
        // NotificationService.
        toggleNotificationListenerService();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception in one tick is printed and the loop goes on; it stops only when
                // onDestroy clears running, after the current sleep.
                while (running) {
                    try {
                        Thread.sleep(1000);
                        getTaskers();
                        getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    /**
     * Volatile so the loop thread sees the write that onDestroy makes on the main thread.
     */
    private volatile boolean running = true;

    /**
     * Reassigned on each tick and read later by the fetch thread and by json.
     */
    SharedPreferences preferences;
    private int pre_minute;
    /**
     * Minute count since the epoch of the last fetch; -1 means none yet, so at most one fetch runs
     * per matching minute.
     */
    private long fetchedMinute = -1;

    public void getTime() {
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);  //获取小时
        int minute = cal.get(Calendar.MINUTE);   //获取分钟
        pre_minute = minute;
        int sec = cal.get(Calendar.SECOND);
        Log.d("sx", hour + ":" + minute);
        // Each tick takes just over a second, so a tick can skip second 1: the fetch runs at the
        // first tick from second 1 on, once in the chosen minute. With the defaults 7 and 0, that
        // is 07:00:01 when alarm is on.
        long thisMinute = cal.getTimeInMillis() / 60000;
        if (hour == preferences.getInt("Hour", 7) && minute == preferences.getInt("minute", 0) && preferences.getBoolean("alarm", false) && sec >= 1 && thisMinute != fetchedMinute) {
            fetchedMinute = thisMinute;
            // The fetch runs on its own thread because connect blocks and would otherwise stall
            // the one-second loop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The city code defaults to 110101 when none has been picked in
                        // MainActivity. The URL before it is the "weatherurl" setting.
                        HttpClient t1 = new HttpClient(preferences.getString("weatherurl", "https://restapi.amap.com/v3/weather/weatherInfo?key=YOUR_AMAP_KEY&city=") + preferences.getString("city", "110101"));
// 连接服务器
                        String info = t1.connect();
                        json(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    private LocalBroadcastManager localBroadcastManager;

    /**
     * A missing key, an empty "lives" array or a non-JSON reply throws, and the catch drops it, so
     * no notification is sent. The text joins four labelled parts: the city name from preferences,
     * then weather, temperature and wind power from the first entry.
     */
    public void json(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            Log.d("sx", jsonObject.toString());
            jsonObject = jsonObject.getJSONArray("lives").getJSONObject(0);
            String city = "城市：" + preferences.getString("cityname", "北京市") + "，";
            String weather = "天气：" + jsonObject.getString("weather") + "，";
            String temperature = "温度：" + jsonObject.getString("temperature") + "度，";
            String windpower = "风力：" + jsonObject.getString("windpower") + "级";
            notifyit("天气预报", city + weather + temperature + windpower);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules one broadcast to AlarmBroadcastReceiver a second ahead by wall-clock time, waking
     * the device.
     */
    public void setTime() {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int ms = 1000;
        long triggerAtTime = System.currentTimeMillis() + ms;
        Intent i = new Intent(this, AlarmBroadcastReceiver.class);
        i.setAction("intent_alarm_log");
        //定时向AlarmBroadcastReceiver发送广播
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);

    }

    /**
     * LocalBroadcastManager delivers only inside this process, so the message reaches
     * MainActivity's receiver only while it is registered; the "action" extra of "call" selects
     * that receiver's immediate-notification path.
     */
    private void notifyit(String title, String content) {
        Intent s = new Intent("com.kai.watchat.notify");
        s.putExtra("android.title", title);
        s.putExtra("android.text", content);
        s.putExtra("action", "call");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(s);
    }

    /**
     * The one-second query window matches the loop period, so each tick looks at roughly the
     * events since the previous tick.
     */
    public void getTaskers() {
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
//获取当前系统时间，
        long timeEnd = System.currentTimeMillis();
//开始时间
        long timeStart = timeEnd - 1000;

//计算前1s内的事件
        UsageEvents usageEvents = usm.queryEvents(timeStart, timeEnd);
//用于存储事件
        UsageEvents.Event event = new UsageEvents.Event();
//循环，将每个事件对应的类名取出来
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
//前台事件
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                String name = event.getClassName();

                Log.d("sjx", name);
// 当前的每个类名都会被循环到这，需要把自己需要判断的类名配置进去
                if (name.equals("com.tencent.mm.plugin.voip.ui.VideoActivity") && preferences.getBoolean("wechatcall", false)) {
                    notifyit("微信通话", "请及时查看！");
                } else if (name.equals("com.tencent.av.ui.VideoInviteFull") && preferences.getBoolean("qqcall", false)) {
                    notifyit("QQ通话", "请及时查看！");
                }
            }
        }
    }

    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
