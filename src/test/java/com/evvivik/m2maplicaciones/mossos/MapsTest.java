/*
 * Drives the global map and one trackable's map against the rule's server. Before each test four
 * trackables are added, Charlie is saved as not centred and Delta as not shown, and the list is
 * opened after login. Tests read markers, titles and the camera, move Alpha on the server and
 * advance looper time so the refresh follows it, and use the map menus. They also check that a map
 * closed early, or while a refresh is on its way, leaves no task scheduled.
 */
package com.evvivik.m2maplicaciones.mossos;

import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.mapOf;
import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.settle;
import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.evvivik.m2maplicaciones.mossos.activity.GlobalMapActivity;
import com.evvivik.m2maplicaciones.mossos.activity.LocalizaBottomNavigationActivity;
import com.evvivik.m2maplicaciones.mossos.activity.TrackableListActivity;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalizaServerRule.AddressGeocoder.class)
public class MapsTest {

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    /**
     * Alpha's item is kept so moveAlphaAndRefresh can change its position and save it.
     */
    private JsonObject mAlpha;
    private TrackableListActivity mList;

    @Before
    public void openTheList() throws Exception {
        mAlpha = localiza.addTrackable(1, "Alpha", 41.0, 2.0, "2026-01-01 10:00:00", 35);
        localiza.addTrackable(2, "Bravo", 42.0, 3.0, "2026-01-01 10:00:00", 0);
        localiza.addTrackable(3, "Charlie", 45.0, 9.0, "2026-01-01 10:00:00", 0);
        localiza.addTrackable(4, "Delta", 30.0, -5.0, "2026-01-01 10:00:00", 0);
        localiza.save();
        // The keys are the Utils prefix plus the device ID, so KEY_SHOW + 4 is Delta's show flag;
        // commit writes them before the list opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Utils.KEY_CENTER + 3, false)
                .putBoolean(Utils.KEY_SHOW + 4, false)
                .commit();
        mList = localiza.openTrackableList();
    }

    // Moves Alpha on the server, then lets the one-minute refresh run
    private void moveAlphaAndRefresh(GoogleMap map, Marker marker) throws Exception {
        mAlpha.addProperty("Latitude", 41.5);
        mAlpha.addProperty("Longitude", 2.5);
        localiza.save();
        // Two minutes of looper time run the scheduled refresh, and waitFor then lets its answer
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> marker.getPosition().latitude == 41.5);
        assertEquals(2.5, marker.getPosition().longitude, 0);
    }

    @Test
    public void globalMapShowsTheShownTrackablesAndCentresTheCentredOnes() throws Exception {
        // The view all menu item starts GlobalMapActivity, which is built from the intent the list
        // started.
        shadowOf(mList).clickMenuItem(R.id.view_all_trackables);
        GlobalMapActivity activity = Robolectric.buildActivity(GlobalMapActivity.class,
                shadowOf(mList).getNextStartedActivity()).setup().get();
        GoogleMap map = mapOf(activity);
        // Three markers appear, for Alpha, Bravo and Charlie, because Delta is saved as not shown.
        waitFor(() -> map.getMarkers().size() == 3);

        // A title is the name, speed and HH:mm time on separate lines; Bravo, at speed 0, has no
        // speed line.
        assertEquals("Alpha\n35 km/h\n10:00", map.getMarkers().get(0).getTitle());
        assertEquals("Bravo\n10:00", map.getMarkers().get(1).getTitle());
        // Charlie is shown even though it is not centred.
        assertEquals(45.0, map.getMarkers().get(2).getPosition().latitude, 0);
        // The bounds take only the centred trackables, Alpha at 41, 2 and Bravo at 42, 3; Charlie
        // at 45, 9 would widen them.
        CameraUpdate camera = map.getCameraUpdate();
        assertEquals(41.0, camera.bounds.southwest.latitude, 0);
        assertEquals(2.0, camera.bounds.southwest.longitude, 0);
        assertEquals(42.0, camera.bounds.northeast.latitude, 0);
        assertEquals(3.0, camera.bounds.northeast.longitude, 0);

        moveAlphaAndRefresh(map, map.getMarkers().get(0));
        // After the move to 41.5, 2.5, the bounds are built again from Alpha's new position.
        assertEquals(41.5, map.getCameraUpdate().bounds.southwest.latitude, 0);

        // Items 0 and 1 pick hybrid and normal maps; item 2 turns on my location only once fine
        // location permission is granted.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(activity).clickMenuItem(1);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        shadowOf(activity).clickMenuItem(2);
        assertFalse(map.isMyLocationEnabled());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity).clickMenuItem(2);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void trackableMapShowsItsMarkerFollowsItAndGivesItsAddress() throws Exception {
        // newIntent with device 1 and its name opens Alpha's screen, whose map shows only Alpha.
        LocalizaBottomNavigationActivity activity = Robolectric.buildActivity(LocalizaBottomNavigationActivity.class,
                LocalizaBottomNavigationActivity.newIntent(mList, 1, "Alpha")).setup().get();
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.getMarkers().size() == 1);

        Marker marker = map.getMarkers().get(0);
        assertEquals("Alpha", marker.getTitle());
        assertEquals(41.0, marker.getPosition().latitude, 0);
        assertEquals(2.0, marker.getPosition().longitude, 0);
        assertEquals(41.0, map.getCameraUpdate().target.latitude, 0);
        // With a single trackable, the camera centres on it at zoom 14, with no bounds.
        assertEquals(14, map.getCameraUpdate().zoom, 0);
        assertNull(map.getCameraUpdate().bounds);

        moveAlphaAndRefresh(map, marker);
        // The camera follows the marker to its new latitude.
        assertEquals(41.5, map.getCameraUpdate().target.latitude, 0);

        // The toast count is taken first, so the wait is for the toast from menu item 3, which
        // shows the geocoder shadow's address for the moved position.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(3);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Street at 41.5, 2.5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void globalMapClosedBeforeItLoadsOrWhileItsRefreshIsOnItsWayStopsRefreshing() throws Exception {
        // This first map goes through its whole lifecycle without its map being fetched, so it is
        // destroyed before it loads.
        Robolectric.buildActivity(GlobalMapActivity.class, GlobalMapActivity.newIntent(mList, ""))
                .create().start().resume().pause().stop().destroy();

        ActivityController<GlobalMapActivity> controller = Robolectric.buildActivity(GlobalMapActivity.class,
                GlobalMapActivity.newIntent(mList, "")).setup();
        GoogleMap map = mapOf(controller.get());
        waitFor(() -> map.getMarkers().size() == 3);
        // Two minutes of looper time send a refresh whose answer is still on its way when the map
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        controller.pause().stop().destroy();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // settle lets that answer arrive after destroy; a next task time of zero means the main
        // looper has no task left, so no refresh is pending.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void trackableMapLeftBeforeItLoadsOrBeforeItsRefreshIsAnswered() throws Exception {
        // Leaves the map for the detail before the map has loaded; the detail must still show the
        // trackable.
        LocalizaBottomNavigationActivity activity = Robolectric.buildActivity(LocalizaBottomNavigationActivity.class,
                LocalizaBottomNavigationActivity.newIntent(mList, 1, "Alpha")).setup().get();
        activity.findViewById(R.id.navigation_map).performClick();
        activity.findViewById(R.id.navigation_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.textViewTrackableName)).getText().toString());

        activity.findViewById(R.id.navigation_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.getMarkers().size() == 1);
        // A refresh is sent here, and the detail tab is chosen before its answer comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        activity.findViewById(R.id.navigation_detail).performClick();
        // Runs the tab switch now, so the map is gone when settle lets the refresh answer arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.textViewTrackableName)).getText().toString());
    }
}
