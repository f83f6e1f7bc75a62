package com.evvivik.m2maplicaciones.mossos.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvivik.m2maplicaciones.mossos.fragment.TrackableListFragment;

// The list of the trackables, with its search and "view all" menu
public class TrackableListActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, TrackableListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new TrackableListFragment();
    }
}
