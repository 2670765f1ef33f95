/*
 * Drives MainActivity under Robolectric through the shared preferences file "data": its four rows
 * and their saved switches, the settings screens or services opened at launch, the flags each
 * switch writes, the weather time picker and the city picker round trip. Every test launches a
 * fresh activity, so values committed before launch are what the activity reads when it binds its
 * rows.
 */
package com.sellalin.kai.watchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.lljjcoder.style.citylist.CityListSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tall phone screen lets all four rows be laid out at once, so row() finds a view holder for
 * positions 0 to 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {

    /**
     * Package and class joined by a slash, the form in which a listener is listed in
     * enabled_notification_listeners.
     */
    private static final String LISTENER = "com.sellalin.kai.watchat/com.sellalin.kai.watchat.NotificationService";

    private final SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so a
     * missing row fails here with a NullPointerException.
     */
    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Switch rowSwitch(MainActivity activity, int position) {
        return row(activity, position).findViewById(R.id.Aswitch);
    }

    /**
     * Walks the tree depth first, parent before children, so matches come in layout order and
     * index 0 is the first such view on screen.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Runs the tasks queued on the main looper, such as dialog dismiss callbacks that are posted
     * rather than called directly.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenShowsFourRowsWithSavedSwitchesAndCity() {
        // Only "qqcall" and "alarm" are saved, so rows 1 and 3 should come up on and rows 0 and 2
        // off.
        data.edit().putBoolean("qqcall", true).putBoolean("alarm", true).commit();
        MainActivity activity = launch();
        String[] titles = {"微信代收通知", "QQ来电提醒", "微信来电提醒", "定时推送天气预报到手机"};
        boolean[] checked = {false, true, false, true};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(activity, i).findViewById(R.id.name)).getText().toString());
            assertEquals(checked[i], rowSwitch(activity, i).isChecked());
        }
        // With no "cityname" saved, row 3 shows a default city.
        assertEquals("北京市", ((TextView) row(activity, 3).findViewById(R.id.subtext)).getText().toString());

        // The already launched activity keeps its old text; only the second launch re-reads the
        // saved name.
        data.edit().putString("cityname", "上海市").commit();
        assertEquals("上海市", ((TextView) row(launch(), 3).findViewById(R.id.subtext)).getText().toString());
    }

    @Test
    public void launchOpensMissingAccessSettingsOrStartsTheServices() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // MODE_DEFAULT counts as usage access not granted, and the empty listener list as listener
        // access not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName, AppOpsManager.MODE_DEFAULT);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        ShadowActivity shadow = shadowOf(launch());
        // The most recent start comes first.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        // While access is missing, no service is started.
        assertNull(shadow.getNextStartedService());

        // With usage access granted, only the listener settings screen is opened.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName, AppOpsManager.MODE_ALLOWED);
        shadow = shadowOf(launch());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // With both accesses granted, no settings screen opens and the three services start in the
        // order the assertion lists.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", LISTENER);
        shadow = shadowOf(launch());
        assertNull(shadow.getNextStartedActivity());
        List<String> started = new ArrayList<>();
        for (Intent service : shadow.getAllStartedServices()) {
            started.add(service.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(NotificationService.class.getName(), ListenService.class.getName(), AlarmService.class.getName()), started);
    }

    @Test
    public void rowSwitchesSaveTheirFlagAndStartTheirService() {
        MainActivity activity = launch();
        String[] keys = {"weixindaishou", "qqcall", "wechatcall"};
        // Rows 1 and 2 both start ListenService; only the saved key tells them apart.
        Class<?>[] services = {NotificationService.class, ListenService.class, ListenService.class};
        for (int i = 0; i < keys.length; i++) {
            // Each click flips the switch to on and runs its listener, which saves the key and
            // starts one service, and getNextStartedService consumes that one start.
            rowSwitch(activity, i).performClick();
            assertTrue(data.getBoolean(keys[i], false));
            assertEquals(services[i].getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        }
        rowSwitch(activity, 0).performClick();
        assertFalse(data.getBoolean("weixindaishou", true));

        // Row 1's view recycled for row 0 is set off, which must not reach row 1's flag.
        RecyclerView list = activity.findViewById(R.id.list);
        ((Adapter) list.getAdapter()).bindViewHolder((Adapter.ViewHolder) list.findViewHolderForAdapterPosition(1), 0);
        // Binding row 1's view holder to position 0 turns its switch off, but "qqcall" must stay
        // true.
        assertTrue(data.getBoolean("qqcall", false));
    }

    @Test
    public void weatherSwitchSavesThePickedTime() {
        MainActivity activity = launch();
        Switch weather = rowSwitch(activity, 3);
        // Turning the weather switch on opens a time picker instead of saving straight away.
        weather.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        // Only hour and minute wheels are shown, hour first, so index 0 is set to 7 and index 1 to
        // 5.
        assertEquals(2, wheels.size());
        wheels.get(0).setValue(7);
        wheels.get(1).setValue(5);
        // The first Button in the dialog is the confirm button.
        find(picker.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(0).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(7, data.getInt("Hour", -1));
        assertEquals(5, data.getInt("minute", -1));
        assertTrue(data.getBoolean("alarm", false));
        assertTrue(weather.isChecked());

        // Turning the switch off clears "alarm" without opening the picker.
        weather.performClick();
        assertFalse(data.getBoolean("alarm", true));
    }

    @Test
    public void weatherPickerClosedWithoutAPickTurnsTheSwitchBackOff() {
        MainActivity activity = launch();
        Switch weather = rowSwitch(activity, 3);
        weather.performClick();
        // Leaving by the back key dismisses without a confirmed time.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(weather.isChecked());
        assertFalse(data.getBoolean("alarm", true));
        // No hour is saved when nothing was picked.
        assertFalse(data.contains("Hour"));
    }

    @Test
    public void pickedCityIsShownAndSaved() {
        MainActivity activity = launch();
        // Tapping row 3 itself, not its switch, starts the city list for a result with request
        // code 50.
        row(activity, 3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(50, request.requestCode);
        assertEquals(CityListSelectActivity.class.getName(), request.intent.getComponent().getClassName());

        // The activity is built from the captured intent, so the result comes from the city list's
        // own item click.
        CityListSelectActivity cities = Robolectric.buildActivity(CityListSelectActivity.class, request.intent).setup().get();
        ListView listView = find(cities.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        // Item 1 is expected to be the city with code 310101, whose name then appears in row 3.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        Intent result = shadowOf(cities).getResultIntent();

        // receiveResult delivers the city list's result to MainActivity's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("上海市", ((TextView) row(activity, 3).findViewById(R.id.subtext)).getText().toString());
        assertEquals("310101", data.getString("city", null));
        assertEquals("上海市", data.getString("cityname", null));
    }
}
