/*
 * Opens the map of all trackables as a single-fragment activity whose fragment receives the shared
 * trackable list model looked up for this context.
 */
package com.evvivik.m2maplicaciones.mossos.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvivik.m2maplicaciones.mossos.fragment.GlobalMapFragment;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableListDataModel;

// The map of all the trackables
public class GlobalMapActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context packageContext, String title) {
        return new Intent(packageContext, GlobalMapActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // The model comes from LocalizaTrackableListDataModel.get(this), so the fragment works on
        // the list already held there.
        return GlobalMapFragment.newInstance(LocalizaTrackableListDataModel.get(this));
    }
}
