/*
 * Declares the callback set for the manager: BleManagerCallbacks connection events plus
 * speed/distance in two variants, heart rate, battery, body-movement counters, orientation and
 * firmware version.
 */
package com.elvotor.moonrunapp.architecture.profile;

import android.bluetooth.BluetoothDevice;

import com.elvotor.moonrunapp.ble.events.BodyMode;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface MoonRunManagerCallbacks extends BleManagerCallbacks {

    /**
     * The parameter order is distance, then speed.
     */
    void updateSpeedDistanceToUI(double distance, double speed);

    void updateSpeedDistanceToUIRAW(double distance, double speed);

    void heartRateUpdate(int heartRate);

    void battery(BluetoothDevice device, int batteryPercent);

    void onDeviceMoveBodyWithCounter(BodyMode bodyMode, int counter);

    void onDeviceMoveWrongDirection(boolean isUpsideDown);

    void onFirmwareVersionLevel(double currentFirmwareVersionValue);
}
