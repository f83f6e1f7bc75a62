// Stand-in for the Localiza REST server, which can't be had here: a small working replacement
// on localhost. It serves the users, trackables, positions, routes and events of the JSON file it
// is given (read again at each request), keys as the app's models name them, dates as
// "yyyy-MM-dd HH:mm:ss". Start it with: <data file> <port>
package localiza;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LocalizaServer {

    private final Gson mGson = new Gson();
    private final Path mDataFile;
    private final HttpServer mServer;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final Set<Long> mPursued = ConcurrentHashMap.newKeySet();

    public LocalizaServer(Path dataFile, int port) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/login", exchange -> handle(exchange, false, this::login));
        mServer.createContext("/Trackables", exchange -> handle(exchange, true, (data, body) -> data.get("trackables")));
        mServer.createContext("/Positions", exchange -> handle(exchange, true, (data, body) -> inRange(data.getAsJsonArray("positions"), body, "DateTime")));
        mServer.createContext("/Routes", exchange -> handle(exchange, true, (data, body) -> inRange(data.getAsJsonArray("routes"), body, "StartDateTime")));
        mServer.createContext("/Events", exchange -> handle(exchange, true, (data, body) -> inRange(data.getAsJsonArray("events"), body, "DateTime")));
        mServer.createContext("/StartPursuit", exchange -> handle(exchange, true, (data, body) -> pursuit(data, body, true)));
        mServer.createContext("/StopPursuit", exchange -> handle(exchange, true, (data, body) -> pursuit(data, body, false)));
    }

    public static void main(String[] args) throws IOException {
        new LocalizaServer(Paths.get(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("Localiza server stand-in on http://localhost:" + args[1] + "/ with " + args[0]);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public boolean isPursued(long deviceId) {
        return mPursued.contains(deviceId);
    }

    private interface Answer {
        JsonElement answer(JsonObject data, JsonObject body);
    }

    private void handle(HttpExchange exchange, boolean needsToken, Answer answer) throws IOException {
        int status = 200;
        byte[] out = new byte[0];
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (needsToken && (authorization == null || !authorization.startsWith("Bearer ")
                || !mTokens.contains(authorization.substring("Bearer ".length())))) {
            status = 401;
        } else {
            try (Reader dataReader = Files.newBufferedReader(mDataFile, StandardCharsets.UTF_8);
                 Reader bodyReader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonObject data = mGson.fromJson(dataReader, JsonObject.class);
                JsonObject body = mGson.fromJson(bodyReader, JsonObject.class);
                out = mGson.toJson(answer.answer(data, body)).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement login(JsonObject data, JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", false);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("UserLogin").getAsString().equals(body.get("UserLogin").getAsString())
                    && user.get("Password").getAsString().equals(body.get("Password").getAsString())) {
                String token = UUID.randomUUID().toString();
                mTokens.add(token);
                answer.addProperty("Result", true);
                answer.add("UserId", user.get("UserId"));
                answer.add("UserLogin", user.get("UserLogin"));
                answer.add("UserName", user.get("UserName"));
                answer.addProperty("Token", token);
            }
        }
        return answer;
    }

    // The device's items whose time falls in [StartDateTime, EndDateTime], in time order
    private JsonElement inRange(JsonArray items, JsonObject body, String timeKey) {
        long deviceId = body.get("DeviceID").getAsLong();
        String start = body.get("StartDateTime").getAsString();
        String end = body.get("EndDateTime").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String time = item.get(timeKey).getAsString();
            if (item.get("DeviceID").getAsLong() == deviceId && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparing(item -> item.get(timeKey).getAsString()));
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    private JsonElement pursuit(JsonObject data, JsonObject body, boolean start) {
        long deviceId = body.get("deviceID").getAsLong();
        boolean known = false;
        for (JsonElement element : data.getAsJsonArray("trackables")) {
            known |= element.getAsJsonObject().get("DeviceID").getAsLong() == deviceId;
        }
        if (known && start) {
            mPursued.add(deviceId);
        } else if (known) {
            mPursued.remove(deviceId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", known);
        return answer;
    }
}
