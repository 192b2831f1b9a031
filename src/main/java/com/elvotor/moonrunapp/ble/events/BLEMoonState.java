package com.elvotor.moonrunapp.ble.events;

/**
 * <p> Enum values for the connection state: not connected, connecting and connected.
 */
public enum BLEMoonState {
    /**
     * The states are listed in the order a connection moves through them.
     */
    NotConnected,
    Connecting,
    Connected
}
