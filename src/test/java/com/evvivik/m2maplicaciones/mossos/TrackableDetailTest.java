/*
 * Checks a trackable's detail tab against the rule's server. Before each test, Alpha is added with
 * the rule's defaults and Bravo with full battery and GPS signal 5. The list is then opened and
 * Alpha's screen is shown on its detail tab. Tests read the shown values and checkbox defaults,
 * and hide Alpha from the global map. They start and stop pursuit on the server and see stored
 * pursuit cleared on opening. They also check that a refused or unreachable pursuit call puts both
 * the checkbox and the preference back.
 */
package com.evvivik.m2maplicaciones.mossos;

import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.mapOf;
import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvivik.m2maplicaciones.mossos.activity.GlobalMapActivity;
import com.evvivik.m2maplicaciones.mossos.activity.LocalizaBottomNavigationActivity;
import com.evvivik.m2maplicaciones.mossos.activity.TrackableListActivity;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalizaServerRule.AddressGeocoder.class)
public class TrackableDetailTest {

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    private TrackableListActivity mList;
    private LocalizaBottomNavigationActivity mActivity;

    @Before
    public void openTheDetail() throws Exception {
        localiza.addTrackable(1, "Alpha", 41.0, 2.0, "2026-01-01 10:00:00", 35);
        JsonObject bravo = localiza.addTrackable(2, "Bravo", 42.0, 3.0, "2026-01-01 10:00:00", 0);
        // Raised from the defaults of 80 and 3 for the 100% case.
        bravo.addProperty("DeviceBatteryLevel", 100);
        bravo.addProperty("GpsSignal", 5);
        localiza.save();
        mList = localiza.openTrackableList();
        mActivity = detail(1, "Alpha");
    }

    // Opens the trackable's screen at its detail
    private LocalizaBottomNavigationActivity detail(long id, String name) {
        LocalizaBottomNavigationActivity activity = Robolectric.buildActivity(LocalizaBottomNavigationActivity.class,
                LocalizaBottomNavigationActivity.newIntent(mList, id, name)).setup().get();
        activity.findViewById(R.id.navigation_detail).performClick();
        // A second of looper time lets the detail tab load its data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private CheckBox checkBox(int id) {
        return mActivity.findViewById(id);
    }

    @Test
    public void detailShowsTheTrackableAndItsSettings() throws Exception {
        assertEquals("Alpha", text(R.id.textViewTrackableName));
        // These values come from the addTrackable call: 41.0, 2.0, battery 80 and speed 35;
        // GpsSignal 3 shows as 60%, and Bravo's 5 shows as 100% below.
        assertEquals("Lat.41.0 Long.2.0", text(R.id.textViewLatitudeLongitude));
        assertEquals("80%", text(R.id.textViewBatteryVoltage));
        assertEquals("60%", text(R.id.textViewSatellites));
        assertEquals("35.0 Km/h", text(R.id.textViewSpeed));
        // The address is filled in later, from the geocoder shadow.
        waitFor(() -> !text(R.id.textViewLocation).isEmpty());
        assertEquals("Street at 41.0, 2.0", text(R.id.textViewLocation));
        // Never set: shown and centred, as the maps take it, and not pursued
        assertTrue(checkBox(R.id.checkBoxShowDevice).isChecked());
        assertTrue(checkBox(R.id.checkBoxCenterDevice).isChecked());
        assertFalse(checkBox(R.id.checkBoxPursuitDevice).isChecked());

        // Unchecking show is saved at once, since a global map opened right after shows only
        // Bravo.
        checkBox(R.id.checkBoxShowDevice).performClick();

        GoogleMap map = mapOf(Robolectric.buildActivity(GlobalMapActivity.class,
                GlobalMapActivity.newIntent(mList, "")).setup().get());
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(42.0, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void pursuitStartsAndStopsOnTheServer() throws Exception {
        checkBox(R.id.checkBoxPursuitDevice).performClick();
        // Waits for the server to mark device 1 pursued and for the pursuit_started toast; by then
        // the flag is saved as true.
        waitFor(() -> localiza.server.isPursued(1));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.pursuit_started), ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.shouldPursuitDevice(mActivity, 1));

        checkBox(R.id.checkBoxPursuitDevice).performClick();
        waitFor(() -> !localiza.server.isPursued(1));
        // Unchecking ends pursuit on the server, shows a toast of its own and saves the flag as
        // false.
        waitFor(() -> "Pursuit stopped".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Utils.shouldPursuitDevice(mActivity, 1));
    }

    @Test
    public void fullBatteryAndStrongSignalShowAsAHundredPercent() {
        LocalizaBottomNavigationActivity bravo = detail(2, "Bravo");
        assertEquals("100%", ((TextView) bravo.findViewById(R.id.textViewBatteryVoltage)).getText().toString());
        assertEquals("100%", ((TextView) bravo.findViewById(R.id.textViewSatellites)).getText().toString());
    }

    @Test
    public void pursuitEndsOnceItsTimeIsPastOrUnknown() {
        SharedPreferences preferences = mActivity.getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Bravo gets a pursuit flag with a stored time, and Alpha below gets a flag without one;
        // opening either detail unchecks pursuit and writes the flag false.
        preferences.edit().putBoolean(Utils.KEY_PURSUIT + 2, true).putString(Utils.KEY_PURSUIT_TIME + 2, "01/01/2026 10:00:00").commit();

        LocalizaBottomNavigationActivity bravo = Robolectric.buildActivity(LocalizaBottomNavigationActivity.class,
                LocalizaBottomNavigationActivity.newIntent(mList, 2, "Bravo")).setup().get();
        bravo.findViewById(R.id.navigation_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((CheckBox) bravo.findViewById(R.id.checkBoxPursuitDevice)).isChecked());
        // Because the default is true, this passes only if false was written, not if the key was
        // removed.
        assertFalse(preferences.getBoolean(Utils.KEY_PURSUIT + 2, true));

        preferences.edit().putBoolean(Utils.KEY_PURSUIT + 1, true).commit();
        LocalizaBottomNavigationActivity alpha = detail(1, "Alpha");
        // Clearing pursuit leaves show and centre checked.
        assertTrue(((CheckBox) alpha.findViewById(R.id.checkBoxShowDevice)).isChecked());
        assertTrue(((CheckBox) alpha.findViewById(R.id.checkBoxCenterDevice)).isChecked());
        assertFalse(((CheckBox) alpha.findViewById(R.id.checkBoxPursuitDevice)).isChecked());
        assertFalse(preferences.getBoolean(Utils.KEY_PURSUIT + 1, true));
    }

    @Test
    public void pursuitRefusedPutsTheCheckboxBackAndSavesIt() throws Exception {
        // With Alpha removed from the server's trackables, the server refuses the pursuit call.
        localiza.list("trackables").remove(0);
        localiza.save();

        checkBox(R.id.checkBoxPursuitDevice).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Problems enabling Pursuit Mode", ShadowToast.getTextOfLatestToast());
        // The box is unchecked and the flag is stored false; the default true again tells a stored
        // false apart from a missing key.
        assertFalse(checkBox(R.id.checkBoxPursuitDevice).isChecked());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Utils.KEY_PURSUIT + 1, true));

        // Refused once the detail is left for the map
        mActivity.findViewById(R.id.navigation_map).performClick();
        // The map tab is chosen and the box is clicked before the switch runs, so the refusal
        // comes after the detail is gone and must still give its toast and keep the flag false.
        checkBox(R.id.checkBoxPursuitDevice).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Problems enabling Pursuit Mode", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.shouldPursuitDevice(mActivity, 1));
    }

    @Test
    public void pursuitThatCannotReachTheServerPutsTheCheckboxBack() throws Exception {
        // Enabling fails to connect, so the box goes back to unchecked and the flag stays false.
        localiza.server.stop();
        checkBox(R.id.checkBoxPursuitDevice).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(checkBox(R.id.checkBoxPursuitDevice).isChecked());
        assertFalse(Utils.shouldPursuitDevice(mActivity, 1));

        // savePursuitSettings stores pursuit so that a new detail opens checked; its click then
        // tries to disable pursuit, fails, and leaves both box and flag on.
        Utils.savePursuitSettings(mActivity, 1, true);
        CheckBox pursuit = detail(1, "Alpha").findViewById(R.id.checkBoxPursuitDevice);
        pursuit.performClick();
        waitFor(() -> "Problems disabling Pursuit Mode".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pursuit.isChecked());
        assertTrue(Utils.shouldPursuitDevice(mActivity, 1));
    }
}
