/*
 * Stand-in for the weather service's live-weather query (v3/weather/weatherInfo), which cannot be
 * reached here. It answers GET /v3/weather/weatherInfo?city=CODE from its own table of the city
 * codes in the city list: {"status":"1","count":"1","lives":[{...}]}, or "count":"0" and empty
 * lives for a code it does not hold. Start it with
 *   java -cp target/classes weather.WeatherServer [port]     (port 8080 when none is given)
 * and point the app's "weatherurl" setting at http://127.0.0.1:PORT/v3/weather/weatherInfo?city=
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {

    /** city code -> city, weather, temperature, windpower */
    private static final Map<String, String[]> LIVES = new HashMap<>();

    static {
        LIVES.put("110101", new String[]{"东城区", "晴", "3", "≤3"});
        LIVES.put("310101", new String[]{"黄浦区", "多云", "9", "4"});
        LIVES.put("440100", new String[]{"广州市", "小雨", "18", "≤3"});
        LIVES.put("440300", new String[]{"深圳市", "阴", "20", "5"});
        LIVES.put("330100", new String[]{"杭州市", "雾", "8", "≤3"});
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v3/weather/weatherInfo", WeatherServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String city = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("city=")) {
                city = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        String[] live = LIVES.get(city);
        String body = live == null
                ? "{\"status\":\"1\",\"count\":\"0\",\"info\":\"OK\",\"lives\":[]}"
                : String.format("{\"status\":\"1\",\"count\":\"1\",\"info\":\"OK\",\"lives\":[{\"adcode\":\"%s\","
                        + "\"city\":\"%s\",\"weather\":\"%s\",\"temperature\":\"%s\",\"windpower\":\"%s\"}]}",
                        city, live[0], live[1], live[2], live[3]);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("weather stand-in on http://127.0.0.1:" + port + "/v3/weather/weatherInfo?city=");
    }
}
