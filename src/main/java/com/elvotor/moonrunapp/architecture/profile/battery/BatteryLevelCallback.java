/*
 * Declares the listener that receives a battery percentage parsed for a given Bluetooth device.
 */
package com.elvotor.moonrunapp.architecture.profile.battery;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface BatteryLevelCallback {
    void onBatteryLevelChanged(@NonNull final BluetoothDevice device, final int batteryLevel);
}
