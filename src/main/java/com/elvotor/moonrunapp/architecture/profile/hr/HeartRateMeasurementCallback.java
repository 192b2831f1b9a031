package com.elvotor.moonrunapp.architecture.profile.hr;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Receives one decoded Heart Rate Measurement notification.
 */
public interface HeartRateMeasurementCallback {
    /**
     * Callback invoked when a new Heart Rate Measurement notification has been received.
     *
     * @param heartRate           the current heart rate in BPM.
     * @param sensorContactDetected <code>true</code> if contact has been detected, <code>false</code> if not (in practice never), <code>null</code> if contact is not supported.
     * @param energyExpended      accumulated energy expended (in kJ), <code>null</code> if not present in the packet.
     * @param rrIntervals         an array of R-R intervals in 1/1024s resolution, <code>null</code> if not present in the packet
     */
    void onHeartRateMeasurementReceived(
            @NonNull final BluetoothDevice device,
            final int heartRate,
            @Nullable final Boolean sensorContactDetected,
            @Nullable final Integer energyExpended,
            @Nullable final List<Integer> rrIntervals);
}
