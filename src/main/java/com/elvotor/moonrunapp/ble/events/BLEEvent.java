/*
 * Lists the event kinds that BLEDeviceActionsListener receives with a JSON payload; the constants
 * carry no data of their own.
 */
package com.elvotor.moonrunapp.ble.events;

/**
 * Enum values for various event types.
 */
public enum BLEEvent {

    BatteryStatus,
    JumpCounterStatus,
    TurnsCounterStatusLeft ,
    TurnsCounterStatusRight,
    SquatCounterStatus ,
    DeviceConnected ,
    SpeedValues ,
    NotifyRegisteredDevices ,
    SpeedStatus ,
    SpeedStatusNEW ,
    IncreaseDistance ,
    BodyMovement ,
    WrongDirection,
    UpdateHeartRate,
    MSG_SHOW,
    DeviceUpsideDown
}
