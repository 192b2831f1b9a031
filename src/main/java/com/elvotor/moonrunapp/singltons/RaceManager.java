/*
 * Process-wide holder for the current race's objects: the race, session and result models, the
 * scanner view model, a runner option builder and the MoonRunManager. Other code sets and reads
 * every field, and nothing here initialises them, so each stays null until it is assigned.
 */
package com.elvotor.moonrunapp.singltons;

import com.elvotor.moonrunapp.architecture.profile.MoonRunManager;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerViewModel;
import com.elvotor.moonrunapp.model.RaceModel;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;

import java.util.ArrayList;

public class RaceManager {
    private static final RaceManager ourInstance = new RaceManager();

    private MoonRunManager moonRunManagerInstance;
    public RunnerOptionBuilder runnerOptionBuilder;

    public RaceModel raceModel;
    public SessionModel sessionModel;
    public ResultModel resultModel;

    public ScannerViewModel scannerViewModel;

    /**
     * Both lists are created once with the singleton and shared by every caller; nothing here
     * resets them, so samples keep accumulating until some caller clears them.
     */
    public ArrayList<Double> speedArray = new ArrayList<>();
    public ArrayList<Double> hrArray = new ArrayList<>();
    public static RaceManager getInstance() {
        return ourInstance;
    }

    private RaceManager() {
    }

    public MoonRunManager getMoonRunManagerInstance() {
        return moonRunManagerInstance;
    }

    public void setMoonRunManagerInstance(MoonRunManager moonRunManagerInstance) {
        this.moonRunManagerInstance = moonRunManagerInstance;
    }
}
