/*
 * Checks the event list call against the rule's server. Four events are written to its data, and a
 * Retrofit client built on the app's base URL logs in as the rule's user. It then asks for device
 * 1's events over one day, sending the session token. Only device 1's two events inside the range
 * come back, event 11 before event 12.
 */
package com.evvivik.m2maplicaciones.mossos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvivik.m2maplicaciones.mossos.model.LocalizaEventDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaEventListRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    @Test
    public void eventListHoldsTheDevicesEventsInTheRange() throws Exception {
        // Event 12 is written first, so the checks below show that the answer's order is not the
        // order the events were added.
        localiza.add("events", "DeviceID", 1, "EventID", 12, "Name", "Engine off", "DateTime", "2026-03-02 18:00:00");
        localiza.add("events", "DeviceID", 1, "EventID", 11, "Name", "Engine on", "DateTime", "2026-03-02 08:00:00");
        // This event is one second before the range starts, so it must be left out; the next
        // line's event is left out because it belongs to another device.
        localiza.add("events", "DeviceID", 1, "EventID", 10, "Name", "Yesterday", "DateTime", "2026-03-01 23:59:59");
        localiza.add("events", "DeviceID", 2, "EventID", 20, "Name", "Other device", "DateTime", "2026-03-02 09:00:00");
        // The server serves the saved file, so events added after this call would not reach it.
        localiza.save();

        LocalizaApiService service = new Retrofit.Builder()
                .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.rest_api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(LocalizaApiService.class);
        LocalizaLoginRequestDataModel login = new LocalizaLoginRequestDataModel();
        login.setUserLogin(LocalizaServerRule.LOGIN);
        login.setPassword(LocalizaServerRule.PASSWORD);
        // The login answer carries the token that the event call sends in its Bearer header.
        LocalizaLoginDataModel session = service.postLogin(login).execute().body();
        assertTrue(session.isResult());

        LocalizaEventListRequestDataModel request = new LocalizaEventListRequestDataModel();
        request.setDeviceID(1);
        request.setStartDateTime("2026-03-02 00:00:00");
        request.setEndDateTime("2026-03-02 23:59:59");
        List<LocalizaEventDataModel> events =
                service.postEventList("Bearer " + session.getToken(), request).execute().body();

        assertEquals(2, events.size());
        assertEquals(11, events.get(0).getEventID());
        assertEquals("Engine on", events.get(0).getName());
        assertEquals(12, events.get(1).getEventID());
        assertEquals(1, events.get(1).getDeviceID());
    }
}
