/*
 * Scan, pop-up and connection callbacks for the device pop-up. onTryToConnectDevice gets the
 * chosen device together with the whole discovered list.
 */
package com.elvotor.moonrunapp.listners;

import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;

import java.util.List;

public interface OnPopUpDeviceListener {
    void startScan();

    void stopScan();

    void openPasswordPopUP();

    void closePopUP();

    void onTryToConnectDevice(DiscoveredBluetoothDevice device, List<DiscoveredBluetoothDevice> devices);

    void unLinkConnectedDevice(DiscoveredBluetoothDevice device);

    void clear();
}
