/*
 * Declares the listener that receives a firmware version as a number.
 */
package com.elvotor.moonrunapp.architecture.profile.firewareDeviceInfo;

public interface FirmwareVersionCallback {
    void onGetFirmwareVersionData(double version);
}
