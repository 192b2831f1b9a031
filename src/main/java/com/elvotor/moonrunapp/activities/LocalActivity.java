package com.elvotor.moonrunapp.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.elvotor.moonrunapp.AppConfig;

/**
 * The base of the app's screens: shows each in the chosen language.
 */
public class LocalActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Depends on AppConfig.attachBaseContext having set localeManager, which happens before
        // any activity is created.
        super.attachBaseContext(AppConfig.localeManager.setLocale(base));
    }
}
