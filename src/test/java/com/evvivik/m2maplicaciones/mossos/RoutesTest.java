/*
 * Tests one trackable's route list and route map against routes and positions written for the
 * current day. Before each test, device 1 gets three routes for today, added out of time order,
 * and one for the day before, and device 2 gets one for today. The trackable screen then opens on
 * its routes tab. Tests bind list rows by hand and open a route's map by clicking a row. They
 * check the polyline, flag markers and speed chart, replay the route on looper time and step with
 * next and back. With the server stopped, they count the logged connection failures.
 */
package com.evvivik.m2maplicaciones.mossos;

import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.mapOf;
import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.settle;
import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivik.m2maplicaciones.mossos.activity.LocalizaBottomNavigationActivity;
import com.evvivik.m2maplicaciones.mossos.activity.RouteMapActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Set when the class loads; the route list shows only this day's routes and leaves out route
     * 4, which is dated the day before.
     */
    private static final String TODAY = LocalDate.now().toString();

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    private LocalizaBottomNavigationActivity mTrackable;
    private RecyclerView mRoutes;

    // A route of the device, from its first to its last position, each "HH:mm" with its latitude
    private void addRoute(long device, long routeId, String day, Object... timesAndLatitudes) {
        // For "08:00", 41.0, "08:10", 41.1, "08:20", 41.2, last is 4, the route runs from 08:00:00
        // to 08:20:00, and the loop makes positions for i = 0, 2 and 4.
        int last = timesAndLatitudes.length - 2;
        localiza.add("routes", "DeviceID", device, "RouteID", routeId,
                "StartDateTime", day + " " + timesAndLatitudes[0] + ":00", "EndDateTime", day + " " + timesAndLatitudes[last] + ":00");
        for (int i = 0; i <= last; i += 2) {
            // PositionID is routeId * 10 + i and Speed is 10 * i, so route 1's positions get IDs
            // 10, 12, 14 and speeds 0, 20, 40.
            localiza.add("positions", "DeviceID", device, "PositionID", routeId * 10 + i, "DateTime", day + " " + timesAndLatitudes[i] + ":00",
                    "Latitude", timesAndLatitudes[i + 1], "Longitude", 2.0, "Speed", 10.0 * i, "Course", 0);
        }
    }

    @Before
    public void openTheRoutesOfTheDay() throws Exception {
        localiza.addTrackable(1, "Alpha", 41.0, 2.0, TODAY + " 12:15:00", 0);
        // Routes 2, 1 and 3 are added out of time order, yet the list shows them as 08:00, 10:00,
        // 12:00.
        addRoute(1, 2, TODAY, "10:00", 42.0, "10:30", 42.1);
        addRoute(1, 1, TODAY, "08:00", 41.0, "08:10", 41.1, "08:20", 41.2);
        addRoute(1, 3, TODAY, "12:00", 43.0, "12:15", 43.1);
        addRoute(1, 4, LocalDate.now().minusDays(1).toString(), "09:00", 44.0, "09:30", 44.1);
        addRoute(2, 5, TODAY, "09:00", 45.0, "09:30", 45.1);
        localiza.save();
        mTrackable = Robolectric.buildActivity(LocalizaBottomNavigationActivity.class,
                LocalizaBottomNavigationActivity.newIntent(localiza.openTrackableList(), 1, "Alpha")).setup().get();
        mTrackable.findViewById(R.id.navigation_routes).performClick();
        // The assignment sits inside the condition because the recycler view exists only once the
        // routes tab's fragment has been made.
        waitFor(() -> (mRoutes = mTrackable.findViewById(R.id.route_recycler_view)) != null && mRoutes.getAdapter() != null);
    }

    private RecyclerView.ViewHolder route(int position) {
        // Builds and binds a row by hand, without layout, so its text can be read or it can be
        // clicked.
        RecyclerView.ViewHolder holder = mRoutes.getAdapter().createViewHolder(mRoutes, 0);
        mRoutes.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /**
     * The controller is returned unstarted, so each test chooses how far the route map's lifecycle
     * goes.
     */
    private ActivityController<RouteMapActivity> routeMap(int position) {
        route(position).itemView.performClick();
        return Robolectric.buildActivity(RouteMapActivity.class, shadowOf(mTrackable).getNextStartedActivity());
    }

    private RouteMapActivity openRoute(int position) {
        return routeMap(position).setup().get();
    }

    /**
     * Counts one log line per failed call under this tag while the server is stopped.
     */
    private static long failedCalls() {
        return ShadowLog.getLogsForTag("MOSSOS APP").stream().filter(log -> log.msg.startsWith("java.net.ConnectException")).count();
    }

    private static void assertDrawn(GoogleMap map, double... latitudes) throws Exception {
        // Waiting for exactly one polyline also checks that a newly drawn route replaces the
        // previous one on the same map.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(latitudes.length, points.size());
        for (int i = 0; i < latitudes.length; i++) {
            assertEquals(latitudes[i], points.get(i).latitude, 0);
        }
    }

    private static void assertMarkerAt(Marker marker, double latitude) {
        assertEquals(latitude, marker.getPosition().latitude, 0);
    }

    @Test
    public void routeListShowsTheDevicesRoutesOfToday() {
        // Three rows remain, because route 4 is from another day and route 5 belongs to another
        // device.
        assertEquals(3, mRoutes.getAdapter().getItemCount());
        assertEquals("08:00 - 08:20", ((TextView) route(0).itemView).getText().toString());
        assertEquals("10:00 - 10:30", ((TextView) route(1).itemView).getText().toString());
        assertEquals("12:00 - 12:15", ((TextView) route(2).itemView).getText().toString());
    }

    @Test
    public void routeMapDrawsThePathFlagsAndChartAndReplaysIt() throws Exception {
        RouteMapActivity activity = openRoute(0);
        GoogleMap map = mapOf(activity);
        assertDrawn(map, 41.0, 41.1, 41.2);
        assertEquals("Alpha: 08:00 - 08:20", activity.getTitle());
        // Two flags, at the first and last positions, before any replay.
        assertEquals(2, map.getMarkers().size());
        assertMarkerAt(map.getMarkers().get(0), 41.0);
        assertMarkerAt(map.getMarkers().get(1), 41.2);
        BarChart chart = activity.findViewById(R.id.chart1);
        // There is one chart entry per position; the third has x 20 and y 40, y being its speed of
        // 10 * 4.
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(20, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getX(), 0);
        assertEquals(40, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0);
        assertEquals(TODAY + " 08:00:00  -  " + TODAY + " 08:20:00", chart.getDescription().getText());

        activity.findViewById(R.id.playButton).performClick();
        // After play and 2.5 s, a third marker at index 2 stands at the first position; pause
        // keeps it there through 5 s more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Marker movie = map.getMarkers().get(2);
        assertMarkerAt(movie, 41.0);
        activity.findViewById(R.id.pauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertMarkerAt(movie, 41.0);

        activity.findViewById(R.id.slowButton).performClick();
        activity.findViewById(R.id.playButton).performClick();
        // With slow chosen, the marker is still at 41.0 after 2.5 s and reaches 41.1 only after
        // 250 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertMarkerAt(movie, 41.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertMarkerAt(movie, 41.1);

        activity.findViewById(R.id.pauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2750));
        activity.findViewById(R.id.fastButton).performClick();
        activity.findViewById(R.id.fastButton).performClick();
        activity.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));
        // After two fast presses the marker reaches the last position within 2.25 s, and all three
        // chart entries end highlighted.
        assertMarkerAt(movie, 41.2);
        assertEquals(3, chart.getHighlighted().length);

        // Play again while it plays: it starts over, once
        activity.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));
        assertMarkerAt(movie, 41.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertMarkerAt(movie, 41.2);
        // Still three highlights after the whole replay, one per position.
        assertEquals(3, chart.getHighlighted().length);
    }

    @Test
    public void nextAndPreviousGoToTheFollowingAndPrecedingRoute() throws Exception {
        RouteMapActivity activity = openRoute(1);
        GoogleMap map = mapOf(activity);
        assertDrawn(map, 42.0, 42.1);

        // Starting from row 1 (route 2), next goes to the 12:00 route, next from the last route
        // wraps to the first, and back from the first wraps to the last.
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("Alpha: 12:00 - 12:15", activity.getTitle());
        assertDrawn(map, 43.0, 43.1);
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("Alpha: 08:00 - 08:20", activity.getTitle());
        assertDrawn(map, 41.0, 41.1, 41.2);
        activity.findViewById(R.id.backButton).performClick();
        assertEquals("Alpha: 12:00 - 12:15", activity.getTitle());
        assertDrawn(map, 43.0, 43.1);
    }

    @Test
    public void routeMapWithoutPositionsOrLeftBeforeThemOrWithoutTheServerDrawsNothing() throws Exception {
        // This map is destroyed right after it is fetched, before the positions answer is handled;
        // settle lets that answer arrive after destroy.
        ActivityController<RouteMapActivity> left = routeMap(0).create().start().resume();
        mapOf(left.get());
        left.pause().stop().destroy();
        settle();

        // Empties the positions so the route map has nothing to draw.
        while (localiza.list("positions").size() > 0) {
            localiza.list("positions").remove(0);
        }
        localiza.save();
        GoogleMap map = mapOf(openRoute(0));
        settle();
        assertTrue(map.getPolylines().isEmpty());

        localiza.server.stop();
        ActivityController<RouteMapActivity> offline = routeMap(1).setup();
        map = mapOf(offline.get());
        // Waits for the first failed call, then settles to show that no second call follows at
        // once.
        waitFor(() -> failedCalls() > 0);
        settle();
        assertEquals(1, failedCalls());
        // Ten seconds of looper time bring one more attempt, which also fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> failedCalls() > 1);
        settle();
        assertEquals(2, failedCalls());
        assertTrue(map.getPolylines().isEmpty());
        offline.pause().stop().destroy();
        // Once the activity is destroyed, ten more seconds bring no further attempt, so the count
        // stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertEquals(2, failedCalls());
    }
}
