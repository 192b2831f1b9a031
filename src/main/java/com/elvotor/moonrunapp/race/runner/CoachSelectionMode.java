/*
 * Chooses how, or whether, a coach runner takes part in a race.
 */
package com.elvotor.moonrunapp.race.runner;

public enum CoachSelectionMode{
    CoachIndependent,
    CoachDependent,
    WithoutCoach
}
