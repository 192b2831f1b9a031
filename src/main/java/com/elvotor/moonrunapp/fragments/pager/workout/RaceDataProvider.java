/*
 * Callback a workout page uses to hand its built RunnerOptionBuilder to the race screen.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;

public interface RaceDataProvider {
    void openRaceScreenWithModel(RunnerOptionBuilder runnerOptionBuilder);
}
