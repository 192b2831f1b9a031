/*
 * Holds the settings and running totals of one workout, filled through chained setters or the
 * public fields. calculate derives the round count or the total seconds from workoutType and
 * resets the fields that type does not use, so workoutType must be set before it is called. During
 * a run the class also tracks the coach speed, which the increase and decrease methods step, and
 * the user's peak speed.
 */
package com.elvotor.moonrunapp.race.runner;

import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;

public class RunnerOptionBuilder {
    public CoachSelectionMode coachSelectionMode;
    public WorkoutType workoutType;
    public boolean isPlayground;
    public int targetDistance;

    public float userSpeed = 0;
    public double coachSpeed = 0;
    public int totalLapCount = 0;
    public int hour = 0, minute = 0;
    public double totalSeconds = 0;
    public boolean showRunningScreenInImperial = false;

    public int totalNumberOfRound = 0;

    public CoachSelectionMode coachRunningSelectedMode = null;
    public double totalTraveledDistance = 0;
    public String calories = "";

    public double maxHeartRate = 0;
    public float currentGapSize = 0;
    public float totalGap = 0;

    private ArrayList<Double> userAvgSpeeds = new ArrayList<>();

    public double maxSpeed = 0;

    public RunnerOptionBuilder() {
    }

    public RunnerOptionBuilder setCoachDependency(CoachSelectionMode coachSelectionMode) {
        this.coachSelectionMode = coachSelectionMode;
        return this;
    }

    public RunnerOptionBuilder setUserSpeed(float userSpeed) {
        this.userSpeed = userSpeed;
        return this;
    }

    public RunnerOptionBuilder setCoachSpeed(double coachSpeed) {
        this.coachSpeed = coachSpeed;
        return this;
    }

    public RunnerOptionBuilder setTotalLapCount(int totalLapCount) {
        this.totalLapCount = totalLapCount;
        return this;
    }

    public boolean isInDevMode() {
        return isPlayground;
    }

    public void calculate() {
        switch (this.workoutType) {
            case DistanceRunning:
                int distance;
                if (showRunningScreenInImperial) {
                    distance = 160;
                } else {
                    distance = 100;
                }
                // Integer division: 1050 gives 10 rounds, and 250 with imperial display gives 1,
                // so any remainder is dropped.
                totalNumberOfRound = targetDistance / distance;
                hour = 0;
                minute = 0;
                totalSeconds = 0;
                break;
            case DurationRunning:
                // One hour thirty minutes gives 3600 + 1800 = 5400 seconds.
                totalSeconds = hour * 3600 + minute * 60;
                targetDistance = 0;
                totalNumberOfRound = 0;
                break;
            case FreeStyle:
                targetDistance = 0;
                totalNumberOfRound = 0;
                hour = 0;
                minute = 0;
                totalSeconds = 0;
                break;
        }
    }

    /**
     * A coach runner is used only with a positive coach speed; 0 means no coach.
     */
    public boolean isGhostNeed() {
        return coachSpeed > 0;
    }

    /**
     * In imperial mode both additions run, so one step is 0.821 instead of 0.5. The limit is
     * checked before stepping, so the speed can go past 42, e.g. 41.9 rises to 42.4.
     */
    public void increaseGhostSpeed() {
        if (coachSpeed < 42) {
            if (UserDataManager.getInstance().isImperialMode())
                coachSpeed += 0.321;
            coachSpeed += 0.5;
        }
    }

    /**
     * The limit is checked before stepping, so the speed can fall below 1, e.g. 1.2 drops to 0.7,
     * or to 0.379 in imperial mode; at or below 1 it no longer changes.
     */
    public void decreaseGhostSpeed() {
        if (coachSpeed > 1) {
            if (UserDataManager.getInstance().isImperialMode())
                coachSpeed -= 0.321;
            coachSpeed -= 0.5;
        }
    }

    /**
     * Keeps the highest speed seen and appends every speed, duplicates included, to the list.
     */
    public void addNewSpeedForAverageAndMax(double speed) {
        if (speed > maxSpeed)
            maxSpeed = speed;

        userAvgSpeeds.add(speed);
    }

    /**
     * For example, 1000 m in 300 s gives 3.33 m/s, times 3.6 is "12.00"; zero or negative seconds
     * gives "0.00", formatted with the default locale.
     */
    public String getAverageSpeed(double totalTraveledDistance, double totalSeconds) {
        // m/s converted to km/h
        double speed = totalSeconds > 0 ? (totalTraveledDistance / totalSeconds) * 3.6 : 0;

        return String.format("%.2f", speed);
    }

    /**
     * Returns the same instance, so ending the chain makes no copy.
     */
    public RunnerOptionBuilder build() {
        return this;
    }
}
