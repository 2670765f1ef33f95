/*
 * Listens to every posted notification and, when the "weixindaishou" preference is on and the
 * notification's "android.substName" extra equals the relay label, forwards all its extras as a
 * local broadcast to MainActivity's receiver. It can also check whether this listener is running
 * in its own process and re-toggle its component if not.
 */
package com.sellalin.kai.watchat;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

public class NotificationService extends NotificationListenerService {

    public static final String COMMAND = "com.canking.COMMAND_NOTIFICATION_LISTENER_SERVICE";
    public static final String COMMAND_EXTRA = "command";
    public static final String CANCEL_ALL = "clearall";
    public static final String GET_LIST = "list";
    public static final String WEIXIN = "com.tencent.mm";
    private LocalBroadcastManager localBroadcastManager;
    private SharedPreferences preferences;


    /**
     * Preferences are reread on each post, so a switch change in MainActivity takes effect at
     * once.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {


        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        Notification n = sbn.getNotification();
        Log.d("sx", n.extras.toString());
        try {
            // A missing "android.substName" yields null, which ends in a NullPointerException; the
            // catch swallows it, so such notifications are not forwarded.
            Log.d("sx", n.extras.getString("android.substName"));
            if (n.extras.getString("android.substName").equals("微信代收") && preferences.getBoolean("weixindaishou", false)) {
                Intent s = new Intent("com.kai.watchat.notify");
                // Copying all extras carries "android.title" and "android.text", the keys the
                // receiver puts into its notification text.
                s.putExtras(n.extras);

                localBroadcastManager = LocalBroadcastManager.getInstance(NotificationService.this);
                localBroadcastManager.sendBroadcast(s);

            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("NotificationListener", "Notification removed");
    }
    @Override
    public void onCreate() {
        Log.d("sx", "sssss");
    }


    /**
     * Scans the running services for this component in this process's pid and, with none found,
     * disables and re-enables the component; a null list returns without toggling.
     */
    private void ensureCollectorRunning() {
        ComponentName collectorComponent = new ComponentName(this, NotificationService.class);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean collectorRunning = false;
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.equals(collectorComponent)) {
                if (service.pid == android.os.Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (collectorRunning) {
            return;
        }
        toggleNotificationListenerService();
    }

    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
