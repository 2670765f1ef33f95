/*
 * Serves weather from a local WeatherServer on a free loopback port, saves its URL and a city,
 * then ticks ListenService.getTime twice at a controlled second of the saved minute. It checks
 * that the weather line MainActivity posts arrives just once, that nothing is posted for a code
 * the server lacks, and how HttpClient treats 2xx and other answers.
 */
package com.sellalin.kai.watchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNotificationManager.class)
public class WeatherTest {

    private final SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    /**
     * Kept so stopServer can restore the default zone that pushWeather replaces.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back from getAddress.
        server = WeatherServer.start(0);
        // The URL ends in "city=", so the app appends the city code.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/weather/weatherInfo?city=";
    }

    @After
    public void stopServer() {
        server.stop(0);
        TimeZone.setDefault(timeZone);
    }

    /**
     * Runs two ticks of ListenService.getTime at the given millisecond of the saved Hour:minute for
     * the given city, with MainActivity receiving, and returns what it posted at once. The clock is
     * set by a time zone whose offset puts the wall clock at that millisecond of a minute.
     */
    private List<String> pushWeather(String city, String cityName, int millis) throws InterruptedException {
        long now = System.currentTimeMillis();
        // The offset is (millis - now) mod 60000, so the local wall clock sits millis into a
        // minute: now at 47300 ms into its minute and millis 1500 give offset 14200, and 47300 +
        // 14200 = 61500, which is 1500 into the next minute.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(millis - now, 60_000L), "test"));
        Calendar clock = Calendar.getInstance();
        // Hour and minute are read from the shifted clock, so the saved time is the current
        // minute.
        data.edit().putString("weatherurl", url).putString("city", city).putString("cityname", cityName)
                .putInt("Hour", clock.get(Calendar.HOUR_OF_DAY)).putInt("minute", clock.get(Calendar.MINUTE))
                .putBoolean("alarm", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordingNotificationManager manager = Shadow.extract(activity.getSystemService(NotificationManager.class));
        ListenService service = Robolectric.buildService(ListenService.class).get();
        service.getTime();
        service.getTime();
        // Polls up to 2 s until the first post appears, then waits 200 ms more so a second,
        // duplicate post would also be caught.
        for (int i = 0; i < 20 && manager.posted.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return manager.posted;
    }

    @Test
    public void weatherOfTheSavedCityIsPushedAtTheChosenTime() throws InterruptedException {
        assertEquals("微信:(天气预报)城市：上海市，天气：多云，温度：9度，风力：4级", pushWeather("310101", "上海市", 1500).get(0));
    }

    @Test
    public void aTickThatSkipsSecond1StillPushesOnce() throws InterruptedException {
        // At 2.5 s into the minute exactly one push is expected.
        assertEquals(List.of("微信:(天气预报)城市：上海市，天气：多云，温度：9度，风力：4级"), pushWeather("310101", "上海市", 2500));
    }

    @Test
    public void answerWithoutLivesPostsNothing() throws InterruptedException {
        // Code 999999 is not in the server's table, so the answer has count 0 and empty lives.
        assertTrue(pushWeather("999999", "火星", 1500).isEmpty());
    }

    @Test
    public void fetchReturnsTheBodyOfA2xxAnswerAndThrowsOnAnyOther() throws IOException {
        assertTrue(new HttpClient(url + "110101").connect().contains("\"weather\":\"晴\""));
        // The server has no context for that path and answers 404, which connect must turn into an
        // IOException.
        assertThrows(IOException.class, () -> new HttpClient(url.replace("weatherInfo", "nothing")).connect());
    }
}
