/*
 * Reads a one-byte firmware version payload as text and reports it as a double.
 */
package com.elvotor.moonrunapp.architecture.profile.firewareDeviceInfo;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class FirmwareVersionDataCallback extends ProfileReadResponse implements FirmwareVersionCallback {

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        // Payloads of any other size are dropped silently, without calling onInvalidDataReceived.
        if (data.size() != 1) {
            return;
        }

        byte[] receivedData = data.getValue();
        // The byte is decoded as a character, so '3' yields 3.0, and a non-digit makes parseDouble
        // throw.
        onGetFirmwareVersionData(Double.parseDouble(new String(receivedData)));
    }

}
