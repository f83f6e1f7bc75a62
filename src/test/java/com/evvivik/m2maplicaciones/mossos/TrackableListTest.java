package com.evvivik.m2maplicaciones.mossos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivik.m2maplicaciones.mossos.activity.LocalizaBottomNavigationActivity;
import com.evvivik.m2maplicaciones.mossos.activity.TrackableListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TrackableListTest {

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    private TrackableListActivity mList;
    private RecyclerView mRecyclerView;

    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    @Before
    public void openTheList() throws Exception {
        localiza.addTrackable(1, "Alpha", 41.38, 2.17, ago((2 * 60 + 5) * 60000L + 1000), 35);
        localiza.addTrackable(2, "Bravo", 41.98, 2.82, "2025-06-01 10:00:00", 0).addProperty("GpsSignal", 0);
        localiza.save();
        mList = localiza.openTrackableList();
        mRecyclerView = mList.findViewById(R.id.trackable_recycler_view);
    }

    private View item(int position) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(mRecyclerView, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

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

        search.setQuery("BRA", false);
        assertEquals(1, mRecyclerView.getAdapter().getItemCount());
        assertEquals("Bravo", text(item(0), R.id.text_view_trackable_name));
        search.setQuery("2025-06", false);
        assertEquals(1, mRecyclerView.getAdapter().getItemCount());
        assertEquals("Bravo", text(item(0), R.id.text_view_trackable_name));
        search.setQuery("", false);
        assertEquals(2, mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void clickOnATrackableOpensItsMapAndDetail() {
        item(1).performClick();

        LocalizaBottomNavigationActivity trackable = Robolectric.buildActivity(
                LocalizaBottomNavigationActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
        assertEquals("Bravo", trackable.getTitle());
    }
}
