/*
 * Keeps the settings and running figures of one race against an optional ghost pacer. calculate
 * clears the targets that do not belong to the chosen workoutType. Speeds fed through
 * addNewSpeedForAverageAndMax build the maximum and the average text. The ghost speed is stepped
 * up or down in imperial or metric steps.
 */
package com.elvotor.moonrunapp.model;

import com.elvotor.moonrunapp.constants.RaceConstant;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;

public class RaceModel {
    public WorkoutType workoutType;
    public int targetDistance;
    public double ghostSpeed = 0f;
    public double userSpeed = 0f;
    public int hour =0;
    public int minute = 0;
    public double totalSeconds = 0;
    public int totalNumberOfRound = 0 ;
    public double totalTravledDistanace = 0;
    public float totalGap = 0;
    public float currentGapSize = 0f;
    public String calories = "";
    public double maxHeartRate = 0f;
    public boolean showRunningScreenInImperial = false;
    public String coachRunningSelectedMode = null;
    private ArrayList<Double> userAvgSpeeds = new ArrayList<>();
    public double maxSpeed = 0f;

    public void calculate()
    {
        // A null workoutType makes this switch throw NullPointerException, so it must be set
        // before calling.
        switch (workoutType)
        {
            case DistanceRunning:
                hour =0;
                minute =0;
                totalSeconds = 0;
                if(showRunningScreenInImperial)
                {
                    // Integer division truncates: a target of 1000 gives 6 rounds here and 10 in
                    // the metric branch.
                    totalNumberOfRound =  targetDistance / 160;
                }
                else
                {
                    totalNumberOfRound =  targetDistance / 100;
                }
                break;

            case DurationRunning:
                totalSeconds = (hour * 3600) + (minute * 60);
                targetDistance =0;
                totalNumberOfRound = 0;

                break;

            case FreeStyle:
                targetDistance =0;
                totalNumberOfRound = 0;
                hour = 0;
                minute = 0;
                totalSeconds = 0;
                break;
        }
    }

    /**
     * True only for a strictly positive speed, so 0 means no ghost.
     */
    public  boolean isGhostNeed()
    {
        if(ghostSpeed > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public  void  addNewSpeedForAverageAndMax(double newSpeed)
    {
        // maxSpeed starts at 0, so it stays 0 while every sample is zero or negative.
        if(newSpeed > maxSpeed)
        {
            maxSpeed = newSpeed;
        }
        userAvgSpeeds.add(newSpeed);
    }

    public  String getAverageSpeed()
    {
        double sum = 0;
        for (Double speed : userAvgSpeeds)
        {
            sum+= speed;
        }

        // Mean of all samples to one decimal in the default locale: 10 and 12 give "11.0". With no
        // samples this is 0/0, which formats as "NaN".
        return String.format("%.1f",sum / userAvgSpeeds.size());
    }

    public  void increaseGhostSpeed()
    {
        // Max will be 42KM/H ( 26MPH )
        if(ghostSpeed < RaceConstant.MAX_MUM_SPEED)
        {
            // Decide what speed will be , due to system of imperial
            if(UserDataManager.getInstance().isImperialMode())
            {
                // With the base step an imperial press adds 0.821 in all; the limit is tested on
                // the value before the step.
                ghostSpeed = ghostSpeed + 0.321;
            }

            // Base step, applied in both modes
            ghostSpeed = ghostSpeed + 0.5;
        }
    }

    public  void decreaseGhostSpeed()
    {
        // Min will be 1KM/H
        if(ghostSpeed > 1)
        {
            // Decide what speed will be , due to system of imperial
            if(UserDataManager.getInstance().isImperialMode())
            {
                // Imperial presses take off 0.821 in all. The test needs more than 1 and the
                // largest step is 0.821, so the result stays above 0.179 and isGhostNeed stays
                // true.
                ghostSpeed = ghostSpeed - 0.321;
            }

            // Base step, applied in both modes
            ghostSpeed = ghostSpeed - 0.5;
        }
    }
}
