/*
 * Shows the terms-of-service screen: onCreate sets a layout with a fragment container and places a
 * new TOSFragment in it, tagged with its class name.
 */
package com.elvotor.moonrunapp.activities;

import android.os.Bundle;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.navigation.TOSFragment;

public class WebActivity extends LocalActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TOSFragment fragment = new TOSFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, TOSFragment.class.getSimpleName()).commit();

    }
}
