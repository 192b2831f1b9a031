package com.elvotor.moonrunapp.race.runner;

import android.app.Activity;
import android.view.View;

import com.elvotor.moonrunapp.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Main View For the track.
 */
public class RunnerClass {

    private GifDrawable gifRunningUser = null; //Holds the user gif image...
    private static final int STANDING_USER = R.drawable.ic_user_standing;
    private static final String RUNNING_USER_GIF = "runner.gif";
    private RunnerType runnerType; // Type of runner, From Enums
    public TrackRunnerView trackRunnerView; //Holds track view.

    /**
     * Supplies the track view with the running GIF and the standing drawable.
     */
    private TrackRunnerView.RunnerDataSource runnerDataSource = new TrackRunnerView.RunnerDataSource() {
        @Override
        public GifDrawable getRunnerImage() {
            return gifRunningUser;
        }

        @Override
        public int getStandingImage() {
            return STANDING_USER;
        }
    };

    /**
     * Loads the running GIF, builds the track view and dims it when the runner is the ghost.
     */
    public RunnerClass(Activity activity, RunnerType runnerType, View rootView) {
        this.runnerType = runnerType;

        // If the asset fails to load, gifRunningUser stays null and the data source returns null.
        try { //Transform GIF running user into drawable object
            gifRunningUser = new GifDrawable(activity.getAssets(), RUNNING_USER_GIF);
        } catch (IOException e) {
            e.printStackTrace();
        }

        trackRunnerView = new TrackRunnerView(rootView, runnerDataSource, activity);
        if (runnerType == RunnerType.Ghost) { //If Type of runner is Ghost(coach) set its alpha
            trackRunnerView.setAlphaGhost();
        }
    }

    public enum RunnerType {
        User,
        Ghost
    }

}
