/*
 * Runs a race screen in which the user's runner and a coach runner move along a lap track, turning
 * incoming distance and speed values into lap counts, dashboard text and view animations. Each
 * update enters through increaseDistanceWithSpeed, which passes both runners through
 * notifyWithSpeedAndDistance to advance laps. It then applies the coach mode: either lap by lap,
 * where the coach waits at a lap end or is pulled up to the user's lap, or free running with a gap
 * in metres. It then checks for the final lap and ends with doAnimation. The two Holder objects,
 * also referenced from mRaceLapData, carry each runner's LapHelper and views, while pauseCoach,
 * stopRace and the won counters carry state between updates. endTheRace stops both timers, fills a
 * ResultModel for RaceManager and switches to the finish screen.
 */
package com.elvotor.moonrunapp.race;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.FinishViewActivity;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;
import com.elvotor.moonrunapp.dev.Dev;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.helper.OnSwipeTouchListener;
import com.elvotor.moonrunapp.listners.OnDashboardDataListener;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.race.runner.AnimationView;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.race.runner.Holder;
import com.elvotor.moonrunapp.race.runner.LapHelper;
import com.elvotor.moonrunapp.race.runner.RaceLapData;
import com.elvotor.moonrunapp.race.runner.RunnerCustomView;
import com.elvotor.moonrunapp.race.runner.RunnerHelper;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class RunnersManager {
    /**
     * Delay in milliseconds between repeated coach speed steps while the plus or minus control is
     * held down.
     */
    private static final long REP_DELAY = 100;
    public static final float ANIMATION_TIME_PER_SEC = 1.5f;
    /**
     * Period of the main timer in seconds; startUserGhostTimer turns it into 1500 ms.
     */
    private static final float TIMER_SCHEDULE_RATE_PER_SEC = 1.5f;

    /**
     * When true the timer task zeroes the coach views' speed and skips the bot, and rotate ignores
     * double taps.
     */
    public boolean isWorkoutPaused = false;

    /**
     * Set by every distance update and by the bot mode; until it is true the timer task keeps the
     * coach views at speed zero.
     */
    public boolean isUserStartedRace = false;
    public OnDashboardDataListener onDashboardDataListener;
    public boolean isRaceStarted = false;
    /**
     * Lap wins counted in CoachDependent mode; a tie adds to userWonCount, not to a separate tie
     * total.
     */
    public int userWonCount = 0;
    public int coachWonCount = 0;
    public int tieCount = 0;
    /**
     * Coach speed saved when the coach is held at a lap end, restored when the user finishes the
     * lap.
     */
    double coachSpeedTemp = 0;
    boolean isUserHeadOfCoach = false;
    /**
     * While true the coach's distance is not updated, so the coach cannot finish a lap.
     */
    boolean pauseCoach = false;
    /**
     * Once set, increaseDistanceWithSpeed returns at once, so no further updates are processed.
     */
    boolean stopRace = false;
    /**
     * Set for a single update after the coach is snapped to the user's lap, so
     * calculateAndAnimateFrame slides the coach in from off track instead of animating a normal
     * step.
     */
    boolean isCoachMovedToUserLap = false;
    boolean isMODED2 = false;
    private Activity mActivity;
    private int totalNumberOfRound;
    private int coveredNumberOfRound;
    private double lastPercentageProcess;
    private Timer timerGhost;
    /**
     * Race options shared through RaceManager; this initialiser must stay above mLapDistance,
     * which reads it through isShowRunningScreenInImperial.
     */
    private RunnerOptionBuilder runnerOptionBuilder = RaceManager.getInstance().runnerOptionBuilder;
    private DisplayDataRunning displayDataDashboard;
    private boolean isBotAsUser = false;
    /**
     * Lap length in metres: 160 when the running screen is shown in imperial units, 100 otherwise;
     * every lap, progress and pixel calculation divides or multiplies by it.
     */
    private int mLapDistance = isShowRunningScreenInImperial() ? RunnerConstant.LAP_160M : RunnerConstant.LAP_100M;
    private SeekBar seekBarOverAllProgress;

    private int coveredNumberOfRoundGhost;
    private Holder holderCoach;
    private Holder holderUser;
    /**
     * True while the coach is held at a lap end in CoachDependent mode; it suppresses the in-lap
     * difference shown on the user views.
     */
    private boolean isCoachCompletedCurrentLap = false;
    /**
     * Created on the thread that builds this object, so the repeat updates run on that thread's
     * looper.
     */
    private Handler repeatUpdateHandler = new Handler();
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Cleared by rotate and set back after 2 seconds, so double taps inside that window are
     * ignored.
     */
    private boolean isAllowRotateAnimation = true;
    /**
     * Shared lap data: holds both holders, the lap count, the coach mode and the track's pixel
     * scale.
     */
    private RaceLapData mRaceLapData = new RaceLapData();


    /**
     * Sets up the user and coach runners, the dashboard and its touch listeners.
     */
    public RunnersManager(RunnerScreenActivity activity, View rootLayout, View dashLayout, View view_ghost1, View view_ghost2
            , View view_user1, View view_user2, View view_general1, View view_general2) {
        this.mActivity = activity;
        // The two general views are hidden; only the user and coach view pairs are animated.
        view_general2.setVisibility(View.INVISIBLE);
        view_general1.setVisibility(View.INVISIBLE);

        holderCoach = new Holder();
        holderUser = new Holder();
        // Each runner gets two views; calculateAndAnimateFrame alternates them as head and tail so
        // a runner can wrap from the end of the track to its start.
        holderUser.runnerHelper = new RunnerHelper(this.mActivity, view_user1, view_user2);

        holderCoach.runnerHelper = new RunnerHelper(this.mActivity, view_ghost1, view_ghost2);

        // The middle part of the dashboard only changes the coach speed by swipe, while the side
        // parts also rotate the dashboard on a double tap.
        addSwipeListener(dashLayout.findViewById(R.id.partB));
        addRotateListenerLeft(dashLayout.findViewById(R.id.partA));
        addRotateListenerRight(dashLayout.findViewById(R.id.partC));

        mRaceLapData.holderUser = holderUser;
        mRaceLapData.holderCoach = holderCoach;


        // In developer builds one developer type makes a bot drive the user runner, and the race
        // counts as started at once.
        if (Dev.yes()) {
            this.isBotAsUser = Dev.devType == Dev.DevType.GhanshyamTomer;
            if (this.isBotAsUser) {
                this.isUserStartedRace = true;
            }
        }
        seekBarOverAllProgress = rootLayout.findViewById(R.id.seekBarOverAllProgress);
        if (runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning) {
            seekBarOverAllProgress.setVisibility(View.VISIBLE);
            seekBarOverAllProgress.setProgress(0);
            // Returning true consumes every touch, so the user cannot drag the progress bar; only
            // showOverAllProgressUser moves it.
            seekBarOverAllProgress.setOnTouchListener((v, event) -> true);
        } else {
            seekBarOverAllProgress.setVisibility(View.INVISIBLE);
        }
        // Copies the lap total and resets the lap counters before the dashboard is built.
        initLocalVariable();

        displayDataDashboard = new DisplayDataRunning(dashLayout, this.mActivity, this, runnerOptionBuilder.coachSpeed);
        onDashboardDataListener = displayDataDashboard;
        // Needs displayDataDashboard to exist, because it wires that dashboard's views to the
        // coach speed controls.
        increaseAndDecreaseCoachSpeed(displayDataDashboard);
    }

    public RaceLapData getRaceLapData() {
        return mRaceLapData;
    }

    public void setWorkoutPaused(boolean val) {
        isWorkoutPaused = val;
        // Zeroes only the user's two views; the coach views are zeroed by the timer task on its
        // next tick while the pause flag is set.
        holderUser.runnerHelper.getTailView().receivesSpeed(0);
        holderUser.runnerHelper.getHeadView().receivesSpeed(0);
    }

    private void increaseAndDecreaseCoachSpeed(DisplayDataRunning displayData) {

        // Tapping the user icon lowers the coach speed and tapping the coach icon raises it; each
        // change is shown at once.
        displayData.imvUser.setOnClickListener(view -> {
            runnerOptionBuilder.decreaseGhostSpeed();
            showGhostSpeedOnDashboard();
        });

        displayData.imvCoach.setOnClickListener(view -> {
            runnerOptionBuilder.increaseGhostSpeed();
            showGhostSpeedOnDashboard();
        });

        displayData.llPlus.setOnClickListener(view -> {
            runnerOptionBuilder.increaseGhostSpeed();
            showGhostSpeedOnDashboard();
        });

        displayData.llMinus.setOnClickListener(view -> {
            runnerOptionBuilder.decreaseGhostSpeed();
            showGhostSpeedOnDashboard();
        });

        // A long press starts RptUpdater, which keeps raising the speed every REP_DELAY ms until
        // the flag below is cleared.
        displayData.llPlus.setOnLongClickListener(view -> {
            mAutoIncrement = true;
            repeatUpdateHandler.post(new RptUpdater());
            return false;
        });

        // Lifting or cancelling the touch clears the flag, so the next RptUpdater run stops
        // without posting again; returning false lets the click and long click handlers still
        // fire.
        displayData.llPlus.setOnTouchListener((view, motionEvent) -> {
            if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    && mAutoIncrement) {
                mAutoIncrement = false;
            }
            return false;
        });

        // Same repeat scheme as the plus control, lowering the speed instead.
        displayData.llMinus.setOnLongClickListener(view -> {
            mAutoDecrement = true;
            repeatUpdateHandler.post(new RptUpdater());
            return false;
        });

        displayData.llMinus.setOnTouchListener((view, motionEvent) -> {
            if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    && mAutoDecrement) {
                mAutoDecrement = false;
            }
            return false;
        });
    }

    /**
     * Swiping right raises and swiping left lowers the coach speed.
     */
    private void addSwipeListener(View view) {
        view.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                runnerOptionBuilder.increaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }

            public void onSwipeLeft() {
                runnerOptionBuilder.decreaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }
        });
    }

    /**
     * Left dashboard part: same swipe handling, and a double tap rotates the dashboard
     * counterclockwise.
     */
    private void addRotateListenerLeft(View view) {
        view.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                runnerOptionBuilder.increaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }

            public void onSwipeLeft() {
                runnerOptionBuilder.decreaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }

            @Override
            public void onDoubleClickEvent() {
                super.onDoubleClickEvent();
                rotate(false);
            }
        });
    }

    /**
     * Rotates the dashboard data only while the race runs and is not paused, then blocks further
     * rotations for 2000 ms through isAllowRotateAnimation.
     */
    private void rotate(boolean isClockwise) {

        if (!isWorkoutPaused && isUserStartedRace && isAllowRotateAnimation) {
            isAllowRotateAnimation = false;
            Handler handler = new Handler();

            handler.postDelayed(() -> isAllowRotateAnimation = true, 2000);
            onDashboardDataListener.rotateData(isClockwise);

        }

    }

    /**
     * Right dashboard part: same swipe handling, and a double tap rotates the dashboard clockwise.
     */
    private void addRotateListenerRight(View view) {
        view.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                runnerOptionBuilder.increaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }

            public void onSwipeLeft() {
                runnerOptionBuilder.decreaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }

            @Override
            public void onDoubleClickEvent() {
                super.onDoubleClickEvent();
                rotate(true);

            }
        });
    }

    /**
     * Builds the runner views, styles the coach views unless the race has no coach, then copies
     * the lap count and coach mode into the shared lap data.
     */
    public void setRunnerOption() {
        holderUser.runnerHelper.buildOriginal();
        if (mRaceLapData.coachSelectionMode != CoachSelectionMode.WithoutCoach) {
            holderCoach.runnerHelper.buildOriginal();
            holderCoach.runnerHelper.setCoachViewSettings();
        }
        // After this call mRaceLapData.maxLAP and coachSelectionMode drive the lap end, last lap
        // and coach mode checks.
        setMaxLapAndCoachDependency(runnerOptionBuilder.totalNumberOfRound, runnerOptionBuilder.coachRunningSelectedMode);
    }

    private void setMaxLapAndCoachDependency(int maxLap, CoachSelectionMode coachSelectionMode) {
        mRaceLapData.maxLAP = maxLap;
        mRaceLapData.coachSelectionMode = coachSelectionMode;
    }

    /**
     * Resets the counters used by the lap display; the lap total comes from the race options.
     */
    private void initLocalVariable() {
        totalNumberOfRound = runnerOptionBuilder.totalNumberOfRound;
        coveredNumberOfRound = 0;
        lastPercentageProcess = 0;
        coveredNumberOfRoundGhost = 0;
    }

    /**
     * Does nothing without a dashboard listener, so the timer never starts in that case.
     */
    public void startTheRace() {
        if (onDashboardDataListener == null) {
            return;
        }
        // The gap of the run before is not this run's.
        UserDataManager.getInstance().tempTotal = 0;
        holderCoach.runnerHelper.loadOnStart();
        holderUser.runnerHelper.loadOnStart();

        // Starts the 1.5 s timer whose task idles the coach views or runs the bot.
        startUserGhostTimer();

        if (holderCoach.runnerHelper != null) {
            if (onDashboardDataListener != null)
                showGhostSpeedOnDashboard();
        }
        if (onDashboardDataListener != null) {
            onDashboardDataListener.setRoadStart();
        }

        // Shows the starting lap number, then the initial won and lost status when the coach races
        // lap by lap.
        reloadRoundNumbers();
        if (onDashboardDataListener != null && runnerOptionBuilder.coachRunningSelectedMode == CoachSelectionMode.CoachDependent) {
            onDashboardDataListener.setWonLossStatus();
        }
    }

    /**
     * Formats the coach speed to one decimal, converted from km to miles for users in imperial
     * mode; for example 10.0 km/h is shown in imperial mode as the miles value of 10.
     */
    private void showGhostSpeedOnDashboard() {
        String speed = String.format("%.1f", isImperialModeUser() ? ConvertHelper.convertKMToMiles((float) runnerOptionBuilder.coachSpeed) : runnerOptionBuilder.coachSpeed);
        onDashboardDataListener.setGhostSpeed(speed);
    }

    /**
     * Only a manual stop counts as a loss; reaching the target or time limit counts as a win.
     */
    public void endTheRace(boolean isManually) {
        displayDataDashboard.stopTimer();
        stopUserGhostTimer();
        ResultModel resultModel = new ResultModel();
        resultModel.isWon = !isManually;
        resultModel.isStopManually = isManually;
        // Default result values come from the dashboard timer and the total distance travelled,
        // truncated to whole metres.
        resultModel.time = displayDataDashboard.raceTimeString;
        resultModel.durationInSeconds = ((long) displayDataDashboard.getDurationInSeconds());
        resultModel.travledDistance = String.format("%d", (int) runnerOptionBuilder.totalTraveledDistance);
        // On a win the result shows the target instead of the measured value: the target distance
        // for distance runs, or the set hours and minutes with zero seconds for duration runs.
        if (resultModel.isWon) {
            switch (runnerOptionBuilder.workoutType) {
                case DistanceRunning:

                    resultModel.travledDistance = String.format("%d", runnerOptionBuilder.targetDistance);
                    break;

                case DurationRunning:
                    resultModel.durationInSeconds = ((long) runnerOptionBuilder.totalSeconds);
                    resultModel.time = String.format("%02d:%02d:%02d", runnerOptionBuilder.hour, runnerOptionBuilder.minute, 0);
                    break;
            }
        }
        // The distance text is parsed back to a number, so it must stay a plain integer string
        // here.
        resultModel.avergageSpeed = runnerOptionBuilder.getAverageSpeed(Double.parseDouble(resultModel.travledDistance), resultModel.durationInSeconds);
        resultModel.ghostSpeed = String.format("%.1f", runnerOptionBuilder.coachSpeed);
        resultModel.maxSpeed = String.format("%.1f", runnerOptionBuilder.maxSpeed);


        // The gap last stored by checkForGapBetweenUserAndGhost, truncated to whole metres.
        resultModel.deltaValue = String.format("%d", (int) UserDataManager.getInstance().tempTotal);
        resultModel.heartBeat = String.format("%d", (int) runnerOptionBuilder.maxHeartRate);
        // A heart rate sensor counts as connected when any non-zero maximum heart rate was
        // recorded.
        resultModel.isHrSensorConnected = resultModel.heartBeat == null || resultModel.heartBeat.equalsIgnoreCase("0") ? false : true;
        resultModel.callories = runnerOptionBuilder.calories;

        // The result is stored on RaceManager before the finish screen starts, so that screen can
        // read it.
        RaceManager.getInstance().resultModel = resultModel;
        if (getActivity() != null) {
            getActivity().finish();
            RaceManager.getInstance().getMoonRunManagerInstance().raceEnd();
            Intent intent = new Intent(getActivity(), FinishViewActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Called when the set duration runs out; it ends the race as a win.
     */
    public void stopRaceTimeOver() {
        endTheRace(false);
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    /**
     * Keeps the highest heart rate seen in the race options for the result, and shows the current
     * value truncated to a whole number.
     */
    public void updateHeartRate(double heartRate) {
        if (heartRate > runnerOptionBuilder.maxHeartRate) {
            runnerOptionBuilder.maxHeartRate = heartRate;
        }
        String value = String.format("%d", (long) heartRate);
        displayDataDashboard.setHeartRate(value);
    }


    /**
     * Feeds new distance and speed values for the user and the coach and updates the race state.
     */
    public void increaseDistanceWithSpeed(double newUserDist, double userSpeed, double newCoachDist, double coachSpeed) {
        // Set before the stopRace check, so updates after the race has stopped still mark it as
        // started.
        isUserStartedRace = true;
        if (stopRace) {
            return;
        }
        // Both flags are valid for one update only. isCoachMovedToUserLap tells the coach
        // animation that the coach was just snapped to the user's lap.
        isCoachMovedToUserLap = isMODED2 = false;
        // The user is always updated; the coach only while not held at a lap end, otherwise its
        // lap finish stays false.
        boolean isLapFinishedOnUser = notifyWithSpeedAndDistance(newUserDist, userSpeed, true);
        boolean isLapFinishedOnCoach = false;
        if (!pauseCoach) {
            isLapFinishedOnCoach = notifyWithSpeedAndDistance(newCoachDist, coachSpeed, false);
        }

        // The coach logic below only runs when the race has a coach.
        if (mRaceLapData.coachSelectionMode != CoachSelectionMode.WithoutCoach) {
            // checking for Ghost and User
            switch (mRaceLapData.coachSelectionMode) {

                // In CoachDependent mode each lap is a small race: whoever finishes it first wins
                // it, and the leader is held or pulled so both start the next lap together.
                case CoachDependent:
                    boolean isNowWonByCoach = false, isNowWonByUser = false, isTie = false;
                    // Both finished a lap in the same update: the one further into the new lap
                    // wins it, and equal positions are a tie.
                    if (isLapFinishedOnCoach && isLapFinishedOnUser) {
                        if (holderUser.lapHelper.getCurrantLapPosition100Percentage() == holderCoach.lapHelper.getCurrantLapPosition100Percentage()) {
                            // tie
                            isTie = true;
                        } else if (holderUser.lapHelper.getCurrantLapPosition100Percentage() > holderCoach.lapHelper.getCurrantLapPosition100Percentage()) {
                            // user ahead
                            isNowWonByUser = true;
                        } else {
                            // coach ahead
                            isNowWonByCoach = true;
                        }
                    } else if (isLapFinishedOnCoach && holderUser.lapHelper.getLapCounterWhichUserOn() < holderCoach.lapHelper.getLapCounterWhichUserOn()) {
                        //user lost
                        pauseCoach = true;
                        // The coach finished first while the user is still on an earlier lap: the
                        // coach is paused, its speed saved, and 500 ms later set to zero on the
                        // main thread, and the lap goes to the coach.
                        isCoachCompletedCurrentLap = true;
                        coachSpeedTemp = holderCoach.lapHelper.currentSpeed;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holderCoach.lapHelper.currentSpeed = 0;
                                    }
                                });
                            }

                        }, 500);
                        isNowWonByCoach = true;
                    } else if (isLapFinishedOnUser && !holderUser.onLastLap) {
                        // Coach lost if not on Last Lap then
                        pauseCoach = false;

                        if (coachSpeedTemp > 0) {
                            holderCoach.lapHelper.currentSpeed = coachSpeedTemp;
                        }
                        isCoachCompletedCurrentLap = false;

                        // If the coach is behind by a lap, its animation is stopped, its views are
                        // put back at the left edge, and it takes over the user's distance and lap
                        // counter; the lap position reset is delayed 300 ms.
                        if (holderCoach.lapHelper.getLapCounterWhichUserOn() < holderUser.lapHelper.getLapCounterWhichUserOn()) {
                            if (!isCoachCompletedCurrentLap) {
                                holderCoach.tempAnim.stopAll();

                                holderCoach.runnerHelper.getTailView().getView().setX(0);
                                holderCoach.runnerHelper.getHeadView().getView().setX(0);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                holderCoach.lapHelper.setCurrantLapPosition100Percentage(0);
                                                holderCoach.lapHelper.setLastLapPosition(0);
                                            }
                                        });
                                    }

                                }, 300);

                            }

                            holderCoach.lapHelper.overAllDistanceCovered = holderUser.lapHelper.overAllDistanceCovered;
                            holderCoach.lapHelper.setLapCounterWhichUserOn(holderUser.lapHelper.getLapCounterWhichUserOn());
                            holderCoach.lapHelper.lastOverAllDistanceCovered = holderUser.lapHelper.lastOverAllDistanceCovered;
                            isNowWonByUser = true;
                            // Makes the next calculateAndAnimateFrame call slide the coach in from
                            // off track instead of animating a normal step.
                            isCoachMovedToUserLap = true;
                        }
                    }

                    //Common code for showing Win/Loss
                    if ((isNowWonByCoach || isNowWonByUser || isTie) && onDashboardDataListener != null) {
                        if (isNowWonByCoach) {
                            coachWonCount++;
                        }
                        if (isNowWonByUser) {
                            userWonCount++;
                        }

                        if (isTie) {
                            userWonCount++;
                        }

                        onDashboardDataListener.setWonLossStatus();
                    }

                    // While the coach is not held, both user views get the metre difference within
                    // the current lap; for example 60 against 45 gives 15.
                    if (!isCoachCompletedCurrentLap) {
                        double difference = (holderUser.lapHelper.getCurrantLapPosition100Percentage() - holderCoach.lapHelper.getCurrantLapPosition100Percentage());
                        holderUser.runnerHelper.getTailView().setLapDifference(difference, true);
                        holderUser.runnerHelper.getHeadView().setLapDifference(difference, true);
                    }
                    break;

                // In CoachIndependent mode the user views get the lap count difference instead,
                // set 100 ms later on the main thread.
                case CoachIndependent:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    double difference = (holderUser.lapHelper.getLapCounterWhichUserOn() - holderCoach.lapHelper.getLapCounterWhichUserOn());
                                    holderUser.runnerHelper.getTailView().setLapDifference(difference, false);
                                    holderUser.runnerHelper.getHeadView().setLapDifference(difference, false);
                                }
                            });
                        }

                    }, 100);
                    if (holderCoach != null && !pauseCoach) {
                        if (runnerOptionBuilder.coachRunningSelectedMode == CoachSelectionMode.CoachIndependent) {
                            // Both positions are turned into one running value in metres: lap
                            // position plus one lap length per finished lap. For example, lap 3 at
                            // 40 on 100 m laps gives 240.
                            checkForGapBetweenUserAndGhost((float) holderUser.lapHelper.getCurrantLapPosition100Percentage() + (holderUser.lapHelper.getLapCounterWhichUserOn() - 1) * mLapDistance,
                                    (float) holderCoach.lapHelper.getCurrantLapPosition100Percentage() + (holderCoach.lapHelper.getLapCounterWhichUserOn() - 1) * mLapDistance);
                        }
                    }
                    break;
            }
        }

        // The user is checked before the coach, so a user who finishes the last lap ends the race
        // before the coach's check runs.
        checkForLastLAPLastStep(isLapFinishedOnUser, holderUser);
        checkForLastLAPLastStep(isLapFinishedOnCoach, holderCoach);
        log(holderCoach);
        log(holderUser);
        // Animates only runners whose distance changed since the last update.
        doAnimation();
    }

    /**
     * Shows the user speed on the dashboard, converted to miles in imperial mode, and passes the
     * same value to both user views.
     */
    private void showSpeedUser(float speed) {
        if (onDashboardDataListener != null) {
            if (isImperialModeUser()) {
                speed = ConvertHelper.convertKMToMiles(speed);
            }
            String value = String.format("%.1f", speed);
            onDashboardDataListener.setUserSpeed(value);

        }

        holderUser.runnerHelper.getTailView().receivesSpeed(speed);
        holderUser.runnerHelper.getHeadView().receivesSpeed(speed);
    }

    private boolean isImperialModeUser() {
        return UserDataManager.getInstance().isImperialMode();
    }

    /**
     * Shows the lap as current over total, for example 3/5, or only the current lap when the total
     * is zero.
     */
    private void reloadRoundNumbers() {
        String roundNumber = String.format("%d" + "/" + "%d", (holderUser.lapHelper.getLapCounterWhichUserOn()), totalNumberOfRound);
        if (totalNumberOfRound == 0) {
            roundNumber = String.format("%d", (holderUser.lapHelper.getLapCounterWhichUserOn()));
        }
        if (onDashboardDataListener != null) onDashboardDataListener.setLapCount(roundNumber);
    }

    /**
     * Free and duration runs always allow another lap; distance runs only while the user's lap
     * counter is within the lap total. Without a dashboard listener no lap is allowed, which makes
     * the caller end the race.
     */
    private boolean isAllowNextRound() {
        if (onDashboardDataListener == null) {
            return false;
        }
        switch (runnerOptionBuilder.workoutType) {
            case FreeStyle:
            case DurationRunning:
                return true;
            case DistanceRunning:
                if (holderUser.lapHelper.getLapCounterWhichUserOn() <= totalNumberOfRound) {
                    return true;
                }
                return false;
        }
        return false;

    }

    private void showOverAllProgressUser(float lapCurrentValue) {
        if (onDashboardDataListener == null) {
            return;
        }
        // Running distance in metres: finished laps times the lap length plus the position in the
        // current lap. For example, lap 3 at 40 m on 100 m laps gives 240.
        double totalValue = (double) (((holderUser.lapHelper.getLapCounterWhichUserOn()) - 1) * mLapDistance) + lapCurrentValue;
        if (totalValue < 0) {
            totalValue = 0;
        }

        String result = "";

        if (runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning) {
            // Total race distance; for example 5 laps of 100 m gives 500, and 240 m covered then
            // moves the bar to 48 percent.
            long fullValue = mRaceLapData.maxLAP * mLapDistance;
            result = isShowRunningScreenInImperial() ?
                    String.format("%s/%.1f", ConvertHelper.covertMilesFromMeterShowInString(totalValue), Float.parseFloat(ConvertHelper.covertMilesFromMeterRoundValue(fullValue))) :
                    String.format("%d" + "/" + "%d", ((int) totalValue), ((int) fullValue));
            double progressPercentage = (totalValue / fullValue) * 100;
            if (seekBarOverAllProgress != null) {
                seekBarOverAllProgress.setProgress((int) progressPercentage);
            }

        } else {
            result = isShowRunningScreenInImperial() ?
                    ConvertHelper.covertMilesFromMeterShowInString(totalValue) :
                    String.format("%d", ((int) totalValue));
        }
        onDashboardDataListener.setFullDistanceCovered(result);
        // In studio mode a fixed weight of 65 is used instead of the user's own.
        float userWeight = SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio") ? 65 : UserDataManager.getInstance().userDataModel.getWeight();
        // Calories are kilometres times weight times 1.036, rounded; for example 2000 m at 70
        // gives 2 * 70 * 1.036 = 145.04, shown as 145.
        String calories = "" + Math.round((float) totalValue / 1000f * userWeight * 1.036);
        runnerOptionBuilder.calories = calories;
        onDashboardDataListener.setCalorieRate(calories);
    }

    /**
     * The task runs first at once and then every 1500 ms on the timer's own thread; it moves its
     * work onto the UI thread.
     */
    private void startUserGhostTimer() {
        timerGhost = new Timer();
        TimerTask timerTaskObj = new MainTrackRunnerTask();
        timerGhost.scheduleAtFixedRate(timerTaskObj, 0, (long) (1000 * TIMER_SCHEDULE_RATE_PER_SEC));
    }

    /**
     * Cancels the timer and drops its cancelled tasks; it does nothing if the timer was never
     * started.
     */
    private void stopUserGhostTimer() {
        if (timerGhost != null) {
            timerGhost.cancel();
            timerGhost.purge();
        }
    }

    private void log(String string) {
        Log.e("MOONRUN", string);
    }

    /**
     * Logs the given holder, then the overall distances of both runners whichever holder was
     * passed.
     */
    private void log(Holder holder) {
        log(holder + "------ ");
        if (holder != null) {
            log("userDistance" + holderUser.lapHelper.overAllDistanceCovered);
            log("coachDistance" + holderCoach.lapHelper.overAllDistanceCovered);
        }
    }

    /**
     * Feeds one runner's new distance and speed into its LapHelper, advances its lap counter when
     * a lap boundary is crossed and stores its position within the lap. Returns true when this
     * update started a new lap.
     */
    boolean notifyWithSpeedAndDistance(double updatedDistance, double speed, boolean isMainUser) {
        Holder holder = holderUser;
        if (!isMainUser) {
            holder = holderCoach;
        }
        // Only the user's speed reaches the dashboard and the average and maximum speed record.
        if (isMainUser) {
            isUserStartedRace = true;
            showSpeedUser((float) speed);
            runnerOptionBuilder.addNewSpeedForAverageAndMax(speed);
        }
        LapHelper lapHelper = holder.lapHelper;
        lapHelper.updateSpeed(speed);

        lapHelper.setOverAllDistanceWithNewValue(updatedDistance);
        if (isMainUser) {
            // The user's overall distance is the travelled distance used for the result.
            runnerOptionBuilder.totalTraveledDistance = lapHelper.overAllDistanceCovered;
        }
        double lapCurrentValue;
        boolean isNextLap = false;
        // Below one lap length the position in the lap is simply the overall distance.
        if (lapHelper.overAllDistanceCovered >= mLapDistance) {
            // In CoachDependent mode a runner that has reached or passed the end of its current
            // lap is set back to exactly that end, the coach before the user; for example a coach
            // on lap 2 at 215 m on 100 m laps is set to 200.
            if (runnerOptionBuilder.coachRunningSelectedMode == CoachSelectionMode.CoachDependent) {
                if (holderCoach.lapHelper.getLapCounterWhichUserOn() > 0 && holderCoach.lapHelper.overAllDistanceCovered >=
                        holderCoach.lapHelper.getLapCounterWhichUserOn() * mLapDistance) {
                    // snap the distance to the end of the current lap
                    roundLastStepOfLapInLastLap(holderCoach, false);
                } else if (holderUser.lapHelper.getLapCounterWhichUserOn() > 0 &&
                        holderUser.lapHelper.overAllDistanceCovered >= holderUser.lapHelper.getLapCounterWhichUserOn() * mLapDistance) {
                    // snap the distance to the end of the current lap
                    roundLastStepOfLapInLastLap(holderUser, false);

                }
            }

            // The cast applies to the distance before the division, so this is whole laps
            // completed. With the counter at 1, 105 m gives 1, which differs from 0, so a new lap
            // starts; at 130 m on lap 2 it gives 1 and nothing changes.
            int lapNumberBySpeed = (int) lapHelper.overAllDistanceCovered / mLapDistance;
            if (lapNumberBySpeed != lapHelper.getLapCounterWhichUserOn() - 1) { //user covered next round
                isNextLap = true;
                // In distance runs, a runner crossing a lap end while its counter is already at
                // the lap total is marked as on its last lap.
                if (runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning
                        && lapHelper.getLapCounterWhichUserOn() >= mRaceLapData.maxLAP) {
                    holder.onLastLap = true;
                }

                // When no further lap is allowed the race ends as a win instead of advancing the
                // counter.
                if (isAllowNextRound()) {
                    lapHelper.setLapCounterWhichUserOn(lapHelper.getLapCounterWhichUserOn() + 1);
                    reloadRoundNumbers();
                    // From the user's second lap on the road shows the finish graphic on the final
                    // lap of a distance run and a blank road otherwise.
                    if (holderUser.lapHelper.getLapCounterWhichUserOn() > 1) {
                        if (runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning) {
                            if (holderUser.lapHelper.getLapCounterWhichUserOn() == mRaceLapData.maxLAP) {
                                onDashboardDataListener.setRoadFinish();
                            } else
                                onDashboardDataListener.setRoadBlank();
                        } else {
                            onDashboardDataListener.setRoadBlank();
                        }
                    }
                } else {

                    endTheRace(false);
                }

            }
            // Position within the current lap; for example 105 m on 100 m laps gives 5.
            lapCurrentValue = lapHelper.overAllDistanceCovered - (mLapDistance * lapNumberBySpeed);
        } else {
            lapCurrentValue = lapHelper.overAllDistanceCovered;
        }
        lapHelper.setCurrantLapPosition100Percentage(lapCurrentValue);
        // on UI Percentage process
        showOverAllProgressUser((float) holderUser.lapHelper.getCurrantLapPosition100Percentage());


        // After 3 seconds, on the main thread, both runners are marked as on their last lap once
        // their counters reach the lap total in a distance run.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning) {

                            if (holderUser.lapHelper.getLapCounterWhichUserOn() >= mRaceLapData.maxLAP) {
                                holderUser.onLastLap = true;
                            }

                            if (holderCoach.lapHelper.getLapCounterWhichUserOn() >= mRaceLapData.maxLAP) {
                                holderCoach.onLastLap = true;
                            }

                        }

                    }
                });
            }
        }, 3000);


        return isNextLap;
    }

    /**
     * A runner counts as paused when its overall distance has not changed since the last
     * animation.
     */
    private boolean isPause(Holder holderAbstract) {
        return holderAbstract != null && holderAbstract.lapHelper.overAllDistanceCovered == holderAbstract.lapHelper.lastOverAllDistanceCovered;
    }

    private void updateLastDistance(Holder holderAbstract) {
        holderAbstract.lapHelper.lastOverAllDistanceCovered = holderAbstract.lapHelper.overAllDistanceCovered;
    }

    /**
     * Both pause checks are read before updateLastDistance stores the new distances, so the order
     * of these steps must stay; speeds are always passed on, even to paused runners.
     */
    public void doAnimation() {
        boolean canUserStart = !isPause(holderUser);
        boolean canCoachStart = !isPause(holderCoach);
        boolean isCoach = (mRaceLapData.coachSelectionMode != CoachSelectionMode.WithoutCoach);
        setSpeed(holderUser);
        if (canUserStart) {
            calculateAndAnimateFrame(holderUser);
        }
        updateLastDistance(holderUser);

        if (isCoach) {
            setSpeed(holderCoach);
            if (canCoachStart) {
                calculateAndAnimateFrame(holderCoach);
            }
            updateLastDistance(holderCoach);
        }
    }

    /**
     * Count of Laps RaceLapData.maxLAP
     */

    private void checkForLastLAPLastStep(boolean hasCompletedOneStep, Holder holder) {
        if (hasCompletedOneStep) {
            if (holder == holderCoach && mRaceLapData.coachSelectionMode == CoachSelectionMode.CoachDependent) {
            }

            if (holder != null && holder.lapHelper.getLapCounterWhichUserOn() - 1 >= mRaceLapData.maxLAP) {
                if (runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning) {
                    // In distance runs a coach that finishes all laps first is held, and later
                    // frames of the free running coach keep their tail view hidden; a user who
                    // finishes ends the race and stops further updates.
                    if (holder == holderCoach) {
                        pauseCoach = true;
                        isLapCompleted = true;
                        // coach finished all laps first
                        Toast.makeText(mActivity, mActivity.getString(R.string.coach_won), Toast.LENGTH_SHORT).show();

                    } else {
                        if (!holderCoach.isCompletedAllRaces) {
                            endTheRace(false);

                        } else {
                            // show end-race screen so user can see summary and restart
                            endTheRace(false);
                        }
                        pauseCoach = true;
                        stopRace = true;
                    }
                    holder.isCompletedAllRaces = true;
                }
                // clamp the distance to the total race distance
                if (holder.lapHelper.getLapCounterWhichUserOn() - 1 == mRaceLapData.maxLAP) {
                    roundLastStepOfLapInLastLap(holder, true);
                }

            }

        }
    }

    private boolean isLapCompleted = false;

    /**
     * With doAlways the distance is only trimmed to the race total; otherwise it is set to the end
     * of the current lap, lap counter times lap length.
     */
    private void roundLastStepOfLapInLastLap(Holder holder, boolean doAlways) {
        if (doAlways) {
            if (holder.lapHelper.overAllDistanceCovered > mRaceLapData.maxLAP * mLapDistance) {
                holder.lapHelper.overAllDistanceCovered = mRaceLapData.maxLAP * mLapDistance;
            }
        } else {
            //equal
            holder.lapHelper.overAllDistanceCovered = holder.lapHelper.getLapCounterWhichUserOn() * mLapDistance;
        }
    }

    /**
     * Passes the runner's current speed from its LapHelper to both of its views.
     */
    private void setSpeed(Holder holderAbstract) {
        holderAbstract.runnerHelper.getTailView().receivesSpeed(holderAbstract.lapHelper.currentSpeed);
        holderAbstract.runnerHelper.getHeadView().receivesSpeed(holderAbstract.lapHelper.currentSpeed);

    }

    /**
     * Moves a runner's two views from the last lap position to the current one, converting metres
     * to pixels with pixelsPerMeter; which view leads is kept in isHeadIsMainNow.
     */
    private void calculateAndAnimateFrame(Holder holderAbstract) {
        LapHelper lapHelper = holderAbstract.lapHelper;
        double nextPosition = lapHelper.getLastLapPosition(); //lastPosition
        double distance = lapHelper.getCurrantLapPosition100Percentage();
        int flag = 0;
        double startPoint = 0, endPoint = 0;
        // After a CoachDependent catch-up the coach is slid in from one track width left of the
        // track to the left edge, and its last position is updated so the next frame starts from
        // there.
        if (holderAbstract == holderCoach && isCoachMovedToUserLap) {
            RunnerCustomView mainView, subView;
            if (holderAbstract.isHeadIsMainNow) {
                mainView = holderAbstract.runnerHelper.getHeadView();
                subView = holderAbstract.runnerHelper.getTailView();
            } else {
                mainView = holderAbstract.runnerHelper.getTailView();
                subView = holderAbstract.runnerHelper.getHeadView();
            }
            startPoint = -mRaceLapData.trackWidthInPixel;
            endPoint = 0;
            new AnimationView().mainViewAnimation(endPoint, mainView, startPoint, subView, false);
            lapHelper.setLastLapPosition(distance);
            return;
        }


        // A current position below the last one means the runner wrapped into a new lap. With 100
        // m laps and 10 px per metre, moving from 95 to 5 gives end 1050 and start 50, and the
        // views swap roles after the animation starts.
        if (nextPosition > distance) {
            //Hide the tail
            if (holderAbstract.isHeadIsMainNow) {
                holderAbstract.runnerHelper.showHideTail(holderAbstract.runnerHelper.getHeadView(), false);
            } else {
                holderAbstract.runnerHelper.showHideTail(holderAbstract.runnerHelper.getTailView(), false);
            }
            flag |= 1;
            // move the View to initial position
            endPoint = (float) ((mLapDistance + distance + 0) * mRaceLapData.pixelsPerMeter);
            startPoint = distance * mRaceLapData.pixelsPerMeter;


        }

        else {
            //check the tail for visibility

            if (isLapCompleted && runnerOptionBuilder.coachRunningSelectedMode == CoachSelectionMode.CoachIndependent) {
                if (holderAbstract.isHeadIsMainNow) {
                    holderAbstract.runnerHelper.showHideTail(holderAbstract.runnerHelper.getHeadView(), false);
                } else {
                    holderAbstract.runnerHelper.showHideTail(holderAbstract.runnerHelper.getTailView(), false);
                }
            } else {
                if (holderAbstract.isHeadIsMainNow) {
                    holderAbstract.runnerHelper.showHideTail(holderAbstract.runnerHelper.getHeadView(), true);
                } else {
                    holderAbstract.runnerHelper.showHideTail(holderAbstract.runnerHelper.getTailView(), true);
                }
            }
            endPoint = distance * mRaceLapData.pixelsPerMeter;
            startPoint = endPoint - mRaceLapData.trackWidthInPixel;
        }
        lapHelper.setLastLapPosition(distance);
        RunnerCustomView mainView, subView;
        if (holderAbstract.isHeadIsMainNow) {
            mainView = holderAbstract.runnerHelper.getHeadView();
            subView = holderAbstract.runnerHelper.getTailView();
        } else {
            mainView = holderAbstract.runnerHelper.getTailView();
            subView = holderAbstract.runnerHelper.getHeadView();
        }
        // On the last lap the helper part of the following view is hidden.
        if (holderAbstract.onLastLap) {
            subView.hideHelperViewOnLastLap();
        }

        AnimationView animationView = new AnimationView();
        animationView.mainViewAnimation(endPoint, mainView, startPoint, subView, true);
        // Whichever runner animated last leaves its animation in holderCoach.tempAnim, which the
        // CoachDependent catch-up stops.
        holderCoach.tempAnim = animationView;

        if ((flag & 1) == 1) {
            holderAbstract.isHeadIsMainNow = !holderAbstract.isHeadIsMainNow;
        }
    }

    /**
     * Must be called before setStartPosition, which divides this width by the lap length.
     */
    public void setTrackWidth(float trackWidthInPixel) {
        mRaceLapData.trackWidthInPixel = trackWidthInPixel;

    }

    public void setStartPosition() {
        // Pixels per metre. For example, a 1000 px track on 100 m laps gives 10.
        mRaceLapData.pixelsPerMeter = ((mRaceLapData.trackWidthInPixel) / mLapDistance);
    }

    /**
     * The gap is the user's running distance minus the coach's, positive when the user is ahead,
     * and is kept in UserDataManager for the result.
     */
    private void checkForGapBetweenUserAndGhost(float positionOnMainView, float positionOnSubView) {
        //its the  Gap
        runnerOptionBuilder.currentGapSize = positionOnMainView - positionOnSubView;
        if (runnerOptionBuilder.coachRunningSelectedMode == CoachSelectionMode.CoachIndependent) {
            UserDataManager.getInstance().tempTotal = runnerOptionBuilder.currentGapSize;
            if (onDashboardDataListener != null) {
                // Across both branches the gap is shown in miles whenever the running screen is
                // imperial, and in metres otherwise.
                if (isImperialModeUser() && isShowRunningScreenInImperial()) {
                    onDashboardDataListener.setOverAllGap(ConvertHelper.convertMeterToMiles(runnerOptionBuilder.currentGapSize));
                } else {
                    onDashboardDataListener.setOverAllGap((!isImperialModeUser() && isShowRunningScreenInImperial()) ? ConvertHelper.convertMeterToMiles(runnerOptionBuilder.currentGapSize) : runnerOptionBuilder.currentGapSize);
                }
            }
        }
    }

    public boolean isShowRunningScreenInImperial() {
        return runnerOptionBuilder != null && runnerOptionBuilder.showRunningScreenInImperial;
    }

    /**
     * Turns the two given strings inside the gap text into links: the first lowers the coach
     * speed, the second raises it.
     */
    public void DeltaSpeed(String decreseValue, String increseValue) {

        ClickableSpan clickDecrese = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                runnerOptionBuilder.decreaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }
        };
        ClickableSpan clickIncrese = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                runnerOptionBuilder.increaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }
        };
        displayDataDashboard.makeLinks(displayDataDashboard.tvOverAllGap, new String[]{decreseValue, increseValue}, new ClickableSpan[]{clickDecrese, clickIncrese}, getActivity());
    }

    /**
     * Same links as DeltaSpeed, placed in the won and lost status text instead.
     */
    public void WonLossSpeed(String decreseValue, String increseValue) {

        ClickableSpan clickDecrese = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                runnerOptionBuilder.decreaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }
        };
        ClickableSpan clickIncrese = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                runnerOptionBuilder.increaseGhostSpeed();
                showGhostSpeedOnDashboard();
            }
        };
        displayDataDashboard.makeLinks(displayDataDashboard.txtStatus, new String[]{decreseValue, increseValue}, new ClickableSpan[]{clickDecrese, clickIncrese}, getActivity());
    }

    /**
     * Lap lengths in metres for metric and imperial screens.
     */
    private interface RunnerConstant {
        int LAP_100M = 100;
        int LAP_160M = 160;
    }

    /**
     * Timer task posted to the UI thread every 1500 ms; it keeps the coach views still while
     * paused or before the race starts, and otherwise feeds bot values in bot mode.
     */
    private class MainTrackRunnerTask extends TimerTask {

        @Override
        public void run() {
            mActivity.runOnUiThread(
                    () -> {
                        if (holderCoach != null && (isWorkoutPaused || !isUserStartedRace)) {
                            holderCoach.runnerHelper.getHeadView().receivesSpeed(0);
                            holderCoach.runnerHelper.getTailView().receivesSpeed(0);
                            return;
                        }
                        if (isBotAsUser) {
                            botRunner();
                        }
                    });

        }

        private void botRunner() {
            // The coach speed divided by 3.6 (km/h to m/s) is passed as the coach distance value,
            // together with fixed user distance and speed values.
            double speedMS = runnerOptionBuilder.coachSpeed / 3.6f;
            double userDist = 4.030000;
            double userSpeed = 14.508000000000001;
            increaseDistanceWithSpeed(userDist, userSpeed, speedMS, runnerOptionBuilder.coachSpeed);
        }

    }

    /**
     * Each run changes the speed one step and posts a new instance after REP_DELAY ms; the chain
     * stops on the first run that finds both flags cleared.
     */
    private class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                runnerOptionBuilder.increaseGhostSpeed();
                showGhostSpeedOnDashboard();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                runnerOptionBuilder.decreaseGhostSpeed();
                showGhostSpeedOnDashboard();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }
}
