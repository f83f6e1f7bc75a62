package com.evvivik.m2maplicaciones.mossos;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import localiza.LocalizaServer;

// Starts the Localiza server stand-in at the port of rest_api_base_url, serving what the test writes
public class LocalizaServerRule extends ExternalResource {

    public static final String LOGIN = "agent";
    public static final String PASSWORD = "secret";

    private final JsonObject mData = new JsonObject();
    private Path mFile;
    public LocalizaServer server;

    public LocalizaServerRule() {
        for (String list : new String[]{"users", "trackables", "positions", "routes", "events"}) {
            mData.add(list, new JsonArray());
        }
        add("users", "UserId", 7, "UserLogin", LOGIN, "UserName", "Agent", "Password", PASSWORD);
    }

    // Adds an item of keys and values to one of the server's lists
    public JsonObject add(String list, Object... keysAndValues) {
        JsonObject item = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            item.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        mData.getAsJsonArray(list).add(item);
        return item;
    }

    public JsonObject addTrackable(long id, String name, double latitude, double longitude, String dateTime, double speed) {
        return add("trackables", "DeviceID", id, "Name", name, "Latitude", latitude, "Longitude", longitude,
                "DateTime", dateTime, "Speed", speed, "Course", 90, "GpsSignal", 3, "DeviceBatteryLevel", 80);
    }

    public JsonArray list(String list) {
        return mData.getAsJsonArray(list);
    }

    public void save() throws IOException {
        Files.write(mFile, mData.toString().getBytes("UTF-8"));
    }

    @Override
    protected void before() throws Throwable {
        mFile = Files.createTempFile("localiza", ".json");
        save();
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.rest_api_base_url);
        server = new LocalizaServer(mFile, URI.create(baseUrl).getPort());
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
        mFile.toFile().delete();
    }
}
