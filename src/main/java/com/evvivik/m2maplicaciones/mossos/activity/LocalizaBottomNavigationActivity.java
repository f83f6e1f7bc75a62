/*
 * Shows one trackable through three fragments in fragment_container, switched by the map, detail
 * and routes buttons of the bottom bar. The device id and name come from the intent built by
 * newIntent. onCreate reads them, sets the title and opens the map first, and each button later
 * swaps in a fresh fragment built for the same id.
 */
package com.evvivik.m2maplicaciones.mossos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.fragment.MapFragment;
import com.evvivik.m2maplicaciones.mossos.fragment.RouteListFragment;
import com.evvivik.m2maplicaciones.mossos.fragment.TrackableDetailFragment;

// One trackable: its map, its detail and its routes of the day, switched by the bottom bar
public class LocalizaBottomNavigationActivity extends FragmentActivity {

    /**
     * Extra keys shared by newIntent and onCreate.
     */
    private static final String EXTRA_DEVICE_ID = "com.evvivik.m2maplicaciones.mossos.device_id";
    private static final String EXTRA_DEVICE_NAME = "com.evvivik.m2maplicaciones.mossos.device_name";

    private long mDeviceId;

    public static Intent newIntent(Context packageContext, long deviceId, String name) {
        Intent intent = new Intent(packageContext, LocalizaBottomNavigationActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation);

        // A missing id extra gives 0, which is then passed to every fragment.
        mDeviceId = getIntent().getLongExtra(EXTRA_DEVICE_ID, 0);
        setTitle(getIntent().getStringExtra(EXTRA_DEVICE_NAME));

        findViewById(R.id.navigation_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(MapFragment.newInstance(mDeviceId));
            }
        });
        findViewById(R.id.navigation_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(TrackableDetailFragment.newInstance(mDeviceId));
            }
        });
        findViewById(R.id.navigation_routes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(RouteListFragment.newInstance(mDeviceId));
            }
        });

        // Only on first creation: after a recreation the fragment manager restores the fragment
        // that was showing, and adding the map again would replace it.
        if (savedInstanceState == null) {
            showFragment(MapFragment.newInstance(mDeviceId));
        }
    }

    /**
     * replace removes whatever fragment is in the container, so a tap on the current tab still
     * builds and shows a new instance, and nothing is added to the back stack.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
