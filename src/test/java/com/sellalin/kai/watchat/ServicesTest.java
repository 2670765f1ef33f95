/*
 * Exercises the three services and the alarm receiver. Notifications are read through the
 * recording shadow of MainActivity's NotificationManager, and foreground apps are faked with usage
 * events.
 */
package com.sellalin.kai.watchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

/**
 * Installs the recording shadow so every notify lands in its posted list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNotificationManager.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

    /** Starts MainActivity, whose receiver posts, and returns what its NotificationManager posts. */
    private List<String> posted() {
        // A live activity is needed because its receiver posts the notification; the returned list
        // keeps filling after this method returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordingNotificationManager manager = Shadow.extract(activity.getSystemService(NotificationManager.class));
        return manager.posted;
    }

    /**
     * The notification comes from com.tencent.mm with a substName, title and text; passing null
     * stores a null substName.
     */
    private static StatusBarNotification wechat(String substName) {
        Notification notification = new Notification();
        notification.extras.putString("android.substName", substName);
        notification.extras.putString("android.title", "张三");
        notification.extras.putString("android.text", "晚上见");
        return new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** Runs the main looper for a second, so the receiver's delayed post has happened. */
    private static void settle() throws InterruptedException {
        // Ten idle-and-sleep rounds of 100 ms each, so posts delayed by up to about a second have
        // run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private void foreground(String className) {
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // The package is the class name up to ".ui.", e.g.
        // "com.tencent.mm.plugin.voip.ui.VideoActivity" gives "com.tencent.mm.plugin.voip", and
        // the event is dated 100 ms ago.
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(className.substring(0, className.indexOf(".ui.")))
                .setClass(className)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                .setTimeStamp(System.currentTimeMillis() - 100)
                .build());
    }

    @Test
    public void relayedNotificationIsPostedAsWechat() throws InterruptedException {
        data.edit().putBoolean("weixindaishou", true).commit();
        List<String> posted = posted();
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(wechat("微信代收"));
        settle();
        // The app's title and "(sender)text" show up here as the recorder's "title:text".
        assertEquals(List.of("微信:(张三)晚上见"), posted);
    }

    @Test
    public void notificationIsNotRelayedWithoutSubstNameOrWithTheFlagOff() throws InterruptedException {
        List<String> posted = posted();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The first post comes while the flag is still off; the second has the flag on but a null
        // substName, and neither may be relayed.
        service.onNotificationPosted(wechat("微信代收"));
        data.edit().putBoolean("weixindaishou", true).commit();
        service.onNotificationPosted(wechat(null));
        settle();
        assertTrue(posted.isEmpty());
    }

    @Test
    public void videoCallsPostAnAlert() {
        data.edit().putBoolean("wechatcall", true).putBoolean("qqcall", true).commit();
        List<String> posted = posted();
        // The service is only constructed, not created, and getTaskers is called by hand for each
        // check.
        ListenService service = Robolectric.buildService(ListenService.class).get();
        foreground("com.tencent.mm.plugin.voip.ui.VideoActivity");
        service.getTaskers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("微信:(微信通话)请及时查看！"), posted);
        foreground("com.tencent.av.ui.VideoInviteFull");
        service.getTaskers();
        shadowOf(Looper.getMainLooper()).idle();
        // contains, not equals, since the list already holds the WeChat alert.
        assertTrue(posted.contains("微信:(QQ通话)请及时查看！"));
    }

    @Test
    public void videoCallWithTheFlagOffPostsNothing() {
        // No flags are saved, so even a video call in the foreground must post nothing.
        List<String> posted = posted();
        foreground("com.tencent.mm.plugin.voip.ui.VideoActivity");
        Robolectric.buildService(ListenService.class).get().getTaskers();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted.isEmpty());
    }

    @Test
    public void listenServiceReEnablesTheNotificationListener() {
        ComponentName listener = new ComponentName(app, NotificationService.class);
        // Creating the service alone must enable the listener component.
        Robolectric.buildService(ListenService.class).create();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
    }

    @Test
    public void alarmServiceArmsAnAlarmThatStartsItAgain() {
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm is set 500 ms ahead on the elapsed-time clock.
        assertEquals(500, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        // The pending intent carries the action that AlarmBroadcastReceiver answers to.
        assertEquals("intent_alarm_log", shadowOf(alarm.operation).getSavedIntent().getAction());

        // Firing the alarm sends its broadcast; idling delivers it, and the receiver starts
        // AlarmService again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Any other action starts no service.
        new AlarmBroadcastReceiver().onReceive(app, new Intent("other"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
