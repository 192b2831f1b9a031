/*
 * Runs the live running-race screen. It builds a full-screen track, hands the track views to
 * RunnersManager, and starts the race either after a short delay or after a one-time gesture
 * tutorial. A start normally goes through a ready-set-go countdown fragment. When the countdown
 * ends, readySetGoCompleted starts the race on the shared MoonRunManager and calls
 * onButtonStartStopHit again, which registers this screen's BLE event listener and connection
 * callback. Distance, speed and heart-rate events then reach RunnersManager, and a zero-speed
 * counter decides when to pause. The pause, upside-down and disconnect popups all share one
 * fragment container and the pause flags; closing one either stops the workout, resumes through
 * the countdown, or just continues.
 */
package com.elvotor.moonrunapp.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.profile.MoonRunManager;
import com.elvotor.moonrunapp.architecture.profile.callback.BleConnectionStateCallback;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerStateLiveData;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerViewModel;
import com.elvotor.moonrunapp.ble.events.BLEDeviceActionsListener;
import com.elvotor.moonrunapp.model.DeviceType;
import com.elvotor.moonrunapp.popup.FragmentDeviceDisconnected;
import com.elvotor.moonrunapp.race.RunnersManager;
import com.elvotor.moonrunapp.race.ready.GestureTutorialFragment;
import com.elvotor.moonrunapp.race.ready.PauseWorkoutFragment;
import com.elvotor.moonrunapp.race.ready.PauseWorkoutFragmentUpside;
import com.elvotor.moonrunapp.race.ready.ReadyFragment;
import com.elvotor.moonrunapp.race.runner.RunnerCustomView;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import org.json.JSONException;

/**
 * userMode tracks whether a workout is running and gates both the back button and the start/stop
 * button.
 */
public class RunnerScreenActivity extends LocalActivity {
    private ScannerViewModel mScannerViewModel;
    // Main Display On Race Track View
    private ImageView imvDashboardAction;
    /**
     * This factor is set in wireUpUI: 0.5 in raw data mode, else 1.5. It is multiplied by the
     * coach speed in m/s to give the coach distance sent with each distance event.
     */
    private double coachDistanceCalculation;
    private RelativeLayout layoutTrack;
    private View startingView, runnerViewUserHead, runnerViewUserTail, runnerViewCoachHead, runnerViewCoachTail, startingViewNoGap;
    /**
     * Set true by stopWorkout and passed to endTheRace; each new start resets it to false.
     */
    private boolean stopManually = false;
    /**
     * While true, increaseDistance drops every event. The pause, upside-down and disconnect popups
     * set it. It is cleared by the plain-close path of workoutPauseFragmentCloseWithAction or by
     * readySetGoCompleted after a resume countdown.
     */
    private boolean isShowPauseWorkoutPopup = false;
    /**
     * Becomes true when the first countdown completes. It separates the first countdown, which
     * starts the race, from later ones, which resume from a pause.
     */
    private boolean is123DisplayedOnce = false;
    private GestureTutorialFragment gestureTutorialFragment;
    /**
     * Set by a tap on the dashboard button. It lets onButtonStartStopHit skip the countdown on the
     * first start, and it makes onDestroy release the event listener.
     */
    private boolean isFromPlayButton = false;
    /**
     * Counts consecutive zero-speed events for checkForLowAndRunningSpeed. A real speed resets it
     * to 0, and a sensor disconnect presets it to 3.
     */
    private int speedCountForZero = 0;
    /**
     * Both are 0 until the track's first layout pass; then each holds the track width in pixels.
     */
    private float trackWidth = 0, totalDistance = 0;
    private float actualDistance = 0;

    //Popups
    private ReadyFragment mReadyFragment;
    private FragmentDeviceDisconnected mFragmentDeviceDisconnected;
    /**
     * Holds a PauseWorkoutFragment, a PauseWorkoutFragmentUpside, or null. Null means no pause
     * popup is open, which showPauseWorkoutFragmentUpside checks before opening one.
     */
    private Fragment pauseWorkoutFragment;
    RunnersManager runnerManager;
    /**
     * The dashboard button marks isFromPlayButton before delegating, so a first tap starts the
     * race without the countdown.
     */
    private View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.imvDashboardAction:
                isFromPlayButton=true;
                onButtonStartStopHit();
                break;
            case R.id.imvBack:
                onBackPressed();
                break;
        }
    };
    /**
     * The screen starts PAUSED, so the first start call takes the start branch and back navigation
     * is allowed.
     */
    private UserMode userMode = UserMode.PAUSED;

    protected MoonRunManager moonRunManager;
    /**
     * Registered on the shared MoonRunManager by onButtonStartStopHit, replacing the callback held
     * before.
     */
    private BleConnectionStateCallback bleConnectionStateCallback = new BleConnectionStateCallback() {
        private boolean isDeviceDisconnected = false;

        @Override
        public void onDeviceConnectionEstablished(final DiscoveredBluetoothDevice device) {

            // Only a running speed/cadence sensor drives the race. For other device types, only
            // isConnected is updated.
            if ((device.deviceType == DeviceType.RunningSpeedCadence )) {
                /*Run and get the data*/
                openReadySetGo();
                // In raw data mode a reconnect also restarts the race on the manager and registers
                // this screen's event listener again.
                if (UserDataManager.getInstance().isUseRawDataMode) {
                    RaceManager.getInstance().getMoonRunManagerInstance().raceStart();
                    RaceManager.getInstance().getMoonRunManagerInstance().setOnBALEEventListeners(mBleDeviceActionsListener);
                }
            }
            device.isConnected = true;
        }

        @Override
        public void onDeviceConnecting(DiscoveredBluetoothDevice device) {


        }

        @Override
        public void onDeviceDisconnected(DiscoveredBluetoothDevice discoveredBluetoothDevice) {

            // A sensor drop pauses the runners and remembers the device, so the scan observer can
            // match it by address. It then opens the disconnect popup, which sets
            // isShowPauseWorkoutPopup.
            if (discoveredBluetoothDevice.deviceType == DeviceType.RunningSpeedCadence) {
                isDeviceDisconnected = true;

                runnerManager.setWorkoutPaused(true);
                // Presetting 3 places the counter at or past the limit when IAT is on (3) or off
                // (2) outside raw mode. The counting branch in checkForLowAndRunningSpeed then
                // skips further zeros there.
                speedCountForZero = 3;
                discoveredBluetoothDeviceDisconnected = discoveredBluetoothDevice;
                openDeviceDisconnectView();
            }
            discoveredBluetoothDevice.isConnected = false;
        }

        @Override
        public void onDeviceBatteryLevelChange(DiscoveredBluetoothDevice discoveredBluetoothDevice, int batteryPercentage) {
        }

    };
    /**
     * Non-null after a sensor disconnect. The scanned-devices observer acts only while this is
     * set.
     */
    private DiscoveredBluetoothDevice discoveredBluetoothDeviceDisconnected;
    /**
     *
     * Events
     */
    private BLEDeviceActionsListener mBleDeviceActionsListener = (dataEvent, eventData) -> {
        // Each event carries a JSON payload. A missing key makes getDouble or getInt throw
        // JSONException, which the outer catch takes, so only that one event is dropped.
        try {
            switch (dataEvent) {
                case IncreaseDistance:
                    double distanceValue = eventData.getDouble("DistanceDoubleValue");
                    double spedValue = eventData.getDouble("SpeedDoubleValue");
                    // km/h to m/s
                    double coachSpeedMetersPerSecond = (RaceManager.getInstance().runnerOptionBuilder.coachSpeed / 3.6f);
                    // Example: coachSpeed 7.2 km/h / 3.6 = 2 m/s, times 0.5 in raw mode = 1.0;
                    // outside raw mode, times 1.5 = 3.0.
                    double distance = (coachSpeedMetersPerSecond * coachDistanceCalculation);
                    // Setting this before increaseDistance lets the isRaceStarted check there pass
                    // for this first distance event too.
                    runnerManager.isRaceStarted = true;
                    increaseDistance(distanceValue, spedValue, distance, RaceManager.getInstance().runnerOptionBuilder.coachSpeed);
                    break;
                case UpdateHeartRate:
                    double heartRateValue = eventData.getDouble("HeartRateDoubleValue");
                    updateHeartRate(heartRateValue);
                    break;
                case MSG_SHOW:
                    try {
                        // The payload is a string resource id. Any failure while building the
                        // toast is caught here, so the outer handler is not reached.
                        Toast.makeText(this, getString(eventData.getInt("MSG_SHOW")), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the upside-down pause popup, unless a pause popup is already open.
                case DeviceUpsideDown:
                    showWorkoutPauseWithUpsideDown();
                    break;
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    };

    /**
     * The window goes immersive full screen and keeps the screen on, and the orientation comes
     * from the saved portrait setting. The UI is wired before the observers are attached, so
     * runnerManager exists when device updates arrive.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (SharedManager.getInstance().getPortraitStatus()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_runner_screen);
        wireUpUI();

        /**
         *ViewModel
         */
        mScannerViewModel = RaceManager.getInstance().scannerViewModel;

        // The scanner-state observer only logs; it does not start a scan.
        mScannerViewModel.getScannerState().observe(this, scannerState -> startScan(scannerState));

        // After a disconnect, each time the shared scan list changes, any entry whose address
        // matches the lost device (ignoring case) is passed to reConnectWithOldDevice.
        mScannerViewModel.getDevices().observe(this, discoveredBluetoothDevices -> {
            if (discoveredBluetoothDevices != null && discoveredBluetoothDeviceDisconnected!=null) {
                for (DiscoveredBluetoothDevice discoveredBluetoothDevice : discoveredBluetoothDevices) {
                    if (discoveredBluetoothDevice.getAddress().equalsIgnoreCase(discoveredBluetoothDeviceDisconnected.getAddress())) {
                        reConnectWithOldDevice(discoveredBluetoothDevice);
                    }
                }
            }

        });


        // On a first visit the tutorial shows, and its Got It button later calls instantPlay; on
        // later visits play starts straight away.
        if (!SharedManager.getInstance().isTutorialRunningScreenDisplayed()) {
            showTutorialRunningScreen();
        } else {
            instantPlay();
        }

    }

    /**
     * Waits 600 ms, then calls auto. On first entry isFromPlayButton and is123DisplayedOnce are
     * both false, so this opens the countdown rather than starting the race directly.
     */
    private void instantPlay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                auto();
            }
        }, 600);
    }

    /**
     * Posts the start call to the main looper, so onButtonStartStopHit runs on the UI thread.
     */
    private void auto() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onButtonStartStopHit();
            }
        });

    }

    /**
     * Receives every scanner state change from the observer, but only writes a log line.
     */
    private void startScan(ScannerStateLiveData scannerState) {

        Log.e("Hello","Why");

    }

    private void wireUpUI() {
        coachDistanceCalculation = UserDataManager.getInstance().isUseRawDataMode ? (0.5d) : 1.5d;
        imvDashboardAction = findViewById(R.id.imvDashboardAction);
        layoutTrack = findViewById(R.id.layoutTrack);
        startingView = findViewById(R.id.startingView);
        startingViewNoGap = findViewById(R.id.startingViewNoGap);
        runnerViewUserHead = findViewById(R.id.runnerViewUserHead);
        runnerViewUserTail = findViewById(R.id.runnerViewUserTail);
        runnerViewCoachHead = findViewById(R.id.runnerViewCoachHead);
        runnerViewCoachTail = findViewById(R.id.runnerViewCoachTail);
        setOnClickListener();


        /*initialize the runners manager*/
        runnerManager = new RunnersManager(
                RunnerScreenActivity.this,
                findViewById(R.id.dashboardView),
                findViewById(R.id.viewDisplayDashboard),
                runnerViewCoachHead,
                runnerViewCoachTail,
                runnerViewUserHead,
                runnerViewUserTail,
                startingView,
                startingViewNoGap);


        // Links each runner's head and tail custom views to the matching inflated root view, so
        // each looks up its own child views.
        bindRunnerViews(runnerManager.getRaceLapData().holderCoach.runnerHelper.getHeadView(), runnerViewCoachHead);
        bindRunnerViews(runnerManager.getRaceLapData().holderCoach.runnerHelper.getTailView(), runnerViewCoachTail);
        bindRunnerViews(runnerManager.getRaceLapData().holderUser.runnerHelper.getHeadView(), runnerViewUserHead);
        bindRunnerViews(runnerManager.getRaceLapData().holderUser.runnerHelper.getTailView(), runnerViewUserTail);

        runnerManager.setRunnerOption();

        // Widths are 0 before layout. This listener reads them after the first layout pass and
        // then removes itself, so it runs once.
        layoutTrack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                trackWidth = layoutTrack.getWidth();
                totalDistance = trackWidth;
                // Example: track width 1000 px with startingView at x = 40 gives actualDistance
                // 1040.
                actualDistance = trackWidth + startingView.getX();
                setBothView();
                layoutTrack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void setBothView() {
        // This handler uses the calling thread's looper, the UI thread here, because the layout
        // callback runs there. The track width and start position are applied 1.5 s after layout.
        new Handler().postDelayed(() -> {
            runnerManager.setTrackWidth(totalDistance);
            runnerManager.setStartPosition();
        }, 1500);
    }

    /**
     * Each getter does a fresh findViewById on the given root, so the lookups stay inside that
     * runner's layout. All four runners return the same standing drawable.
     */
    private void bindRunnerViews(final RunnerCustomView runnerCustomView, final View runnerRootView) {
        runnerCustomView.setRunnerCustomViewResourceProvider(new RunnerCustomView.RunnerDataSource() {
            @Override
            public TextView getGapTextView() {
                return runnerRootView.findViewById(R.id.tvGapView);
            }

            @Override
            public View getFadeView() {
                return runnerRootView.findViewById(R.id.fadeView);
            }

            @Override
            public View getViewCenterDenote() {
                return runnerRootView.findViewById(R.id.viewCenterDenote);
            }

            @Override
            public TextView getDistanceView() {
                return runnerRootView.findViewById(R.id.tvDistance);
            }

            @Override
            public ImageView getRunnerImage() {
                return runnerRootView.findViewById(R.id.imgRunner);
            }

            @Override
            public LinearLayout getRunnerImageLayout() {
                return runnerRootView.findViewById(R.id.layoutRunnerImage);
            }

            @Override
            public int getStandingImage() {
                return R.drawable.ic_user_standing;
            }
        });
    }


    private void setOnClickListener() {
        findViewById(R.id.imvBack).setOnClickListener(onClickListener);
        imvDashboardAction.setOnClickListener(onClickListener);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed after its start registered the event listener lets it go, so the shared
        // manager keeps no events for it; the home screen takes the connection callback back when
        // it resumes.
        if (is123DisplayedOnce || isFromPlayButton) {
            whileRaceEnding();
        }
    }

    /**
     * Back does nothing during a workout; startWorkout also hides the back button.
     */
    @Override
    public void onBackPressed() {
        if (userMode != UserMode.Workout) {
            super.onBackPressed();
        }
    }

    /**
     * There are three paths. If no countdown has run and play was not tapped, the countdown opens
     * and the method returns. If the workout is not running, the race starts. Otherwise the pause
     * popup opens. Example: auto opens the countdown; readySetGoCompleted sets is123DisplayedOnce
     * and calls back in; userMode is PAUSED, so the race starts and mode becomes Workout.
     */
    private void onButtonStartStopHit() {

        if (!is123DisplayedOnce && !isFromPlayButton) {
            openReadySetGo();
            return;
        }
        if (userMode != UserMode.Workout) {


            runnerManager.startTheRace();
            // The listener and callback are registered only here, after the race has started in
            // runnerManager. They replace whatever the shared manager held.
            RaceManager.getInstance().getMoonRunManagerInstance().setOnBALEEventListeners(mBleDeviceActionsListener);

            RaceManager.getInstance().getMoonRunManagerInstance().setmBleConnectionStateCallback(bleConnectionStateCallback);
            startWorkout();
            stopManually = false;
        } else {
            showPauseWorkoutFragment();
        }
    }


    private void startWorkout() {
        findViewById(R.id.imvBack).setVisibility(View.INVISIBLE);
        imvDashboardAction.setImageResource(R.drawable.pause_icon_new);
        userMode = UserMode.Workout;
    }

    /**
     * Called by the disconnect popup's save action and by the stop action of a pause popup. It
     * passes true to endTheRace because stopManually was just set.
     */
    public void stopWorkout() {

        stopManually = true;
        imvDashboardAction.setImageResource(R.drawable.play_icon_new);
        userMode = UserMode.PAUSED;
        runnerManager.endTheRace(stopManually);
    }

    /**
     * checkForLowAndRunningSpeed runs before the popup check, so zero-speed events are counted
     * even while a popup is open. Only a positive speed moves the runners.
     */
    public void increaseDistance(double distanceValue, double spedValue, double CoachDistanceValue, double coachSpeed) {

        boolean isViewMoving = checkForLowAndRunningSpeed(spedValue);
        if (!isViewMoving || isShowPauseWorkoutPopup) return;
        if (runnerManager != null) {
            if (runnerManager.isRaceStarted && spedValue > 0) {
                runnerManager.increaseDistanceWithSpeed(distanceValue, spedValue, CoachDistanceValue, coachSpeed);
            }
        }
    }

    /**
     * Unlike distance, heart rate is forwarded whenever the race has started, even while a pause
     * popup is open.
     */
    public void updateHeartRate(double heartRateValue) {
        if (runnerManager != null) {
            if (runnerManager.isRaceStarted) {
                runnerManager.updateHeartRate(heartRateValue);
            }
        }
    }

    private void showWorkoutPauseWithUpsideDown() {
        showPauseWorkoutFragmentUpside();
    }

    private boolean checkForLowAndRunningSpeed(double spedValue) {
        // Zero-speed limits: IAT on gives 3, or 11 in raw mode; IAT off gives 2, or 8 in raw mode.
        int timeOutLong = 3, timeOutSemiLong =2,timeOutSemiShort = 8,timeOutShort = 11;

        // Number of zero-speed updates tolerated before the workout is paused
        int timeOutValue = 0;
        if (SharedManager.getInstance().getIATStatus()) {
            timeOutValue = timeOutLong;
            if(UserDataManager.getInstance().isUseRawDataMode){
                timeOutValue = timeOutShort;
            }
        }else {
            timeOutValue = timeOutSemiLong;
            if(UserDataManager.getInstance().isUseRawDataMode){
                timeOutValue = timeOutSemiShort;
            }
        }
        // A real speed ends a run of zeros.
        if (spedValue > 0)
            speedCountForZero = 0;
        // Pause logic in three cases. First, zero-speed updates are counted up to timeOutValue and
        // still report the view as moving. Second, while paused, a speed above 5 closes the
        // matching pause popup. Third, once the count reaches the limit and the workout is not
        // already paused, the count resets, the pause popup opens and false stops this update.
        if (spedValue == 0 && speedCountForZero < timeOutValue) {
            speedCountForZero = speedCountForZero + 1;
            return true;
        } else if (runnerManager.isWorkoutPaused && spedValue > 5) {
            // The type of the open popup decides the close action. WORKOUT_CLOSE_ONLY reaches the
            // default branch and only clears the popup flag. WORKOUT_CLOSE_UPSIDE_ONLY reruns
            // ready-set-go before movement resumes.
            if (pauseWorkoutFragment instanceof PauseWorkoutFragment) {
                // With a plain pause, speed 6 closes the popup. The default close branch clears
                // isShowPauseWorkoutPopup, so increaseDistance lets this same event move the
                // runners.
                runnerManager.setWorkoutPaused(false);
                speedCountForZero = 0;
                if (pauseWorkoutFragment != null) {
                    workoutPauseFragmentCloseWithAction(PauseWorkoutFragment.WORKOUT_CLOSE_ONLY);
                }
            } else if (pauseWorkoutFragment instanceof PauseWorkoutFragmentUpside) {
                // The upside popup closes into a new countdown. isShowPauseWorkoutPopup stays true
                // until readySetGoCompleted clears it, so movement waits for the countdown.
                runnerManager.setWorkoutPaused(false);
                speedCountForZero = 0;
                if (pauseWorkoutFragment != null) {
                    workoutPauseFragmentCloseWithAction(PauseWorkoutFragmentUpside.WORKOUT_CLOSE_UPSIDE_ONLY);
                }
            }

            return true;
        } else if (speedCountForZero == timeOutValue && !runnerManager.isWorkoutPaused) {
            speedCountForZero = 0;
            showPauseWorkoutFragment();
            return false;
        } else {
            return true;
        }
    }



    private enum UserMode {
        Workout, PAUSED
    }

    /**
     * Replaces whatever popup fills the container, such as the disconnect view.
     * commitAllowingStateLoss lets this run from BLE callbacks even after the activity state is
     * saved.
     */
    private void openReadySetGo() {
        mReadyFragment = new ReadyFragment();

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.fragmentView,
                mReadyFragment, ReadyFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * The disconnect popup's buttons route save to stopWorkout, and its scan controls to the
     * shared scanner ViewModel.
     */
    private void openDeviceDisconnectView() {
        isShowPauseWorkoutPopup = true;
        mFragmentDeviceDisconnected = new FragmentDeviceDisconnected();
        mFragmentDeviceDisconnected.setDeviceDisconnectedListener(new FragmentDeviceDisconnected.DeviceDisconnectedListener() {
            @Override
            public void onSaveAndBackToHomeClicked() {
                stopWorkout();
            }

            @Override
            public void onScanForDevice() {
                mScannerViewModel.startScan();
            }

            @Override
            public void onStopScanningDevice() {
                mScannerViewModel.stopScan();
            }
        });

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.fragmentView,
                mFragmentDeviceDisconnected, FragmentDeviceDisconnected.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Scanning stops before the connection starts. A successful connection then reaches
     * onDeviceConnectionEstablished, which opens the countdown again.
     */
    private void reConnectWithOldDevice(DiscoveredBluetoothDevice discoveredBluetoothDevice) {
        mScannerViewModel.stopScan();

        moonRunManager = RaceManager.getInstance().getMoonRunManagerInstance();
        moonRunManager.connectWith(false, discoveredBluetoothDevice);
    }


    /**
     * Handles the end of a countdown. The first time, it starts the race on the manager and
     * re-enters the start logic. Later, it only lifts the pause and clears the zero counter and
     * the popup flag.
     */
    public void readySetGoCompleted() {

        try {
            // A plain commit after the state is saved throws, and this catch swallows the
            // exception, so the flags below are still updated.
            getSupportFragmentManager().beginTransaction().remove(mReadyFragment).commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        mReadyFragment = null;
        if (!is123DisplayedOnce) {

            RaceManager.getInstance().getMoonRunManagerInstance().raceStart();
            is123DisplayedOnce = true;
            onButtonStartStopHit();
        } else {
            runnerManager.setWorkoutPaused(false);
            speedCountForZero = 0;
            isShowPauseWorkoutPopup = false;
        }

    }

    //Tutorial for tracking view
    private void showTutorialRunningScreen() {
        // The flag is saved before the fragment shows, so the tutorial appears only once even if
        // it is never dismissed.
        SharedManager.getInstance().setTutorialRunningScreenDisplayed(true);
        gestureTutorialFragment = new GestureTutorialFragment();
        gestureTutorialFragment.setOnGestureViewListener(onGestureViewListener);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentView, gestureTutorialFragment,
                        GestureTutorialFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Opens with no check for an existing popup: it replaces any open popup and overwrites
     * pauseWorkoutFragment.
     */
    private void showPauseWorkoutFragment() {
        runnerManager.setWorkoutPaused(true);
        isShowPauseWorkoutPopup = true;
        pauseWorkoutFragment = new PauseWorkoutFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentView, pauseWorkoutFragment,
                        PauseWorkoutFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing while a pause popup is already open. The fragment is tagged with
     * PauseWorkoutFragment's name.
     */
    private void showPauseWorkoutFragmentUpside() {
        if(pauseWorkoutFragment==null){
            runnerManager.setWorkoutPaused(true);
            isShowPauseWorkoutPopup = true;
            pauseWorkoutFragment = new PauseWorkoutFragmentUpside();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentView, pauseWorkoutFragment,
                            PauseWorkoutFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Removes whichever pause popup is open and clears the reference, so a new popup can open.
     * WORKOUT_STOP_ACTION stops the workout, and WORKOUT_CONTINUE_ACTION and
     * WORKOUT_CLOSE_UPSIDE_ONLY rerun the countdown.
     */
    public void workoutPauseFragmentCloseWithAction(int action) {
        // Expects a pause popup to be open. The reference is cleared before the action runs, so
        // the action may open a new popup.
        getSupportFragmentManager().beginTransaction().remove(pauseWorkoutFragment).commit();
        pauseWorkoutFragment = null;
        switch (action) {
            case PauseWorkoutFragment.WORKOUT_STOP_ACTION://stop
                stopWorkout();
                break;
            case PauseWorkoutFragment.WORKOUT_CONTINUE_ACTION:
                openReadySetGo();
                break;//Resume
            case PauseWorkoutFragmentUpside.WORKOUT_CLOSE_UPSIDE_ONLY:
                openReadySetGo();
                break;//auto
            default:
                // A plain close lets distance events flow again at once. The countdown paths
                // instead leave the flag set until readySetGoCompleted clears it.
                isShowPauseWorkoutPopup = false;
                break;
        }
    }


    //Listener for the gesture tutorial
    private GestureTutorialFragment.OnGestureViewListener onGestureViewListener = new GestureTutorialFragment.OnGestureViewListener() {
        @Override
        public void onGotItClick() {
            //Remove fragment and start timer
            getSupportFragmentManager().beginTransaction().remove(gestureTutorialFragment).commit();
            gestureTutorialFragment = null;
            // After the tutorial, play starts through the same 600 ms delayed path as on later
            // visits.
            instantPlay();
        }
    };

    /**
     * Only the BLE event listener is released here; the connection callback set in
     * onButtonStartStopHit stays registered on the shared manager.
     */
    public void whileRaceEnding() {
        RaceManager.getInstance().getMoonRunManagerInstance().setOnBALEEventListeners(null);


    }
}
