/*
 * Enumerates app events; its only constant stands for a BLE device connection.
 */
package com.elvotor.moonrunapp.architecture.profile;

public enum AnyEvent {
    BLEOnDeviceConnected
}
