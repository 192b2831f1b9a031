package com.elvotor.moonrunapp.ble.events;

/**
 * <p> Enum values for various body movement such as right turns, left turns, Squat
 * and Jump.
 */
public enum  BodyMode {

    /**
     * RawDataBLEHelper reports Jump, Squat, Left and Right through setBodyMov.
     */
    Right,
    Left,
    Squat,
    Jump

}
