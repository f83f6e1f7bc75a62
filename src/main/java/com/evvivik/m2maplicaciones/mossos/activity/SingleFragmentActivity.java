/*
 * Base for activities that show one fragment: onCreate inflates getLayoutResId and adds the result
 * of createFragment to fragment_container, unless the fragment manager already holds one there.
 */
package com.evvivik.m2maplicaciones.mossos.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import androidx.fragment.app.FragmentManager;

import com.evvivik.m2maplicaciones.mossos.R;

// An activity that shows one fragment in its layout's fragment_container
public abstract class SingleFragmentActivity extends FragmentActivity {

    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        // After rotation or recreation the restored fragment is already in the container, and
        // adding another would stack a duplicate.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }
}
