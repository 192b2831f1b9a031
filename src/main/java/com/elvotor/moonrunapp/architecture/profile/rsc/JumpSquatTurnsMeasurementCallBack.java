/*
 * Declares the callbacks that report each counted body movement with its running count, and
 * whether the wearer is moving the wrong way.
 */
package com.elvotor.moonrunapp.architecture.profile.rsc;

import android.bluetooth.BluetoothDevice;

import com.elvotor.moonrunapp.ble.events.BodyMode;

public interface JumpSquatTurnsMeasurementCallBack {

    void onDeviceMoveBodyWithCounter(BluetoothDevice device, BodyMode mode,
                                     int counter);

    void onWrongDirection(BluetoothDevice device, boolean isWrongDirection);
}
