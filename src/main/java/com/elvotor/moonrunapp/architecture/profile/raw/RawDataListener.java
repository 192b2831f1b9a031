package com.elvotor.moonrunapp.architecture.profile.raw;

import com.elvotor.moonrunapp.ble.events.BodyMode;

/**
 * Events that RawDataBLEHelper raises while it parses raw packets.
 */
public interface RawDataListener {

    /**
     * Notifies about a new speed and distance.
     * @param speed
     * @param step
     * @param distance
     */
    void notifyRegisteredDevices(double  speed, float step,double distance);

    void setTurnsCounterStatusLeft(int counterLeft );
    void setTurnsCounterStatusRight(int counterRight);
    void setSquatCounterStatus(int counterSquat);
    void setJumpCounterStatus(int counterJumps);
    /**
     * RawDataCallback treats 1 as right and every other value as left.
     */
    void wrongDirection(int direction);
    void setBodyMov(BodyMode bodyMode);

}
