/*
 * Lists three workout kinds: free style, set distance and set duration.
 */
package com.elvotor.moonrunapp.race.runner;

public enum WorkoutType {
   FreeStyle,
   DistanceRunning,
   DurationRunning
}
