/*
 * Drives a race screen's user and ghost runners. It turns distance reports into lap progress,
 * moves a ghost on a 1.5-second timer, and pushes speeds, laps, gap, distance and calories to a
 * dashboard listener. Distance arrives through increaseDistanceWithSpeed, which wraps the total
 * into a per-lap percentage, counts a lap on each wrap and may end the race. The timer task reads
 * those lap counters and the runners' progress to compute the gap and the overall distance. State
 * is shared through the race model held by RaceManager and through each runner view's variable
 * holder. startTheRace starts the timer and the first lap; endTheRace stops it, stores a result
 * model and opens the finish screen.
 */
package com.elvotor.moonrunapp.race;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.FinishViewActivity;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;
import com.elvotor.moonrunapp.dev.Dev;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.listners.OnDashboardDataListener;
import com.elvotor.moonrunapp.model.RaceModel;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.race.runner.RunnerClass;
import com.elvotor.moonrunapp.race.runner.TrackRunnerView;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the lap counters and the ghost timer for one race screen. It reads and writes the shared
 * race model, so a new instance shares its distance, gap and maximum values with whatever else
 * holds RaceManager's model.
 */
public class RunnerManager {
    //VAR
    private Activity mActivity;
    /**
     * The ghost runner is created only when the race model asks for a ghost. It is set back to
     * null once the ghost finishes a distance race, and every ghost step checks for null before
     * using it.
     */
    private RunnerClass userRunnerClass, ghostRunnerClass;
    /**
     * When true, the timer task feeds simulated distance in place of real sensor reports.
     */
    private boolean isBotAsUser = false;

    /**
     * While true, each timer tick stops the ghost and returns before any gap or progress work.
     */
    public boolean isWorkoutPaused = false;
    /**
     * Stays false until the first distance report (or bot mode) arrives, so the ghost does not run
     * ahead before the user moves.
     */
    public boolean isUserStartedRace = false;
    /**
     * Once set, after the ghost finishes a distance race, the per-lap gap label is kept hidden for
     * the rest of the race.
     */
    private boolean isLapDifferenceLabelHidden = false;
    private boolean isAllowRotateAnimation = true;

    public boolean isRaceStarted = false;

    private TrackRunnerView.UserRunnerListener userRunnerListener = new TrackRunnerView.UserRunnerListener() {
        @Override
        public void userRunnerAboutToFinishLap() {

        }

    };

    //MODEL
    private RaceModel mainRaceModel = RaceManager.getInstance().raceModel;

    //DELEGATE
    public OnDashboardDataListener onDashboardDataListener;

    //DIPLAY DATA TASK
    private DisplayDataRunning displayDataDashboard;

    //GUI
    private SeekBar seekBarOverAllProgress;

    //Timer
    private Timer timerGhost;

    //LAP data
    private int totalNumberOfRound = 0, coveredNumberOfRound = 0;
    private int coveredNumberOfRoundGhost = 0;
    /**
     * Lap percentage from the previous distance report. A new value below it means the total has
     * wrapped past a lap boundary.
     */
    private double lastPercentageProcess = 0;
    /**
     * Lap length in meters: 160 on an imperial running screen, otherwise 100. This initializer
     * works only because mainRaceModel is declared, and so assigned, before it.
     */
    private int mLapDistance = isShowRunningScreenInImperial() ? RunnerConstant.LAP_160M : RunnerConstant.LAP_100M;

    //**********************************************************************************************
    // LIFE CYCLIC
    //**********************************************************************************************

    //CONSTRACTE
    public RunnerManager(RunnerScreenActivity activity,
                         View view, View roadView) {

        // The activity is later used for UI-thread posting, strings, colors and finishing the
        // screen.
        this.mActivity = activity;

        // In a dev build of one dev type the manager runs the user as a bot. It marks the user as
        // started so the ghost is not held at the start line.
        if (Dev.yes()) {
            this.isBotAsUser = Dev.devType == Dev.DevType.GhanshyamTomer;

            if (isBotAsUser) {
                isUserStartedRace = true;
            }
        }

        // The overall progress bar is shown only for distance workouts, where a total distance
        // exists.
        seekBarOverAllProgress = view.findViewById(R.id.seekBarOverAllProgress);
        if (this.mainRaceModel.workoutType == WorkoutType.DistanceRunning) {
            seekBarOverAllProgress.setVisibility(View.VISIBLE);
            seekBarOverAllProgress.setProgress(0);
            // The listener consumes every touch, so the bar only shows progress and cannot be
            // dragged.
            seekBarOverAllProgress.setOnTouchListener((v, event) -> true);
        } else {
            seekBarOverAllProgress.setVisibility(View.INVISIBLE);
        }

        // Copies the lap total from the model and clears the counters before any runner view is
        // built.
        this.initLocalVariable();

        //User Runner
        View viewUser = view.findViewById(R.id.userRunner);
        userRunnerClass = new RunnerClass(this.mActivity, RunnerClass.RunnerType.User, viewUser);
        userRunnerClass.trackRunnerView.setmUserRunnerDelegate(userRunnerListener);

        // The gap label and the swipe listener exist only in ghost races; all later gap code
        // checks the ghost before touching them.
        if (mainRaceModel.isGhostNeed()) {
            userRunnerClass.trackRunnerView.viewGap = view.findViewById(R.id.value_current_distance);

            //Ghost
            View viewGhost = view.findViewById(R.id.ghostRunner);
            ghostRunnerClass = new RunnerClass(mActivity, RunnerClass.RunnerType.Ghost, viewGhost);
            this.addSwipeListener(roadView);

        }

        //Set Delegate
        this.onDashboardDataListener = this.displayDataDashboard;
    }

    /**
     * Only the user's view gets speed 0 here; the ghost is stopped by the next timer tick, which
     * reads isWorkoutPaused.
     */
    public void setWorkoutPaused(boolean workoutPaused) {
        isWorkoutPaused = workoutPaused;
        userRunnerClass.trackRunnerView.receivesSpeed(0.0f);
    }

    /**
     * Reads the model's screen-unit setting, which is separate from the user's imperial preference
     * in UserDataManager. A null model counts as metric.
     */
    public boolean isShowRunningScreenInImperial() {
        return (mainRaceModel != null && (mainRaceModel.showRunningScreenInImperial));
    }

    /**
     * Covered laps start at 0 here and become 1 in startTheRace, so the dashboard shows the first
     * lap as "1/N".
     */
    private void initLocalVariable() {
        this.totalNumberOfRound = mainRaceModel.totalNumberOfRound;
        this.coveredNumberOfRound = 0;
        this.lastPercentageProcess = 0;
        this.coveredNumberOfRoundGhost = 0;
    }

    //**********************************************************************************************
    // RACE
    //**********************************************************************************************
    private void addSwipeListener(View viewRoad) { }

    /**
     * Starts the ghost timer and both runner views, then counts lap one. Without a dashboard
     * listener it only marks the race as started and returns, so no timer runs and no lap is
     * counted.
     */
    public void startTheRace() {
        isRaceStarted = true;
        if (this.onDashboardDataListener == null) {
            return;
        }

        //Timer
        this.startUserGhostTimer();

        //User Run
        userRunnerClass.trackRunnerView.startTheRace();

        // The ghost's speed is shown once at start because it is fixed for the whole race.
        if (ghostRunnerClass != null && this.onDashboardDataListener != null) {
            ghostRunnerClass.trackRunnerView.startTheRace();
            this.showGhostSpeedOnDashboard();
        }

        if (this.onDashboardDataListener != null) this.onDashboardDataListener.setRoadStart();

        // Both counters begin at lap one. The distance and gap formulas subtract one to get the
        // number of finished laps.
        this.coveredNumberOfRound++;
        this.coveredNumberOfRoundGhost++;
        this.reloadRoundNumbers();
    }

    /**
     * Shows the model's fixed ghost speed, converted to miles for imperial users and given one
     * decimal.
     */
    private void showGhostSpeedOnDashboard() {
        double ghostSpeed = mainRaceModel.ghostSpeed;

        if (this.isImperialModeUser()) {
            ghostSpeed = ConvertHelper.convertKMToMiles((float) ghostSpeed);
        }
        String strSpeed = String.format("%.1f", ghostSpeed);

        this.onDashboardDataListener.setGhostSpeed(strSpeed);
    }

    /**
     * Builds the result from the dashboard clock and the race model, stores it in RaceManager,
     * then closes this screen and opens the finish screen. A manual stop counts as not won, so the
     * measured time and distance are kept.
     */
    public void endTheRace(boolean stopManually) {
        // Timers stop before the result is built, so no further tick changes the values being
        // recorded. Without a dashboard there is no race clock to stop or read.
        if (this.displayDataDashboard != null) {
            this.displayDataDashboard.stopTimer();
        }

        //Stop timer
        this.stopUserGhostTimer();

        //Result Model
        ResultModel resultModel = new ResultModel();
        resultModel.isWon = !stopManually;
        resultModel.isStopManually = stopManually;
        if (this.displayDataDashboard != null) {
            resultModel.time = this.displayDataDashboard.raceTimeString;
            resultModel.durationInSeconds = (long) this.displayDataDashboard.getDurationInSeconds();
        }
        // Distance is whole meters, truncated from the model's running total.
        resultModel.travledDistance = String.format("%d", (int) mainRaceModel.totalTravledDistanace);

        // A race that ends on its own reports its targets rather than measured values: the planned
        // hours and minutes for a duration run, the target distance for a distance run. Free style
        // keeps the measured values.
        if (resultModel.isWon) {
            switch (this.mainRaceModel.workoutType) {
                case DurationRunning: {
                    resultModel.durationInSeconds = (long) this.mainRaceModel.totalSeconds;
                    resultModel.time = String.format("%02d:%02d:%02d", this.mainRaceModel.hour, this.mainRaceModel.minute, 0);
                    break;
                }

                case DistanceRunning: {
                    resultModel.travledDistance = String.format("%d", this.mainRaceModel.targetDistance);
                    break;
                }

                case FreeStyle: break;
            }
        }

        resultModel.avergageSpeed = this.mainRaceModel.getAverageSpeed();
        resultModel.ghostSpeed = String.format("%.1f",this.mainRaceModel.ghostSpeed);
        resultModel.maxSpeed = String.format("%.1f",this.mainRaceModel.maxSpeed);
        // The gap value is whatever the last tick left in tempTotal: the lap-adjusted gap in
        // coach-independent mode, or the accumulated gap in coach-dependent mode.
        resultModel.deltaValue = String.format("%d", (int) UserDataManager.getInstance().tempTotal);
        resultModel.heartBeat = String.format("%d", ((int) this.mainRaceModel.maxHeartRate));
        resultModel.callories = this.mainRaceModel.calories;
        RaceManager.getInstance().resultModel = resultModel;

        //VANISH
        if (this.getActivity() != null) {
            // The activity is finished before the finish screen starts, so going back does not
            // return to a stopped race.
            this.getActivity().finish();

            RaceManager.getInstance().getMoonRunManagerInstance().raceEnd();

            Intent intent = new Intent(this.getActivity(), FinishViewActivity.class);
            this.getActivity().startActivity(intent);
        }
    }

    /**
     * Called when a timed workout runs out; it counts as a win, not a manual stop.
     */
    public void stopRaceTimeOver() {
        this.endTheRace(false);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Keeps the highest rate seen in the model for the result, and shows the current rate as a
     * whole number.
     */
    public void updateHeartRate(double heartRate) {
        if (heartRate > this.mainRaceModel.maxHeartRate) {
            this.mainRaceModel.maxHeartRate = heartRate;
        }

        String strHeartRate = String.format("%d", (long) heartRate);
        if (this.onDashboardDataListener != null) this.onDashboardDataListener.setHeartRate(strHeartRate);
    }

    /**
     * Handles one distance report in meters with its speed in km/h. It adds to the model's total,
     * works out where the user is within the current lap, counts a lap when that position wraps
     * back to the start, and moves the user's runner.
     */
    public void increaseDistanceWithSpeed(double distance, double speedKmperHour) {

        if (isUserStartedRace == false) {
            isUserStartedRace = true;
        }

        mainRaceModel.totalTravledDistanace += distance;

        double percentCovered = 0;

        // Imperial laps are 160 m, so the remainder is scaled to a percent: at 250 m, 250 % 160 =
        // 90, and 90 / 160 * 100 = 56.25. Metric laps are 100 m, so the remainder in meters
        // already equals the percent: 250 m gives 50.
        if (isShowRunningScreenInImperial()) {
            int distanaceInt = (int) mainRaceModel.totalTravledDistanace;
            double distanceLeft = (distanaceInt % mLapDistance);
            percentCovered =  (distanceLeft / mLapDistance) * 100;
        } else {
            percentCovered = 0 + (int) mainRaceModel.totalTravledDistanace % mLapDistance;
        }

        //Show user speed
        this.showSpeedUser((float) speedKmperHour);
        this.mainRaceModel.addNewSpeedForAverageAndMax(speedKmperHour);

        // A lower percent than last time means a lap boundary was crossed; for example 95 followed
        // by 3 means the user is 3 percent into the next lap.
        if (this.lastPercentageProcess > percentCovered) {
            this.lastPercentageProcess = percentCovered;

            // A distance race that has already covered all its laps ends here as a win, before the
            // lap counter can go past the total.
            if (!isAllowNextRound()) {
                this.endTheRace(false);
                return;
            }

            coveredNumberOfRound++;
            this.reloadRoundNumbers();

            //will not execute before second round
            if (this.coveredNumberOfRound > 1) {
                if (this.mainRaceModel.workoutType == WorkoutType.DistanceRunning) {

                    if (this.coveredNumberOfRound == this.totalNumberOfRound) {
                        this.onDashboardDataListener.setRoadFinish();
                    } else {
                        this.onDashboardDataListener.setRoadBlank();
                    }

                } else {
                    this.onDashboardDataListener.setRoadBlank();
                }
            }

            //Coach Model
            if (this.mainRaceModel.coachRunningSelectedMode.equalsIgnoreCase(CoachSelectionMode.CoachDependent.toString())) {
                this.mainRaceModel.totalGap += this.mainRaceModel.currentGapSize;
                this.aboutToFinish();
            }

        } else {
            this.lastPercentageProcess = percentCovered;
        }

        //USER
        this.userMoveForwardWithProgress(percentCovered);
    }

    /**
     * Stores the lap percent on the user's view and converts it to pixels with the view's factor,
     * which it multiplies by the percent.
     */
    private void userMoveForwardWithProgress(double percentage) {
        userRunnerClass.trackRunnerView.varHolder.overallProgress = (float) percentage;

        userRunnerClass.trackRunnerView.varHolder.newGroundCovered =
                userRunnerClass.trackRunnerView.varHolder.factorUpon100 * userRunnerClass.trackRunnerView.varHolder.overallProgress;
    }

    /**
     * The view receives the same value shown on the dashboard, so for an imperial user it gets
     * miles per hour.
     */
    private void showSpeedUser(float speed) {
        if (this.onDashboardDataListener != null) {
            if (this.isImperialModeUser()) {
                speed = ConvertHelper.convertKMToMiles(speed);
            }
            String strSpeed = String.format("%.1f", speed);
            this.onDashboardDataListener.setUserSpeed(strSpeed);
        }

        this.userRunnerClass.trackRunnerView.receivesSpeed(speed);
    }

    private boolean isImperialModeUser() {
        return UserDataManager.getInstance().isImperialMode();
    }

    /**
     * With a lap total of zero, as in open-ended workouts, only the count is shown, such as "3";
     * otherwise it is "3/10".
     */
    private void reloadRoundNumbers() {
        String strRound = String.format("%d/%d", coveredNumberOfRound, totalNumberOfRound);

        if (this.totalNumberOfRound == 0) {
            strRound = String.format("%d", coveredNumberOfRound);
        }

        if (this.onDashboardDataListener != null) {
            this.onDashboardDataListener.setLapCount(strRound);
        }
    }

    /**
     * Restarts the ghost at the start of the lap at the model's ghost speed. The timer tick
     * recomputes its per-tick step from the same speed.
     */
    private void aboutToFinish() {
        if (ghostRunnerClass == null) return;

        ghostRunnerClass.trackRunnerView.varHolder.coverDistanceInSingleSecond = ((float) mainRaceModel.ghostSpeed) / 3.6f;
        ghostRunnerClass.trackRunnerView.varHolder.overallProgress = 0;
        ghostRunnerClass.trackRunnerView.varHolder.newGroundCovered = 0;

        ghostRunnerClass.trackRunnerView.receivesSpeed((float) mainRaceModel.ghostSpeed);
    }

    /**
     * Duration and free-style runs never run out of laps. A distance run allows another lap only
     * while covered laps are below the total, and no listener means no new lap.
     */
    private boolean isAllowNextRound() {
        if (this.onDashboardDataListener == null) return false;

        return (this.mainRaceModel.workoutType == WorkoutType.DurationRunning
                || this.mainRaceModel.workoutType == WorkoutType.FreeStyle
                || (this.mainRaceModel.workoutType == WorkoutType.DistanceRunning
                && this.coveredNumberOfRound < this.totalNumberOfRound));
    }

    //**********************************************************************************************
    // TASK
    //**********************************************************************************************
    private class MainTrackRunnerTask extends TimerTask {
        /**
         * Runs every 1.5 seconds on the Timer's thread and posts all its work to the UI thread,
         * because it changes views.
         */
        @Override
        public void run() {
            mActivity.runOnUiThread(() -> {
                //Ghost : Variable End Time
                if (ghostRunnerClass != null) {
                    TrackRunnerView ghostView = ghostRunnerClass.trackRunnerView;
                    // While paused or not yet started, the ghost is held at speed 0 and the lambda
                    // returns at once, so the bot, gap and progress updates also wait.
                    if (isWorkoutPaused || !isUserStartedRace) {
                        ghostView.receivesSpeed(0.0f);
                        return;
                    } else {
                        // A ghost at the end of its lap starts a new lap in coach-independent
                        // mode. In coach-dependent mode it waits at speed 0 until the user's lap
                        // wrap calls aboutToFinish.
                        if (ghostView.varHolder.overallProgress >= 100.0f) {
                            if (mainRaceModel.coachRunningSelectedMode.equalsIgnoreCase(CoachSelectionMode.CoachIndependent.toString())) {
                                coveredNumberOfRoundGhost++;
                                ghostView.varHolder.newGroundCovered = 0;
                                ghostView.varHolder.overallProgress = 0.0f;
                                ghostView.receivesSpeed((float) mainRaceModel.ghostSpeed);
                            } else {
                                ghostView.varHolder.newGroundCovered = 0;
                                ghostView.receivesSpeed(0.0f);
                            }
                        } else {
                            // Meters covered in one 1.5-second tick: 12 km/h is 3.33 m/s, so 5 m
                            // per tick, which is 5 percent of a 100 m lap.
                            ghostView.varHolder.coverDistanceInSingleSecond = ((float) mainRaceModel.ghostSpeed / 3.6f) * 1.5f;

                            if (isShowRunningScreenInImperial()) {
                                // On a 160 m lap the same meters are a smaller share: 5 m becomes
                                // 3.125 percent.
                                ghostView.varHolder.coverDistanceInSingleSecond = (ghostView.varHolder.coverDistanceInSingleSecond / 1.6f);
                            }

                            ghostView.varHolder.overallProgress += ghostView.varHolder.coverDistanceInSingleSecond;
                            ghostView.varHolder.newGroundCovered = ghostView.varHolder.factorUpon100 * ghostView.varHolder.overallProgress;
                            ghostView.receivesSpeed((float) mainRaceModel.ghostSpeed);
                        }
                    }
                }

                //BOT
                if (isBotAsUser) {
                    // The bot reports distance through the same method as real sensor data, so
                    // laps and the race end follow the normal path.
                    this.botRunner();
                }

                //GAP Calculate
                if (ghostRunnerClass != null) {
                    // In coach-independent mode the runners can be on different laps, so each
                    // position is turned into total progress: a user 40 percent into lap 3 is at
                    // 240, a ghost 70 percent into lap 2 at 170, a gap of 70. In coach-dependent
                    // mode both restart each lap together, so the lap percents are compared
                    // directly.
                    if (mainRaceModel.coachRunningSelectedMode.equalsIgnoreCase(CoachSelectionMode.CoachIndependent.toString())) {
                        float userMoveTotal = userRunnerClass.trackRunnerView.varHolder.overallProgress + (float) ((coveredNumberOfRound - 1) * 100);
                        float ghostMoveTotal = ghostRunnerClass.trackRunnerView.varHolder.overallProgress + (float) ((coveredNumberOfRoundGhost - 1) * 100);
                        checkForGapBetweenUserAndGhost(userMoveTotal, ghostMoveTotal);
                    } else {
                        checkForGapBetweenUserAndGhost(userRunnerClass.trackRunnerView.varHolder.overallProgress, ghostRunnerClass.trackRunnerView.varHolder.overallProgress);
                    }
                }
                //OVERALL PROGRESS Show user
                showOverAllProgressUser(userRunnerClass.trackRunnerView.varHolder.overallProgress);

                //OVERALL PROGRESS Show Ghost for Independent Mode only
                if (mainRaceModel.coachRunningSelectedMode.equalsIgnoreCase(CoachSelectionMode.CoachIndependent.toString())) {
                    if (ghostRunnerClass != null) {
                        showOverallProgressGhost(ghostRunnerClass.trackRunnerView.varHolder.overallProgress);
                    }
                }
            });
        }

        //BOT - User
        private void botRunner() {
            // Simulated speed is a random whole number from 4 to 25 km/h, with 5 m added per tick.
            int differSpeed = 4;
            double userSpeed = differSpeed + new Random().nextInt(22);

            increaseDistanceWithSpeed(5.0f, userSpeed);
        }
    }

    //Updates the gap between user and ghost on the track and the dashboard
    private void checkForGapBetweenUserAndGhost(float userTravlled, float ghostTravlled) {
        if (ghostRunnerClass.trackRunnerView.isGhostRunnerStop()) return;

        if (userTravlled > 0) {
            mainRaceModel.currentGapSize = userTravlled - ghostTravlled;

            // In coach-independent mode the overall gap is the current total-progress gap itself;
            // there is no per-lap sum.
            if (mainRaceModel.coachRunningSelectedMode.equalsIgnoreCase(CoachSelectionMode.CoachIndependent.toString())) {
                this.setUserAndGhostGapText(mainRaceModel.currentGapSize, this.isLapDifferenceLabelHidden);

                UserDataManager.getInstance().tempTotal = mainRaceModel.currentGapSize;

                if (onDashboardDataListener != null) {
                    // Both imperial branches convert the same way, so the unit follows the
                    // running-screen setting whatever the user's preference.
                    if (this.isImperialModeUser() && this.isShowRunningScreenInImperial()) {
                        //USER Change Metric
                        double covertMiles = ConvertHelper.convertMeterToMiles(mainRaceModel.currentGapSize);
                        onDashboardDataListener.setOverAllGap(covertMiles);
                    } else if (!this.isImperialModeUser() && this.isShowRunningScreenInImperial()) { //Phone Imperial Mode

                        double covertMiles = ConvertHelper.convertMeterToMiles(mainRaceModel.currentGapSize);
                        onDashboardDataListener.setOverAllGap(covertMiles);
                    } else {
                        onDashboardDataListener.setOverAllGap(mainRaceModel.currentGapSize);
                    }
                }

            } else {
                // Ten percent of the track width. The per-lap gap text stays
                // hidden until one runner has moved past this strip, so the label does not show at
                // the start line.
                int screenWidthTenPercent = (int) ((int) userRunnerClass.trackRunnerView.varHolder.totalTrackWidth * 0.1);

                Log.d("moonrun_Ground", "user newGroundCovered: " + userRunnerClass.trackRunnerView.varHolder.newGroundCovered);
                Log.d("moonrun_Ground", "ghost newGroundCovered: " + ghostRunnerClass.trackRunnerView.varHolder.newGroundCovered);
                Log.d("moonrun_Ground", "screenWidthFivePrecent: " + screenWidthTenPercent);

                TextView gapText = this.userRunnerClass.trackRunnerView.viewGap;

                if ((userRunnerClass.trackRunnerView.varHolder.newGroundCovered > screenWidthTenPercent) ||
                        (ghostRunnerClass.trackRunnerView.varHolder.newGroundCovered > screenWidthTenPercent)) {
                    this.setUserAndGhostGapText(mainRaceModel.currentGapSize, this.isLapDifferenceLabelHidden);

                } else {

                    if (gapText != null) {
                        gapText.setVisibility(View.INVISIBLE);
                    }
                }

                // The overall gap is the sum of finished laps' gaps plus the gap in the current
                // lap. It is also kept in UserDataManager for the result.
                float tempTotal = mainRaceModel.totalGap + mainRaceModel.currentGapSize;
                UserDataManager.getInstance().tempTotal = tempTotal;

                //Overall Gap value
                if (onDashboardDataListener != null) {
                    if (this.isImperialModeUser() && this.isShowRunningScreenInImperial()) {
                        //USER Change Metric
                        double covertMiles = ConvertHelper.convertMeterToMiles(tempTotal);
                        onDashboardDataListener.setOverAllGap(covertMiles);
                    } else if (!this.isImperialModeUser() && this.isShowRunningScreenInImperial()) { //Phone Imperial Mode

                        double covertMiles = ConvertHelper.convertMeterToMiles(tempTotal);
                        onDashboardDataListener.setOverAllGap(covertMiles);
                    } else {
                        onDashboardDataListener.setOverAllGap(tempTotal);
                    }
                }
            }
        }
    }

    //Convert Text Format and visual value
    private void setUserAndGhostGapText(float gapValue, boolean isLapDifferenceLabelHidden) {
        TextView gapText = userRunnerClass.trackRunnerView.viewGap;
        if (gapText == null) return;

        if (isLapDifferenceLabelHidden) {
            gapText.setVisibility(View.INVISIBLE);
        } else {
            gapText.setVisibility(View.VISIBLE);

            if (mainRaceModel.coachRunningSelectedMode.equalsIgnoreCase(CoachSelectionMode.CoachIndependent.toString())) {

                boolean isZero = false;
                // Both counters start at 1 for the first lap, so subtracting 1 from each gives
                // finished laps. The difference is the same either way.
                int LapGapTotal = coveredNumberOfRound - 1;//lap starts from zero
                int ghostLap = coveredNumberOfRoundGhost - 1;//lap starts from zero
                LapGapTotal = LapGapTotal - ghostLap;
                String gapValueText = "";
                int gapColorValue = R.color.white;

                if (LapGapTotal == 0) {
                    isZero = true;
                    gapValueText = "";
                    gapColorValue = R.color.white;
                } else if (LapGapTotal > 0) {
                    gapValueText = "+" + LapGapTotal + this.mActivity.getString(R.string.lap);
                    gapColorValue = R.color.colorGreen;
                } else {
                    gapValueText = "" + LapGapTotal + this.mActivity.getString(R.string.lap);
                    gapColorValue = R.color.colorRed;
                }

                gapText.setVisibility((isZero ? View.INVISIBLE : View.VISIBLE));
                gapText.setTextColor(CommonClass.getColor(this.getActivity(), gapColorValue));
                gapText.setText(gapValueText);

            } else {
                // The gap is truncated to whole units before display, so 0.9 shows as 0 in the
                // zero color.
                int gap = (int) gapValue;

                String gapValueText = "" + gap;
                int gapColorValue = R.color.colorRed;

                if (gap > 0) {
                    gapValueText = "+" + gapValueText;
                    gapColorValue = R.color.colorGreen;
                } else if (gap >= 0) {
                    gapColorValue = R.color.colorPrimaryDark;
                }

                gapText.setTextColor(CommonClass.getColor(this.getActivity(), gapColorValue));

                if (this.isImperialModeUser() && this.isShowRunningScreenInImperial()) {
                    //Show in miles
                    Double covertMiles = ConvertHelper.convertMeterToMiles(Double.parseDouble(gapValueText));
                    gapValueText = CommonClass.getInstance().checkGapValueRange(covertMiles) + this.mActivity.getString(R.string.unit_miles);
                } else if (!this.isImperialModeUser() && this.isShowRunningScreenInImperial()) { //Phone Imperial Mode
                    Double covertMiles = ConvertHelper.convertMeterToMiles(Double.parseDouble(gapValueText));
                    gapValueText = CommonClass.getInstance().checkGapValueRange(covertMiles) + this.mActivity.getString(R.string.unit_miles);
                } else {
                    gapValueText = gapValueText + this.mActivity.getString(R.string.unit_m);
                }
                gapText.setText(gapValueText);
            }
        }
    }

    //**********************************************************************************************
    // : Overall Progress User
    //**********************************************************************************************
    private void showOverAllProgressUser(float newGroundCoveredFloatValue) {
        if (this.onDashboardDataListener == null) return;

        String strOverallCovered = "";
        int finishedLap = coveredNumberOfRound - 1;
        double currentRoundDistanceCoverd = ((finishedLap * mLapDistance) + newGroundCoveredFloatValue * mLapDistance / 100);
        // Before startTheRace counts the first lap, finished laps would be -1, so negative
        // distances are clamped to 0.
        if (currentRoundDistanceCoverd < 0) {
            currentRoundDistanceCoverd = 0;
        }

        if (this.mainRaceModel.workoutType == WorkoutType.DistanceRunning) {
            long totalLapsDistance = (totalNumberOfRound * mLapDistance);

            if (isShowRunningScreenInImperial()) {
                strOverallCovered = String.format("%s/%.1f", ConvertHelper.covertMilesFromMeterShowInString(currentRoundDistanceCoverd), Float.parseFloat(ConvertHelper.covertMilesFromMeterRoundValue(totalLapsDistance)));
            } else {
                strOverallCovered = String.format("%d/%d", (int) currentRoundDistanceCoverd, (int) totalLapsDistance);
            }

            // The bar's share of the target: 240 m of a 10-lap, 1000 m run sets progress to 24.
            double seekValue = ((currentRoundDistanceCoverd / totalLapsDistance)) * 100;

            if (seekBarOverAllProgress != null) {
                seekBarOverAllProgress.setProgress((int) seekValue);
            }

        } else {
            if (isShowRunningScreenInImperial()) {
                strOverallCovered = ConvertHelper.covertMilesFromMeterShowInString(currentRoundDistanceCoverd);
            } else {
                strOverallCovered = String.format("%d", (int) currentRoundDistanceCoverd);
            }
        }
        this.onDashboardDataListener.setFullDistanceCovered(strOverallCovered);

        //Calculation Here
        float tempUserWeight = 65;
        if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
            tempUserWeight = UserDataManager.getInstance().userDataModel.getWeight();
        }

        // Calories are 1.036 times weight in kg times distance in km: 65 kg over 2000 m is 134.68,
        // which rounds to 135.
        int totalCalories = (int) Math.round((1.036 * tempUserWeight * ((float) currentRoundDistanceCoverd / 1000.0f)));

        String caloriesStr = "" + totalCalories;
        mainRaceModel.calories = caloriesStr;
        this.onDashboardDataListener.setCalorieRate(caloriesStr);
    }

    /**
     * Works out the ghost's total distance the same way as the user's. In a distance run it stops
     * the ghost once it reaches the target. Nulling the ghost runner then skips every later ghost
     * step for the rest of the race.
     */
    private void showOverallProgressGhost(float ghostCoveredFloatValue) {
        if (this.onDashboardDataListener == null) return;

        double currentDistanceTravelledGhost = 0;

        int finishedLap = coveredNumberOfRoundGhost - 1;
        currentDistanceTravelledGhost = ((finishedLap * mLapDistance) + ghostCoveredFloatValue * mLapDistance / 100);
        if (currentDistanceTravelledGhost < 0) {
            currentDistanceTravelledGhost = 0;
        }

        if (this.mainRaceModel.workoutType == WorkoutType.DistanceRunning) {
            long totalLapsDistance = (totalNumberOfRound * mLapDistance);

            if (isShowRunningScreenInImperial()) {
                // On imperial screens the target is compared as rounded mile text: 160.9344 m per
                // lap, so ten laps are 1609 m. The ghost counts as finished when its distance text
                // matches the target text.
                long totalDistanceInMile = (long) (160.9344 * totalNumberOfRound);
                String userTravlledDistance = ConvertHelper.covertMilesFromMeterShowInString(currentDistanceTravelledGhost);
                String totalDistanceString = ConvertHelper.covertMilesFromMeterRoundValue(totalDistanceInMile);
                if (userTravlledDistance.equalsIgnoreCase(totalDistanceString)) {
                    if (ghostRunnerClass != null) {
                        // The lap label is hidden before the ghost is dropped so the last gap text
                        // does not stay on screen.
                        this.isLapDifferenceLabelHidden = true;
                        ghostRunnerClass.trackRunnerView.receivesSpeed(0.0f);
                        Toast.makeText(this.mActivity, this.mActivity.getString(R.string.ghost_won), Toast.LENGTH_SHORT).show();
                        this.setUserAndGhostGapText(0, this.isLapDifferenceLabelHidden);
                        ghostRunnerClass = null;
                    }
                }
            } else {
                // The metric target is met when the ghost's distance reaches or passes laps times
                // 100 m.
                if (currentDistanceTravelledGhost == totalLapsDistance || currentDistanceTravelledGhost > totalLapsDistance) {
                    if (ghostRunnerClass != null) {
                        this.isLapDifferenceLabelHidden = true;
                        ghostRunnerClass.trackRunnerView.receivesSpeed(0.0f);
                        Toast.makeText(this.mActivity, this.mActivity.getString(R.string.ghost_won), Toast.LENGTH_SHORT).show();
                        this.setUserAndGhostGapText(0, this.isLapDifferenceLabelHidden);
                        ghostRunnerClass = null;
                    }
                }
            }
        }
    }

    //**********************************************************************************************
    // Timer
    //**********************************************************************************************
    private void startUserGhostTimer() {
        // The ghost task runs at once and then every 1500 ms. Its per-tick step assumes this
        // period.
        timerGhost = new Timer();
        MainTrackRunnerTask mainGhostTask = new MainTrackRunnerTask();
        timerGhost.scheduleAtFixedRate(mainGhostTask, 0, 1500);
    }

    /**
     * Cancel stops future ticks. A tick already posted to the UI thread can still run after this.
     */
    private void stopUserGhostTimer() {
        if (timerGhost != null) {
            timerGhost.cancel();
            timerGhost.purge();
        }
    }

    //CONSTANT
    private interface Tag {
        String UserRun = "UserRun";
        String TravledTotal = "TravledTotal";
    }

    private interface RunnerConstant {
        int LAP_100M = 100;
        int LAP_160M = 160;
    }

    /**
     * Writes at error level whatever the tag, so messages stay visible under default log filters.
     */
    private void log(String tag, String msg) {
        Log.e(tag, msg);
    }

}
