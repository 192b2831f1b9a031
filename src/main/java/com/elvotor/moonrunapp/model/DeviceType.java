/*
 * Kinds of scanned device; DevicesLiveData drops any result typed Unknown.
 */
package com.elvotor.moonrunapp.model;

public enum DeviceType {
    RunningSpeedCadence,
    HeartRate,
    Unknown
}
