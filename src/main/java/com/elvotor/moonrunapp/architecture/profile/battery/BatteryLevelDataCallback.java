/*
 * Parses a one-byte battery level payload and forwards it to onBatteryLevelChanged, sending
 * malformed data to onInvalidDataReceived instead; subclasses supply the handlers.
 */
package com.elvotor.moonrunapp.architecture.profile.battery;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class BatteryLevelDataCallback extends ProfileReadResponse implements BatteryLevelCallback {

    public BatteryLevelDataCallback() {
    }

    protected BatteryLevelDataCallback(Parcel in) {
        super(in);
    }

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        super.onDataReceived(device, data);
        // Exactly one byte is required, so empty or longer payloads are rejected before parsing.
        if (data.size() != 1) {
            onInvalidDataReceived(device, data);
            return;
        }

        final int batteryLevel = data.getIntValue(Data.FORMAT_UINT8, 0);

        // The byte is read unsigned (0 to 255), so only values up to 100 count as a percentage;
        // for example, 0x65 (101) is rejected.
        if (batteryLevel >= 0 && batteryLevel <= 100)
            onBatteryLevelChanged(device, batteryLevel);
        else {
            onInvalidDataReceived(device, data);
        }
    }
}
