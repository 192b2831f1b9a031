/*
 * Declares the listener for connection progress and battery percentage changes, where each method
 * receives the DiscoveredBluetoothDevice it concerns.
 */
package com.elvotor.moonrunapp.architecture.profile.callback;

import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;

public interface BleConnectionStateCallback {

     void onDeviceConnectionEstablished(DiscoveredBluetoothDevice device);

     void onDeviceDisconnected(DiscoveredBluetoothDevice device);

     void onDeviceConnecting(DiscoveredBluetoothDevice device);

     void onDeviceBatteryLevelChange(DiscoveredBluetoothDevice device,int percentage);

}
