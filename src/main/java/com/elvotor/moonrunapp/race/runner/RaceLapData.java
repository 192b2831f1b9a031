/*
 * Shared race state: the user and coach holders, coach mode, track pixel scale and lap limit.
 */
package com.elvotor.moonrunapp.race.runner;

public class RaceLapData {

    public Holder holderUser, holderCoach;
    public CoachSelectionMode coachSelectionMode;

    public float lastDeltaFlying = 0,
            trackWidthInPixel,
            pixelsPerMeter = 0;

    public int maxLAP = 0;
}
