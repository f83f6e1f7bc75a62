/*
 * Robolectric tests that drive the trackable list screen against a LocalizaServerRule seeded with
 * two trackables: one recently moving and one parked with no GPS signal. Each test starts from the
 * list opened in openTheList, after the data has been saved to the rule's server. The item helper
 * binds adapter rows on demand, and text and image read what a row shows. The tests cover row
 * content, search filtering, opening a trackable, rebuilding and closing the list, and how the
 * list behaves when the server is down.
 */
package com.evvivik.m2maplicaciones.mossos;

import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.settle;
import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvivik.m2maplicaciones.mossos.activity.LocalizaBottomNavigationActivity;
import com.evvivik.m2maplicaciones.mossos.activity.LoginActivity;
import com.evvivik.m2maplicaciones.mossos.activity.TrackableListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TrackableListTest {

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    private TrackableListActivity mList;
    private RecyclerView mRecyclerView;

    /**
     * Formats the moment that lies millis before now, with second precision, so a test can get a
     * predictable relative age such as "2h 5m ago".
     */
    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    @Before
    public void openTheList() throws Exception {
        // (2 * 60 + 5) * 60000 is 7,500,000 ms, or 2h 5m. Formatting drops the milliseconds, which
        // can make the stored time up to 999 ms later, so the extra 1000 ms keeps the age at or
        // above 2h 5m when the row is bound.
        localiza.addTrackable(1, "Alpha", 41.38, 2.17, ago((2 * 60 + 5) * 60000L + 1000), 35);
        // The GpsSignal of 0 is what the first test expects to turn into ic_signal_0 for Bravo.
        localiza.addTrackable(2, "Bravo", 41.98, 2.82, "2025-06-01 10:00:00", 0).addProperty("GpsSignal", 0);
        localiza.save();
        mList = localiza.openTrackableList();
        mRecyclerView = mList.findViewById(R.id.trackable_recycler_view);
    }

    /**
     * Creates and binds a new holder with view type 0 instead of reading laid-out children, so a
     * row can be checked at any position without a layout pass.
     */
    private View item(int position) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(mRecyclerView, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which lets a test compare
     * icons by R.drawable id.
     */
    private static int image(View item, int id) {
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEachTrackableWithItsDateSignalAndMovement() {
        assertEquals(2, mRecyclerView.getAdapter().getItemCount());
        View moving = item(0);
        assertEquals("Alpha", text(moving, R.id.text_view_trackable_name));
        assertEquals("2h 5m ago", text(moving, R.id.text_view_trackable_date));
        assertEquals(R.drawable.ic_signal_3, image(moving, R.id.image_view_gps_signal));
        assertEquals(R.drawable.movement, image(moving, R.id.image_view_trackable_icon));
        View parked = item(1);
        assertEquals("Bravo", text(parked, R.id.text_view_trackable_name));
        assertEquals(R.drawable.ic_signal_0, image(parked, R.id.image_view_gps_signal));
        assertEquals(R.drawable.p_blue, image(parked, R.id.image_view_trackable_icon));
    }

    @Test
    public void searchKeepsTheTrackablesWhoseNameOrDateHoldsTheText() {
        Menu menu = shadowOf(mList).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();

        // "BRA" still matches "Bravo", so the filter ignores case.
        search.setQuery("BRA", false);
        assertEquals(1, mRecyclerView.getAdapter().getItemCount());
        assertEquals("Bravo", text(item(0), R.id.text_view_trackable_name));
        // This query matches only the text of Bravo's stored date, so the filter searches the raw
        // date as well as the name.
        search.setQuery("2025-06", false);
        assertEquals(1, mRecyclerView.getAdapter().getItemCount());
        assertEquals("Bravo", text(item(0), R.id.text_view_trackable_name));
        // An empty query brings back every trackable.
        search.setQuery("", false);
        assertEquals(2, mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void clickOnATrackableOpensItsMapAndDetail() {
        // Clicks Bravo's row, then replays the intent it started to check that the detail screen
        // takes the trackable's name as its title.
        item(1).performClick();

        LocalizaBottomNavigationActivity trackable = Robolectric.buildActivity(
                LocalizaBottomNavigationActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
        assertEquals("Bravo", trackable.getTitle());
    }

    @Test
    public void listKeepsItsTrackablesWhenItsViewIsMadeAgainAndLetsGoOfItsRequestWhenClosed() throws Exception {
        FragmentManager fragments = mList.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.fragment_container);
        // Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
        // fragment, so the new RecyclerView must still show both trackables.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        RecyclerView recyclerView = mList.findViewById(R.id.trackable_recycler_view);
        assertEquals(2, recyclerView.getAdapter().getItemCount());

        // A second list is built without an intent, and its loading dialog is the latest one
        // shown. Destroying the list must dismiss that dialog.
        ActivityController<TrackableListActivity> closed = Robolectric.buildActivity(TrackableListActivity.class).create().start().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        closed.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Lets any request or retry the destroyed list left pending run now, 10 s on, so that a
        // failure in it fails this test.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void listWithoutTheServerTakesASearchAndTriesAgainLater() throws Exception {
        // Logs in only to capture the intent the login screen starts. The server is then stopped,
        // so the list opens with no server.
        LoginActivity login = localiza.logIn(LocalizaServerRule.PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        localiza.server.stop();
        // Counts the dialogs shown so far, so the later assertions count only the ones this list
        // adds.
        int dialogs = ShadowDialog.getShownDialogs().size();
        TrackableListActivity list = Robolectric.buildActivity(TrackableListActivity.class, next).setup().get();

        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_item_search).getActionView();
        search.setQuery("Alpha", false);
        settle();
        // The failed load shows one dialog, and the search query is still accepted.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        // After 10 s the list tries again, fails again and shows a second dialog. Because no data
        // ever arrived, the RecyclerView never gets an adapter.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertNull(((RecyclerView) list.findViewById(R.id.trackable_recycler_view)).getAdapter());
    }
}
