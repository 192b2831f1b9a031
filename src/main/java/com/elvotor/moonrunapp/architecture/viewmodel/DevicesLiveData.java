package com.elvotor.moonrunapp.architecture.viewmodel;

import androidx.lifecycle.LiveData;

import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * The sensors found by the scan. A device seen again keeps its entry, so what the app set on it
 * (connected, battery) stays.
 */
public class DevicesLiveData extends LiveData<List<DiscoveredBluetoothDevice>> {
    /**
     * Only touched while holding this object's lock. Observers are always given a copy, never this
     * list.
     */
    private final List<DiscoveredBluetoothDevice> devices = new ArrayList<>();

    /**
     * Returns true when the result is a sensor the app can use.
     */
    synchronized boolean deviceDiscovered(ScanResult result) {
        for (DiscoveredBluetoothDevice device : devices) {
            if (device.getAddress().equals(result.getDevice().getAddress())) {
                device.update(result);
                // Posting a copy means an observer never holds a list that a later scan result is
                // changing.
                postValue(new ArrayList<>(devices));
                return true;
            }
        }
        DiscoveredBluetoothDevice device = new DiscoveredBluetoothDevice(result);
        // Unknown devices are not stored, so each new result from one is classified again from
        // scratch.
        if (device.deviceType == DeviceType.Unknown) {
            return false;
        }
        devices.add(device);
        postValue(new ArrayList<>(devices));
        return true;
    }

    public synchronized void clear() {
        devices.clear();
        // setValue works only on the main thread. Observers get null here, not an empty list.
        setValue(null);
    }
}
