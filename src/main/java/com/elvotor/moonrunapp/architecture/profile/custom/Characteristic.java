package com.elvotor.moonrunapp.architecture.profile.custom;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * NOTE: A class which stores all characteristics that are used in this app.
 * It has characteristic objects as fields and it has clear() function that clears them
 * (except heartRate).
 */
public class Characteristic {
    public BluetoothGattCharacteristic rawRead;
    public BluetoothGattCharacteristic rawStartStopWrite;
    public BluetoothGattCharacteristic movement;
    public BluetoothGattCharacteristic sendUnixTime;
    public BluetoothGattCharacteristic battery;
    public BluetoothGattCharacteristic rsc;

    public BluetoothGattCharacteristic readLogs;
    public BluetoothGattCharacteristic commonLogCharacteristic;

    public BluetoothGattCharacteristic firmwareVersionUpdate;

    /**
     * Left untouched by clear(), so it survives a reset of the other characteristics.
     */
    public BluetoothGattCharacteristic heartRate;

    /**
     * Method that clears all characteristics except heartRate.
     */
    public void clear() {
        this.rsc = null;
        this.battery = null;
        this.rawRead = null;
        this.rawStartStopWrite = null;
        this.movement = null;
        this.sendUnixTime = null;
        this.readLogs = null;
        this.commonLogCharacteristic = null;
        this.firmwareVersionUpdate = null;
    }

}
