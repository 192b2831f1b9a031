/*
 * Stores one racer's lap progress: accumulated distance, current speed, the lap number, and the
 * positions within the current and previous lap. Apart from the accumulating distance setter,
 * every accessor plainly reads or replaces a single field.
 */
package com.elvotor.moonrunapp.race.runner;

public class LapHelper {
    public double overAllDistanceCovered = 0, //Use To set distance the user covered.
            lastOverAllDistanceCovered = 0,
            currentSpeed = 0,
            percentageProcess = 0;

    private double last100Percentage = 0, current100Percentage = 0;
    /**
     * Lap numbering starts at 1, so a new racer is already on its first lap.
     */
    private int lapCount = 1;

    public LapHelper() {

    }

    public void setOverAllDistanceWithNewValue(double overAllDistanceCovered) {
        // Adds to the running total rather than replacing it; passing 5 twice leaves 10.
        this.overAllDistanceCovered = this.overAllDistanceCovered + overAllDistanceCovered;
    }

    public void updateSpeed(double speed) {
        this.currentSpeed = speed;
    }

    public void setLastLapPosition(double lastPos) {
        last100Percentage = lastPos;
    }

    public double getLastLapPosition() {
        return last100Percentage;
    }

    public int getLapCounterWhichUserOn() {
        return lapCount;
    }

    public void setLapCounterWhichUserOn(int counter) {
        this.lapCount = counter;
    }

    public double getCurrantLapPosition100Percentage() {
        return current100Percentage;
    }

    public void setCurrantLapPosition100Percentage(double newPostion) {
        this.current100Percentage = newPostion;
    }
}
