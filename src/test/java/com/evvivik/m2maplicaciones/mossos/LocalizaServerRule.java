/*
 * JUnit rule that, before each test, clears the stored login, writes its JSON data to a temporary
 * file and starts a LocalizaServer on the port of rest_api_base_url, so the app's calls reach it;
 * after the test it stops the server and deletes the file. The data starts with five empty lists
 * and one user with the LOGIN and PASSWORD constants. Tests add items, then call save so the
 * server sees them. Static helpers run Robolectric's main looper while other threads answer, and a
 * Geocoder shadow gives addresses built from coordinates.
 */
package com.evvivik.m2maplicaciones.mossos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvivik.m2maplicaciones.mossos.activity.LoginActivity;
import com.evvivik.m2maplicaciones.mossos.activity.TrackableListActivity;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import localiza.LocalizaServer;

// Starts the Localiza server stand-in at the port of rest_api_base_url, serving what the test writes
public class LocalizaServerRule extends ExternalResource {

    public static final String LOGIN = "agent";
    public static final String PASSWORD = "secret";

    /**
     * Holds the lists by name; list returns null for any name other than the five the constructor
     * makes, so add with such a name fails.
     */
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
        // Pairs go key then value, so the array needs an even length; Gson turns each value into
        // JSON, so add("events", "DeviceID", 1, "Name", "x") gives {"DeviceID":1,"Name":"x"}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            item.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        list(list).add(item);
        // The item is returned so a test can change it with addProperty and save again, as
        // MapsTest does to move a trackable.
        return item;
    }

    public JsonObject addTrackable(long id, String name, double latitude, double longitude, String dateTime, double speed) {
        // Course, GpsSignal and DeviceBatteryLevel are fixed at 90, 3 and 80; tests that need
        // other values change them on the returned item.
        return add("trackables", "DeviceID", id, "Name", name, "Latitude", latitude, "Longitude", longitude,
                "DateTime", dateTime, "Speed", speed, "Course", 90, "GpsSignal", 3, "DeviceBatteryLevel", 80);
    }

    public JsonArray list(String list) {
        return mData.getAsJsonArray(list);
    }

    /**
     * Rewrites the whole file from mData, so every change made through add or list since the last
     * save goes out together.
     */
    public void save() throws IOException {
        Files.write(mFile, mData.toString().getBytes("UTF-8"));
    }

    // Runs the main looper until the condition holds, while the server and background work answer
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep and an idle, about ten seconds; the sleep gives the
        // server and background threads time to post their callbacks, which the idle then runs.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    // Runs the main looper for half a second, while the answers on their way arrive
    public static void settle() throws InterruptedException {
        // Fifty rounds and no condition; used before asserting that something did not happen, or
        // happened only so often.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Starts the app from its launcher activity and logs in; gives the login activity
    public LoginActivity logIn(String password) throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starting from the launch intent also checks that the manifest's launcher is
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) activity.findViewById(R.id.login)).setText(LOGIN);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    // Logs in from the launcher activity and opens the trackable list it starts, once loaded
    public TrackableListActivity openTrackableList() throws InterruptedException {
        LoginActivity login = logIn(PASSWORD);
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        TrackableListActivity list = Robolectric.buildActivity(TrackableListActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.trackable_recycler_view);
        // The adapter is set only once the trackables have loaded, so returning earlier could give
        // an empty list.
        waitFor(() -> recyclerView.getAdapter() != null);
        return list;
    }

    // The map of the map fragment an activity shows, as the fragment hands it on
    public static GoogleMap mapOf(FragmentActivity activity) {
        // A one-slot array lets the lambda store the map; the idle runs any callback queued on the
        // main looper before the slot is read, and the slot stays null if none has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    // The device's geocoder: the address of a place, named by its coordinates
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores maxResults and always gives one address whose line prints the coordinates as
            // Java prints doubles, so 41.5, 2.5 gives "Street at 41.5, 2.5".
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Street at " + latitude + ", " + longitude);
            return Collections.singletonList(address);
        }
    }

    @Override
    protected void before() throws Throwable {
        // The login singleton is static, so without this a token from an earlier test in the same
        // process would remain.
        LocalizaLoginDataModelSingleton.set(null);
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
