/*
 * Opens the map of one route: the route and device ids travel as intent extras into
 * RouteMapFragment, which is shown in the activity_route_map layout.
 */
package com.evvivik.m2maplicaciones.mossos.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.fragment.RouteMapFragment;

// One route on the map, with its speed chart and replay buttons
public class RouteMapActivity extends SingleFragmentActivity {

    /**
     * The device id key has the same text as the one in LocalizaBottomNavigationActivity, but each
     * class declares its own copy.
     */
    private static final String EXTRA_ROUTE_ID = "com.evvivik.m2maplicaciones.mossos.route_id";
    private static final String EXTRA_DEVICE_ID = "com.evvivik.m2maplicaciones.mossos.device_id";

    public static Intent newIntent(Context packageContext, long routeId, long deviceId) {
        Intent intent = new Intent(packageContext, RouteMapActivity.class);
        intent.putExtra(EXTRA_ROUTE_ID, routeId);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        // Overrides the default layout, and SingleFragmentActivity still expects a
        // fragment_container in it.
        return R.layout.activity_route_map;
    }

    @Override
    protected Fragment createFragment() {
        // Either missing extra gives 0.
        return RouteMapFragment.newInstance(getIntent().getLongExtra(EXTRA_ROUTE_ID, 0),
                getIntent().getLongExtra(EXTRA_DEVICE_ID, 0));
    }
}
