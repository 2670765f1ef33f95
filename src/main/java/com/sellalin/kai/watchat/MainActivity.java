/*
 * Shows four feature switches whose states are saved in the "data" preferences under keys that the
 * services read, checks the usage-access and notification-access permissions, and starts the
 * services. Switching on the weather row opens an hour-and-minute picker, and its result, saved on
 * dismiss, decides whether the switch stays on. Tapping that row opens a city picker whose result
 * is saved as the city id and name. A local broadcast receiver turns messages from ListenService
 * and NotificationService into a system notification that is posted and cleared at once.
 */
package com.sellalin.kai.watchat;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lljjcoder.style.citylist.CityListSelectActivity;
import com.lljjcoder.style.citylist.bean.CityInfoBean;
import com.lljjcoder.style.citylist.utils.CityListLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private IntentFilter intentFilter;
    private NotificationReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    static final String UPDATE = "com.baidu.notifymgr.NOTIFICATION_LISTENER_EXAMPLE";
    static final String EVENT = "notification_event";
    static final String ICON_S = "small_icon";
    static final String View_L = "view_large";
    static final String VIEW_S = "view_small";
    private RecyclerView list;
    private SharedPreferences preferences;
    /**
     * Parallel to command: title i is shown for the switch saved under key command[i], so position
     * 3 is the weather alarm and position 0 the notification relay.
     */
    private String[] titles = new String[]{"微信代收通知", "QQ来电提醒", "微信来电提醒", "定时推送天气预报到手机"};
    private String[] command = new String[]{"weixindaishou", "qqcall", "wechatcall", "alarm"};
    /**
     * Filled from preferences in onCreate and handed to the adapter, which reads it only when
     * binding.
     */
    private List<Boolean> switchs = new ArrayList<Boolean>();
    private Adapter adapter;
    private  View city;
    /**
     * Set true by the time picker's select callback; the dismiss callback uses it to decide the
     * final switch state.
     */
    private boolean switch_weather=false;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // City data is loaded before CityListSelectActivity can be opened from the list.
        CityListLoader.getInstance().loadCityData(MainActivity.this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.kai.watchat.notify");
        receiver = new NotificationReceiver();
        // Paired with the unregister in onDestroy; broadcasts sent while no activity is registered
        // are not received.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        list = (RecyclerView) this.findViewById(R.id.list);
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        for (int i = 0; i < command.length; i++) {
            switchs.add(preferences.getBoolean(command[i], false));
        }


        adapter = new Adapter(Arrays.asList(titles), switchs,MainActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        adapter.setOnItemClickListener(new Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Kept so onActivityResult can write the chosen city into this row's subtext; only
                // row 3 opens the picker, under request code 50.
                city=view;
                if (position == 3) {
                    Intent intent = new Intent(MainActivity.this, CityListSelectActivity.class);
                    startActivityForResult(intent, 50);
                }

            }
        });
        adapter.setOnSwicthClickListener(new Adapter.OnSwicthClickListener() {
            @Override
            public void OnClick(int position, boolean checked, CompoundButton buttonView) {
                // One editor is shared with the picker callbacks, which commit it later.
                SharedPreferences.Editor editor = preferences.edit();

                 // Example: the user turns the weather switch on and closes the picker without
                 // choosing. switch_weather stays false, so dismiss calls setChecked(false), which
                 // changes the state and calls this method again with checked false, taking the
                 // ListenService branch and writing "alarm" false. If a time was chosen,
                 // setChecked(true) changes nothing and fires no second call.
                 if (checked && position == 3){
                     switch_weather =false;
                     TimePickerView pvTime = new TimePickerBuilder(MainActivity.this, new OnTimeSelectListener() {
                         @Override
                         public void onTimeSelect(Date date, View v) {//选中事件回调
                             // The 24-hour "HH:mm" text, e.g. "07:30", splits into Hour 7 and
                             // minute 30, the values ListenService compares against the clock.
                             SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");//这里的格式可以自己修改
                             String[] time = simpleDateFormat.format(date).split(":");
                             editor.putInt("Hour", Integer.parseInt(time[0]));
                             editor.putInt("minute", Integer.parseInt(time[1]));
                             switch_weather = true;

                         }
                     })
                             .setType(new boolean[]{false, false, false, true, true, false})
                             .setOutSideCancelable(true)
                             .build();
                     pvTime.show();
                     pvTime.setKeyBackCancelable(true);
                     pvTime.setOnDismissListener(new OnDismissListener() {
                         @Override
                         public void onDismiss(Object o) {
                             buttonView.setChecked(switch_weather);
                             editor.putBoolean("alarm", switch_weather);
                             editor.commit();

                         }
                     });
                     // Returns before the generic write below; "alarm" is saved by the dismiss
                     // callback instead.
                     return;

                 } else if (position == 0) {
                    Intent t1 = new Intent(MainActivity.this, NotificationService.class);
                    startService(t1);
                }else {
                     Intent t3 = new Intent(MainActivity.this, ListenService.class);
                     startService(t3);
                 }
                // Saves the state under the row's key; for position 3 this runs only on switch-off
                // and writes "alarm" false.
                editor.putBoolean(command[position], checked);
                editor.commit();
            }
        });


        // ListenService's usage-event query needs usage access, so the settings screen opens when
        // the app-op is not allowed.
        if (!isUserageListenerEnabled(this)) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_USAGE_ACCESS_SETTINGS");
            }
            startActivity(intent);
        }
        // Services start here only when notification access is already granted; otherwise only the
        // settings screen opens.
        if (!isNotificationListenerEnabled(this)) {

            openNotificationListenSettings();
        } else {
            Intent i = new Intent(this, NotificationService.class);
            startService(i);
            Intent t3 = new Intent(this, ListenService.class);
            startService(t3);
            Intent t2 = new Intent(this, AlarmService.class);
            startService(t2);
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only for the city request and RESULT_OK.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
        CityInfoBean cityInfoBean = data.getExtras().getParcelable("cityinfo");
            if (cityInfoBean != null) {
                ((TextView)this.city.findViewById(R.id.subtext)).setText(cityInfoBean.getName());
                SharedPreferences preferences= this.getSharedPreferences("data",MODE_PRIVATE);
                SharedPreferences.Editor editor= preferences.edit();
                // The id is appended to the weather URL by ListenService; the name is shown in the
                // adapter's last row and in the weather text.
                editor.putString("city",cityInfoBean.getId());
                editor.putString("cityname",cityInfoBean.getName());
                editor.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
    }


    /**
     * True when this package is among those the user has enabled as notification listeners.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not enabled.
     */
    public boolean isUserageListenerEnabled(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    public void openNotificationListenSettings() {
        try {
            Intent intent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            // If no settings activity can handle the intent, the exception is only printed.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the flag that the time-picker callbacks read.
     */
    public  void setWeather(boolean is){
       this.switch_weather=is;
    }
    /**
     * Handles "com.kai.watchat.notify" broadcasts from both services, with the content text built
     * as "(" + title + ")" + text, so title "A" and text "B" give "(A)B". For an "action" of
     * "call", a notification is posted at once and again after 500 ms. When the extras have no
     * "action" string, getString returns null, the equals call throws, and the catch leaves only
     * the delayed post.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle bundle = intent.getExtras();
            try {
                if (bundle.getString("action").equals("call")) {
                    Notification notify;
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  //获取通知管理器
                    Notification.Builder mBuilder = new Notification.Builder(MainActivity.this)
                            .setContentText("(" + bundle.getString("android.title") + ")" + bundle.getString("android.text"))
                            .setContentTitle("微信")

                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher);

                    notify = mBuilder.build();
                    // Posts under id 2, then cancelAll removes every notification this app is
                    // showing, so the alert does not stay in the shade.
                    manager.notify(2, notify);
                    manager.cancelAll();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    Notification notify;
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  //获取通知管理器
                    Notification.Builder mBuilder = new Notification.Builder(MainActivity.this)
                            .setContentText("(" + bundle.getString("android.title") + ")" + bundle.getString("android.text"))
                            .setContentTitle("微信")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher);

                    notify = mBuilder.build();
                    manager.notify(2, notify);
                    manager.cancelAll();
                }
            };
            // Each broadcast creates a new Timer whose thread runs the task once, 500 ms later.
            new Timer().schedule(t, 500);

        }
    }
}
