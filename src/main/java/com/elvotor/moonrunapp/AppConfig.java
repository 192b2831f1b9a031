/*
 * Sets up process-wide state before any screen runs: the base context is wrapped in the stored
 * language, then onCreate gives SharedManager its preferences and RaceManager a MoonRunManager
 * built on this application.
 */
package com.elvotor.moonrunapp;

import android.app.Application;
import android.content.Context;

import com.elvotor.moonrunapp.activities.LocaleManager;
import com.elvotor.moonrunapp.architecture.profile.MoonRunManager;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;

/**
 * The application: sets up what every screen uses.
 */
public class AppConfig extends Application {
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context base) {
        // Assigned before super.attachBaseContext, and so before any screen exists, because
        // LocalActivity reads this static field as each screen attaches.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedManager.getInstance().sharedPreferences = getSharedPreferences(SharedManager.MyPREFERENCES, MODE_PRIVATE);
        RaceManager.getInstance().setMoonRunManagerInstance(new MoonRunManager(this));
    }
}
