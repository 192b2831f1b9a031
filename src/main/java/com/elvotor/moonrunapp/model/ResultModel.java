/*
 * Plain holder of a finished run's results, mostly as ready-made display strings, with separate
 * miles variants for speed and distance; durationInSeconds is a boxed Long and is null until set.
 */
package com.elvotor.moonrunapp.model;

public class ResultModel {
    public String heartBeat;
    public String callories;
    public String avergageSpeed;
    public String travledDistance;
    public String maxSpeed;
    public String deltaValue;
    public String time;
    public String sessionID;
    public boolean isWon;
    public boolean isStopManually;
    public boolean isSessionExternal = false;
    public boolean isRemoved = false;
    public boolean isHrSensorConnected = false;
    public String dateTimeString;
    public String ghostSpeed;
    public Long durationInSeconds;
    public String avergageSpeedMiles;
    public String travledDistanceMiles;
    public String maxSpeedMiles;
}
