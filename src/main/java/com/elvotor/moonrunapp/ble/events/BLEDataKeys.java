package com.elvotor.moonrunapp.ble.events;

/**
 * This utility interface provides the Keys that helps in the various component
 * to exchange the respective data.
 */
public interface BLEDataKeys {

    /**
     * These strings are keys, so a sender and a receiver only match when both use the same
     * constant.
     */
    String CounterData = "CounterData";
    String SpeedDoubleValue = "SpeedDoubleValue";
    String DistanceDoubleValue = "DistanceDoubleValue";
    String HeartRateDoubleValue = "HeartRateDoubleValue";
    String MSG_SHOW = "MSG_SHOW";
    String WrongDirectionIntValue = "WrongDirectionIntValue";
}
