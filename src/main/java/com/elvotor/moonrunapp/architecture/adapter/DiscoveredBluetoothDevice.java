/*
 * Wraps the latest scan result for one Bluetooth device. The device is classified once, from the
 * service UUIDs in its first result, as running speed and cadence, heart rate or unknown. update
 * replaces the stored result, so address and name come from the newest one. Connection state and
 * battery are public fields that other code sets.
 */
package com.elvotor.moonrunapp.architecture.adapter;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.elvotor.moonrunapp.model.DeviceType;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device seen by the scanner, with what the app learns of it once connected.
 */
public class DiscoveredBluetoothDevice {
    /**
     * The Bluetooth SIG 16-bit services Running Speed and Cadence (0x1814) and Heart Rate
     * (0x180D), on the base UUID.
     */
    private static final ParcelUuid RSC_SERVICE = ParcelUuid.fromString("00001814-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid HEART_RATE_SERVICE = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    private ScanResult scanResult;
    public DeviceType deviceType;
    public boolean isConnected;
    /**
     * Starts at -1 until set.
     */
    public int battery = -1;

    public DiscoveredBluetoothDevice(ScanResult scanResult) {
        this.scanResult = scanResult;
        this.deviceType = typeOf(scanResult);
    }

    private static DeviceType typeOf(ScanResult scanResult) {
        ScanRecord record = scanResult.getScanRecord();
        List<ParcelUuid> uuids = record != null ? record.getServiceUuids() : null;
        if (uuids != null) {
            // A device that advertises both services counts as running speed and cadence.
            if (uuids.contains(RSC_SERVICE)) return DeviceType.RunningSpeedCadence;
            if (uuids.contains(HEART_RATE_SERVICE)) return DeviceType.HeartRate;
        }
        return DeviceType.Unknown;
    }

    public void update(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public BluetoothDevice getDevice() {
        return scanResult.getDevice();
    }

    public String getAddress() {
        return getDevice().getAddress();
    }

    public String getName() {
        ScanRecord record = scanResult.getScanRecord();
        String name = record != null ? record.getDeviceName() : null;
        // The advertised name is used first, with the system's cached name as the fallback, which
        // may itself be null.
        return name != null ? name : getDevice().getName();
    }
}
