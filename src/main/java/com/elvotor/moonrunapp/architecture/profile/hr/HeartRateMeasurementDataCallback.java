/*
 * Decodes a Heart Rate Measurement packet laid out as in the Bluetooth Heart Rate profile. A flags
 * byte sets the heart rate width and which optional fields follow, and the fields are read in
 * order using a running offset. The result goes to onHeartRateMeasurementReceived, while packets
 * that are too short go to onInvalidDataReceived.
 */
package com.elvotor.moonrunapp.architecture.profile.hr;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

/**
 * Callback for Heart Rate Measurement requests.
 *
 */
public abstract class HeartRateMeasurementDataCallback extends ProfileReadResponse implements HeartRateMeasurementCallback {

    public HeartRateMeasurementDataCallback() {
    }

    protected HeartRateMeasurementDataCallback(Parcel in) {
        super(in);
    }

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        super.onDataReceived(device, data);
        // Two bytes is the minimum: the flags byte plus an 8-bit heart rate.
        if (data.size() < 2) {
            onInvalidDataReceived(device, data);
            return;
        }

        // Read the Flags field
        final int value = data.getIntValue(Data.FORMAT_UINT8, 0);

        // Heart Rate format
        final int heartRateType = (value & 0x01) != 0 ? Data.FORMAT_UINT16 : Data.FORMAT_UINT8;

        // Sensor Contact status bits
        final int sensorContactValue = (value & 0x06) >> 1;
        // A two-bit value of 2 means supported but no contact and 3 means contact; 0 or 1 means
        // unsupported and is reported as null.
        final boolean sensorContactSupported = sensorContactValue == 2 || sensorContactValue == 3;
        final Boolean sensorContactDetected = sensorContactSupported ? sensorContactValue == 3 : null;

        // Energy Expended flag
        final boolean energyExpandedPresent = (value & 0x08) != 0;

        // RR Interval flag
        final boolean rrIntervalPresent = (value & 0x10) != 0;

        int offset = 1;
        final int heartRate = data.getIntValue(heartRateType, offset);
        // The low nibble of the format constant is its byte width, so the offset advances by 1 for
        // UINT8 and by 2 for UINT16.
        offset += heartRateType & 0x0F;

        Integer energyExpended = null;
        if (energyExpandedPresent) {
            energyExpended = data.getIntValue(Data.FORMAT_UINT16, offset);
            offset += 2;
        }

        List<Integer> rrIntervals = null;
        if (rrIntervalPresent) {
            // Each remaining whole 16-bit pair is one interval. For example, 7 bytes with the
            // offset at 4 give one interval, and a trailing odd byte is ignored.
            final int count = (data.size() - offset) / 2; // 16 bit each
            rrIntervals = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                rrIntervals.add(data.getIntValue(Data.FORMAT_UINT16, offset));
                offset += 2;
            }
            rrIntervals = Collections.unmodifiableList(rrIntervals);
        }

        onHeartRateMeasurementReceived(device, heartRate, sensorContactDetected, energyExpended, rrIntervals);
    }
}
