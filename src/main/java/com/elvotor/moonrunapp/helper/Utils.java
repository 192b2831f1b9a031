/*
 * Static helpers for Bluetooth availability and the coarse location permission. The "denied
 * forever" check combines a flag that markLocationPermissionRequested stores in SharedManager's
 * preferences file with the system rationale check, so the flag has to be marked whenever the
 * permission is requested.
 */
package com.elvotor.moonrunapp.helper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvotor.moonrunapp.singltons.SharedManager;

public class Utils {
    private static final String PREF_LOCATION_PERMISSION_REQUESTED = "location_permission_requested";

    public static boolean isBleEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationPermissionsGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True once the permission was asked for and the system no longer shows the request dialog.
     */
    public static boolean isLocationPermissionDeniedForever(final Activity activity) {
        // Before the first request the rationale check also returns false, so the stored flag is
        // what tells "never asked" apart from "denied for good".
        return activity.getSharedPreferences(SharedManager.MyPREFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_LOCATION_PERMISSION_REQUESTED, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void markLocationPermissionRequested(final Context context) {
        context.getSharedPreferences(SharedManager.MyPREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(PREF_LOCATION_PERMISSION_REQUESTED, true).apply();
    }
}
