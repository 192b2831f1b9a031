/*
 * Declares the listener for a speed measurement carrying running state, speed, cadence, optional
 * stride length and total distance.
 */
package com.elvotor.moonrunapp.architecture.profile.raw;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RawCallback{
    void onRSCMeasurementReceived(@NonNull final BluetoothDevice device,
                                  final boolean running,
                                  double instantaneousSpeed, final int instantaneousCadence,
                                  @Nullable final Integer instantaneousStrideLength,
                                  final double totalDistance);
}
