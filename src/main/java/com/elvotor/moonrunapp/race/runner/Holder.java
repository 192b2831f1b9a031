/*
 * Groups one racer's views, lap progress and race flags; the head view starts as main.
 */
package com.elvotor.moonrunapp.race.runner;

public class Holder {
    public RunnerHelper runnerHelper;
    public boolean isHeadIsMainNow = true,
    onLastLap = false,
    isCompletedAllRaces = false;


    public AnimationView tempAnim = null;

    public LapHelper lapHelper = new LapHelper();
}
