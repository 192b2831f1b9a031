package com.elvotor.moonrunapp.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.AthleteProfileActivity;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.FinishViewActivity;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerViewModel;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.navigation.ProfileFragment;
import com.elvotor.moonrunapp.fragments.pager.result.SendEmailBannerCustom;
import com.elvotor.moonrunapp.fragments.pager.result.SendEmailSummeryCustom;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.popup.FragmentDeviceDisconnected;
import com.elvotor.moonrunapp.race.ready.PauseWorkoutFragment;
import com.elvotor.moonrunapp.race.ready.PauseWorkoutFragmentUpside;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.StubServer;
import com.elvotor.moonrunapp.stubs.sensor.StandInSensor;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Runs from the run tab of the home screen to their kept results, with the stand-in sensor
 * connected and sending the speed each test chooses. The countdown, race clock and disconnect
 * pop-up count on the real clock (java.util.Timer), so those waits are real.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInSensor sensor;
    private BaseActivity home;
    private RunnerScreenActivity race;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        sensor = StandInSensor.runningSensor("C0:11:22:33:44:77", "MoonRun 8");
        sensor.setFirmwareVersion('5');
        // The countdown plays its sound through MediaPlayer, which Robolectric plays for known media only.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.sound_3_2_1_go), new MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // What the launcher loaded from the server (status, firmware) outlives the test in the singleton.
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData();
    }

    /** A new user (metric or imperial) on the home screen, once the launcher's server load has ended. */
    private void openHome(String email, boolean imperial) {
        if (!imperial) {
            home = AppFlows.openHomeAsNewUserAfterLoad(email);
            return;
        }
        AthleteProfileActivity profile = AppFlows.signUp(AppFlows.launch(), email, "secret12");
        // The profile is edited only once the launcher's load has set the status.
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.status);
        ((RadioButton) profile.findViewById(R.id.rbImperial)).setChecked(true);
        View root = profile.getWindow().getDecorView();
        AppFlows.type(root, R.id.birthDate, "1990-02-03");
        AppFlows.type(root, R.id.etHeight, "67");
        AppFlows.type(root, R.id.etWeight, "130");
        profile.findViewById(R.id.btnSave).performClick();
        home = AppFlows.next(BaseActivity.class);
    }

    /** The home screen's scanner finds the device and the app connects it, as the sensor pop-up does. */
    private void connect(StandInSensor device) {
        ScannerViewModel scanner = RaceManager.getInstance().scannerViewModel;
        scanner.startScan();
        device.advertise(false);
        AppFlows.idle(600);
        scanner.stopScan();
        // If the scan did not find this address, nothing connects, and a later start opens the
        // sensor pop-up instead of the race.
        for (DiscoveredBluetoothDevice found : scanner.getDevices().getValue()) {
            if (found.getAddress().equals(device.getDevice().getAddress())) {
                RaceManager.getInstance().getMoonRunManagerInstance().connectWith(true, found);
            }
        }
        // Leaves time for the connection to complete before the test goes on.
        AppFlows.idle(2000);
    }

    /** The run tab's page: 0 free style, 1 distance, 2 duration. */
    private View runTab(int page) {
        home.findViewById(R.id.action_run).performClick();
        AppFlows.idle(600);
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabs)).getTabAt(page).select();
        AppFlows.idle(600);
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.container);
        // The view comes from the adapter's fragment for that position.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppFlows.idle(100);
    }

    private static void click(android.app.Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(race.getWindow().getDecorView(), id);
    }

    /** Idles the main looper until the condition holds, on the real clock the app's timers use. */
    private static void waitUntil(BooleanSupplier condition, long millis) {
        // Measured on the wall clock, because the app's timers run on real time and idling the
        // looper does not advance them.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            AppFlows.idle(50);
            // The sleep lets the timer threads run between looper idles.
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The java.util.Timer threads started since the given threads were listed. */
    private static List<Thread> timersSince(List<Thread> before) {
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Threads alive before the snapshot are dropped, so only threads started since then are
        // left.
        timers.removeAll(before);
        // java.util.Timer names its threads "Timer-" plus a number; a timer given another name
        // would not be counted.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return timers;
    }

    private Fragment raceFragment() {
        return race.getSupportFragmentManager().findFragmentById(R.id.fragmentView);
    }

    /** The 3-2-1-go countdown, from its start to its end. */
    private void countdown() {
        // The state text appears once the countdown begins and goes away at "go". The 6 s limit
        // covers the 3 s sound.
        waitUntil(() -> race.findViewById(R.id.tvState) != null, 3000);
        waitUntil(() -> race.findViewById(R.id.tvState) == null, 6000);
    }

    /** The race screen the start opened, its gesture tutorial (the first time) and countdown passed. */
    private void raceStarted() {
        race = AppFlows.next(RunnerScreenActivity.class);
        View gotIt = race.findViewById(R.id.btnGotIT);
        // The tutorial appears the first time only; on later starts there is nothing to dismiss.
        if (gotIt != null) gotIt.performClick();
        countdown();
    }

    private void send(double kmh, int readings) {
        for (int i = 0; i < readings; i++) {
            sensor.sendSpeed(kmh);
            AppFlows.idle(100);
            sleep(150);
        }
    }

    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    private boolean started() {
        // A peek leaves the intent queued, so a later getNextStartedActivity still finds it.
        return shadowOf(app).peekNextStartedActivity() != null;
    }

    private static void touch(View view, int action, long downTime, long time, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, 10, 0));
    }

    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Starts at x = 200. A positive dx drags right, a negative one drags left.
        touch(view, MotionEvent.ACTION_DOWN, t, t, 200);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 20, 200 + dx / 2);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 40, 200 + dx);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, 200 + dx);
        AppFlows.idle(100);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 50);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, 50);
        // The second tap begins 150 ms after the first, inside the platform's double-tap timeout.
        touch(view, MotionEvent.ACTION_DOWN, t + 150, t + 150, 50);
        touch(view, MotionEvent.ACTION_UP, t + 150, t + 200, 50);
    }

    /** Holds the button down for a while: its repeats step the speed, the lift stops them. */
    private static void hold(View button, long millis) {
        // The long click starts the button's repeats; the ACTION_UP below is the lift that stops
        // them.
        button.performLongClick();
        AppFlows.idle(millis);
        touch(button, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0);
        AppFlows.idle(300);
    }

    /** The span of the text at the given index, tapped. */
    private static void tapSpan(TextView view, int index) {
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        // Sorted by where each span starts, so index 0 is the leftmost span whatever order
        // getSpans returned.
        Arrays.sort(spans, (a, b) -> ((Spanned) view.getText()).getSpanStart(a) - ((Spanned) view.getText()).getSpanStart(b));
        spans[index].onClick(view);
        AppFlows.idle(100);
    }

    /**
     * The finish screen the end opened: the run is kept (session row with its arrays, the period
     * statistics, the user's totals, the server's copy and the e-mail), and leaving it shows the
     * home screen's profile tab.
     */
    private SessionModel kept(String email) throws Exception {
        FinishViewActivity finish = AppFlows.next(FinishViewActivity.class);
        assertEquals(RaceManager.getInstance().resultModel.time, text(finish.findViewById(R.id.finishDataContainer), R.id.tvValueLeft));
        assertNotNull(finish.findViewById(R.id.graphFinishScreen));
        DatabaseHelper db = new DatabaseHelper(app);
        int userId = SharedManager.getInstance().getUser_Id();
        List<SessionModel> sessions = db.findSession(userId);
        assertEquals(1, sessions.size());
        SessionModel session = sessions.get(0);
        // The arrays are kept as their JSON text.
        assertEquals(new JSONArray(RaceManager.getInstance().speedArray).toString(), session.getSpeedArray());
        assertEquals(new JSONArray(RaceManager.getInstance().hrArray).toString(), session.getHrArray());

        // The statistics rows, one per period of the session's date, keyed as the history and the graphs read them.
        List<String> keys = new ArrayList<>();
        for (ModelGraph row : db.findStatisticsWithUserid(userId)) {
            keys.add(row.getTypeDate());
            // With a single session, every period row must hold exactly that session's totals.
            assertEquals(session.getDistance(), row.getTotalDistance());
            assertEquals(session.getDuration(), row.getTotalDuration());
        }
        // Sorted, the keys fall in the order listed below. A year is a prefix of its month, and a
        // month is a prefix of its day, so each sorts first. "_Month" sorts before "_Quarter",
        // which sorts before "_Week".
        keys.sort(null);
        Calendar date = Calendar.getInstance();
        // The session's date text is parsed with this pattern. The English locale is needed so
        // that the AM/PM marker parses.
        date.setTime(new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH).parse(session.getDatetime()));
        String year = "Year" + date.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, hence the + 1. The quarter comes from the 0-based month: May
        // is 4, and 4 / 3 + 1 = 2.
        String month = year + String.format("_Month%02d", date.get(Calendar.MONTH) + 1);
        assertEquals(Arrays.asList(year, month, month + "_Day" + date.get(Calendar.DAY_OF_MONTH),
                year + "_Quarter" + (date.get(Calendar.MONTH) / 3 + 1), year + String.format("_Week%02d", date.get(Calendar.WEEK_OF_YEAR))), keys);

        UserDataModel user = db.findUser(userId);
        assertEquals(1, user.getSessionCounter());
        assertEquals(session.getDistance(), user.getTotalDistance());
        assertEquals(session.getDuration(), user.getTotalDuration());

        AppFlows.waitFor(() -> StubServer.getSessions().size() == 1);
        // The first post here is this run's, since the count was just waited to reach 1.
        JsonObject posted = StubServer.getSessions().get(0);
        assertEquals(email, posted.get("user_email").getAsString());
        assertEquals(session.getDistance(), posted.get("distance").getAsInt());
        assertEquals(session.getSpeedArray(), posted.get("speed_Array").getAsString());

        // Lets the finish screen go on to build the e-mail after the server post.
        AppFlows.idle(600);
        AppFlows.waitFor(() -> StubServer.getMails().size() == 1);
        StubServer.Mail mail = StubServer.getMails().get(0);
        assertEquals(email, mail.fields.get("to"));
        assertTrue(mail.fields.get("html"), mail.fields.get("html").contains(RaceManager.getInstance().resultModel.time));
        assertEquals("image/png", mail.attachments.get(0).contentType);

        finish.onBackPressed();
        // Pausing and resuming the home screen by hand lets its resume logic pick the profile tab
        // after the finish screen closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppFlows.idle(1500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layoutBase) instanceof ProfileFragment);
        return session;
    }

    @Test
    public void setUpKeepsItsChoicesAndGuardsTheStart() throws Exception {
        sensor.setFirmwareVersion('1');
        openHome("setup@run.example", false);
        View page = runTab(2);

        // The ghost's speed: +/- and held down, then its modes; SharedManager keeps them.
        click(page, R.id.imvPlus);
        // Starting from 8.0, one plus raises the speed by 0.5.
        assertEquals(8.5, SharedManager.getInstance().getLastGhostSpeed(), 0);
        click(page, R.id.imvMinus);
        // From 8.0, the hold's repeats add four 0.5 steps to reach 10.0.
        hold(page.findViewById(R.id.imvPlus), 350);
        assertEquals("10.0", text(page, R.id.tvSpeedGhost));
        assertEquals(10.0, SharedManager.getInstance().getLastGhostSpeed(), 0);
        click(page, R.id.txtGhostPush);
        assertEquals("CoachDependent", SharedManager.getInstance().getGhostSelectionOption());
        click(page, R.id.txtWithoutGhost);
        assertEquals("WithoutCoach", SharedManager.getInstance().getGhostSelectionOption());
        assertEquals("0.0", text(page, R.id.tvSpeedGhost));
        click(page, R.id.txtGhostIndependent);
        assertEquals("CoachIndependent", SharedManager.getInstance().getGhostSelectionOption());
        assertEquals("0.5", text(page, R.id.tvSpeedGhost));
        click(page, R.id.rowNoneSpeed);
        assertEquals("0.0", text(page, R.id.tvSpeedGhost));

        // Duration: a zero goal from the hour/minute pop-up is refused; a preset is kept.
        click(page, R.id.tvTimeInput);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Five steps down from the picker's opening minutes give 00:00, a goal the start refuses.
        for (int i = 0; i < 5; i++) click(picker.findViewById(R.id.imvMinusMnt), R.id.imvMinusMnt);
        click(picker.findViewById(R.id.btnDoneTime), R.id.btnDoneTime);
        assertEquals("00:00", text(page, R.id.tvTimeInput));
        click(page, R.id.btnStartWorkout);
        assertEquals("Minimum time should be 1", ShadowToast.getTextOfLatestToast());
        assertFalse(started());
        ((RecyclerView) page.findViewById(R.id.recycleViewTime)).getChildAt(0).performClick();
        AppFlows.idle(100);
        assertEquals("00:10", text(page, R.id.tvTimeInput));
        assertEquals(10, SharedManager.getInstance().getLastTimeGoalScreen());

        // Distance: the world-record row, the messages for typed values out of range, a preset.
        page = runTab(1);
        click(page, R.id.rowWorldRecord);
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewWorldRecord).getVisibility());
        EditText distance = page.findViewById(R.id.etDistance);
        distance.setText("50");
        click(page, R.id.btnStartWorkout);
        // 50 is below the range named in the message. The 250 below is inside the range, yet still
        // refused.
        assertEquals(app.getString(R.string.msg_distance_between) + "100 ~ 10000", ShadowToast.getTextOfLatestToast());
        distance.setText("250");
        click(page, R.id.btnStartWorkout);
        assertEquals(app.getString(R.string.msg_distance_must_divide), ShadowToast.getTextOfLatestToast());
        ((RecyclerView) page.findViewById(R.id.recycleViewDistance)).getChildAt(0).performClick();
        AppFlows.idle(100);
        assertEquals("100", distance.getText().toString());
        assertEquals(100, SharedManager.getInstance().getLastDistanceGoalScreen());

        // No sensor connected: the start opens the sensor pop-up instead.
        click(page, R.id.btnStartWorkout);
        assertFalse(started());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lvDevices));

        // The sensor's firmware 1 is older than the server's 5: the start asks first; "not now" starts.
        connect(sensor);
        UserDataManager.getInstance().generalData.firmwareMandatory = true; // as the server says of a mandatory one
        click(page, R.id.btnStartWorkout);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mandatory_update_popup_msg), shadowOf(ask).getMessage().toString());
        // A mandatory update hides the "not now" choice, so the start cannot proceed from this
        // dialog.
        assertFalse(ask.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        ask.dismiss();
        UserDataManager.getInstance().generalData.firmwareMandatory = false;
        for (int time = 1; time <= 2; time++) {
            click(page, R.id.btnStartWorkout);
            ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.firmware_update_popup_msg), shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppFlows.idle(100);
            // The race screen, with its gesture tutorial the first time only.
            Intent intent = shadowOf(app).getNextStartedActivity();
            ActivityController<RunnerScreenActivity> screen = Robolectric.buildActivity(RunnerScreenActivity.class, intent).setup();
            AppFlows.idle(100);
            // The tutorial shows on the first start only.
            assertEquals(time == 1, screen.get().findViewById(R.id.btnGotIT) != null);
            // Tears the screen down fully, so the second start builds a fresh one. The idle lets
            // its work finish first.
            screen.pause().stop().destroy();
            AppFlows.idle(700);
        }
    }

    @Test
    public void stoppedFreeStyleRunIsKept() throws Exception {
        openHome("free@run.example", false);
        connect(sensor);
        StandInSensor strap = StandInSensor.heartRateStrap("C0:11:22:33:44:88", "Strap 3");
        connect(strap);
        SharedManager.getInstance().setPortrait(true);
        View page = runTab(0);
        click(page, R.id.txtGhostPush);
        click(page, R.id.btnStartWorkout);
        raceStarted();

        // The ghost's speed: taps, held-down plus, swipes and the lap score's spans.
        assertEquals("8.0", text(R.id.tvGhostSpeed));
        click(race, R.id.imvCoach);
        assertEquals("8.5", text(R.id.tvGhostSpeed));
        click(race, R.id.imvUser);
        click(race, R.id.llPlus);
        assertEquals("8.5", text(R.id.tvGhostSpeed));
        click(race, R.id.llMinus);
        hold(race.findViewById(R.id.llPlus), 350);
        assertEquals("10.0", text(R.id.tvGhostSpeed));
        swipe(race.findViewById(R.id.partB), 300);
        assertEquals("10.5", text(R.id.tvGhostSpeed));
        swipe(race.findViewById(R.id.partA), -300);
        assertEquals("10.0", text(R.id.tvGhostSpeed));
        TextView score = race.findViewById(R.id.txtStatus);
        assertEquals("0:0", score.getText().toString());
        tapSpan(score, 1);
        assertEquals("10.5", text(R.id.tvGhostSpeed));
        tapSpan(score, 0);
        assertEquals("10.0", text(R.id.tvGhostSpeed));

        // The dashboard on the sensor's speed and the strap's heart rate; a double tap rotates it.
        send(36, 4);
        strap.sendHeartRate(150);
        AppFlows.idle(100);
        assertTrue(text(R.id.tvHeartRate), text(R.id.tvHeartRate).startsWith("150 "));
        assertTrue(text(R.id.tvUserSpeed), text(R.id.tvUserSpeed).startsWith("36.0"));
        assertTrue(text(R.id.tvDistanceCovered), text(R.id.tvDistanceCovered).matches("[1-9]\\d*m"));
        assertTrue(text(R.id.tvTime), text(R.id.tvTime).matches("\\d\\d:\\d\\d"));
        assertEquals("1", text(R.id.tvLapCount));
        doubleTap(race.findViewById(R.id.partA));
        AppFlows.idle(2000);
        assertEquals(app.getString(R.string.text_distance), text(R.id.tvTimeLabel));

        // Zeros between real speeds do not pause; three zeros in a row do, and a speed resumes.
        send(0, 1);
        send(36, 1);
        send(0, 1);
        send(36, 1);
        assertNull(raceFragment());
        send(0, 3);
        assertTrue(raceFragment() instanceof PauseWorkoutFragment);
        send(36, 1);
        assertNull(raceFragment());

        // Upside down pauses until "continue"; the pause button pauses until "continue", then stops.
        sensor.sendMovement(true, 0, 0, 0, 0);
        AppFlows.idle(100);
        assertTrue(raceFragment() instanceof PauseWorkoutFragmentUpside);
        click(race, R.id.btnContinueWorkout);
        countdown();
        click(race, R.id.imvDashboardAction);
        assertTrue(raceFragment() instanceof PauseWorkoutFragment);
        click(race, R.id.btnContinueWorkout);
        countdown();
        send(36, 2);
        click(race, R.id.imvDashboardAction);
        click(race, R.id.btnStopWorkout);

        ResultModel result = RaceManager.getInstance().resultModel;
        assertTrue(result.isStopManually);
        assertEquals("150", result.heartBeat);
        SessionModel session = kept("free@run.example");
        assertEquals(150, session.getMaxHr());
        assertEquals("CoachDependent", session.getCoachType());
        assertTrue(session.getDistance() > 0);
    }

    @Test
    public void distanceRunEndsWhenCoveredAndIsKept() throws Exception {
        openHome("miles@run.example", true);
        connect(sensor);
        View page = runTab(1);
        click(page, R.id.txtGhostIndependent);
        EditText distance = page.findViewById(R.id.etDistance);
        distance.setText("12");
        click(page, R.id.btnStartWorkout);
        // 12 mi is out of range. 0.35 is refused in its own right, while 0.3 is taken.
        assertEquals(app.getString(R.string.msg_distance_range), ShadowToast.getTextOfLatestToast());
        distance.setText("0.35");
        click(page, R.id.btnStartWorkout);
        assertEquals(app.getString(R.string.msg_distance_must_mile), ShadowToast.getTextOfLatestToast());
        distance.setText("0.3");
        click(page, R.id.btnStartWorkout);
        assertTrue("0.3 mi refused", started());
        raceStarted();
        // The target is kept in metres at 1600 m to the mile: 0.3 × 1600 = 480.
        assertEquals(480, RaceManager.getInstance().runnerOptionBuilder.targetDistance);
        View runner = race.findViewById(R.id.runnerViewUserHead);
        float start = runner.getX();

        // Three 160 m laps on the sensor's distance; the ghost moves 1.5 s of its speed a reading.
        double coach = 0;
        int readings = 0;
        // The loop ends when the race screen queues the finish screen.
        while (!started()) {
            // Caps the readings, so a race that never ends fails the test instead of looping
            // forever.
            assertTrue(readings++ < 60);
            // Converts the ghost's km/h to m/s and multiplies by the 1.5 s each reading counts
            // for. At 8.0 km/h that is 8.0 / 3.6 × 1.5 ≈ 3.33 m a reading.
            coach += RaceManager.getInstance().runnerOptionBuilder.coachSpeed / 3.6 * 1.5;
            // 360 km/h is 100 m/s, so the laps fill after only a few readings.
            sensor.sendSpeed(360);
            AppFlows.idle(100);
            sleep(200);
            if (readings == 4) {
                assertTrue(runner.getX() != start);
                assertEquals("1/3", text(R.id.tvLapCount));
                assertTrue(text(R.id.tvOverAllGap), text(R.id.tvOverAllGap).matches("\u0394\\+[0-9.]+mi"));
            }
        }
        ResultModel result = RaceManager.getInstance().resultModel;
        assertTrue(result.isWon);
        assertEquals("480", result.travledDistance);
        // The gap counts a lap as 160 m: the user's 480 m or a reading more, less the ghost's.
        int delta = Integer.parseInt(result.deltaValue);
        // The 1 m of slack below covers the whole-number gap against the fractional sum in coach.
        assertTrue(delta + " vs " + coach, delta >= 480 - coach - 1 && delta <= 520 - coach);
        SessionModel session = kept("miles@run.example");
        assertEquals(480, session.getDistance());
        assertEquals(delta, session.getDelta());
    }

    @Test
    public void durationRunEndsOnItsTimeAndIsKept() throws Exception {
        openHome("time@run.example", false);
        connect(sensor);
        UserDataManager.getInstance().tempTotal = 64; // the last gap of an independent race before this one
        View page = runTab(2);
        click(page, R.id.txtWithoutGhost);
        click(page, R.id.tvTimeInput);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Four steps down leave one minute, which is why the result below reads 00:01:00.
        for (int i = 0; i < 4; i++) click(picker.findViewById(R.id.imvMinusMnt), R.id.imvMinusMnt);
        click(picker.findViewById(R.id.btnDoneTime), R.id.btnDoneTime);
        assertEquals("00:01", text(page, R.id.tvTimeInput));
        click(page, R.id.btnStartWorkout);
        raceStarted();

        // Without a ghost (speed 0), a reading a second until the minute is up.
        long end = System.currentTimeMillis() + 75000;
        while (!started()) {
            assertTrue(System.currentTimeMillis() < end);
            sensor.sendSpeed(12);
            AppFlows.idle(100);
            sleep(400);
        }
        String covered = text(R.id.tvDistanceCovered);
        ResultModel result = RaceManager.getInstance().resultModel;
        assertTrue(result.isWon);
        assertEquals("00:01:00", result.time);
        SessionModel session = kept("time@run.example");
        assertEquals(covered, session.getDistance() + "m"); // the distance the dashboard showed
        assertEquals(60, session.getDuration());
        assertEquals(0, session.getGhostSpeed(), 0);
        // The 64 put in tempTotal above does not reach this run's delta.
        assertEquals(0, session.getDelta());
    }

    @Test
    public void sensorLostMidRunReconnectsThenSavesAndExits() throws Exception {
        openHome("lost@run.example", false);
        connect(sensor);
        // Counts the race screen's scan stops on the home screen's scanner.
        int[] stops = {0};
        // Swapped in after connect(), so the home screen's own stopScan there is not counted. It
        // must be in place before the race starts, for the race screen to call this one.
        RaceManager.getInstance().scannerViewModel = new ScannerViewModel(app) {
            @Override
            public void stopScan() {
                stops[0]++;
                super.stopScan();
            }
        };
        SharedManager.getInstance().setPortrait(true);
        View page = runTab(0);
        click(page, R.id.btnStartWorkout);
        raceStarted();
        send(36, 3);
        // The independent ghost's gap, whose spans change its speed too.
        TextView gap = race.findViewById(R.id.tvOverAllGap);
        assertTrue(gap.getText().toString(), gap.getText().toString().matches("\u0394[ +-]\\d+m"));
        tapSpan(gap, 1);
        assertEquals("8.5", text(R.id.tvGhostSpeed));

        // Lost: the pop-up scans for 60 s, then stops once and offers "try again" and "save and exit".
        sensor.disconnect();
        AppFlows.idle(200);
        assertTrue(raceFragment() instanceof FragmentDeviceDisconnected);
        assertTrue(scanning());
        View options = race.findViewById(R.id.viewOptions);
        // Five seconds beyond the pop-up's 60 s scan.
        waitUntil(options::isShown, 65000);
        // Waits past the first stop, to show the stop count stays at one rather than repeating.
        sleep(2500);
        AppFlows.idle(100);
        assertEquals(1, stops[0]);
        assertFalse(scanning());

        // "Try again" scans again; the sensor seen again reconnects and the run goes on.
        click(race, R.id.btnTryReConnect);
        assertTrue(scanning());
        sensor.advertise(false);
        AppFlows.idle(2500);
        countdown();
        assertNull(raceFragment());
        String covered = text(R.id.tvDistanceCovered);
        send(36, 3);
        assertFalse(covered.equals(text(R.id.tvDistanceCovered)));

        // Lost again: "save and exit" ends the run and keeps it.
        sensor.disconnect();
        AppFlows.idle(200);
        click(race, R.id.btnSaveExit);
        assertTrue(RaceManager.getInstance().resultModel.isStopManually);
        kept("lost@run.example");
    }

    @Test
    public void raceScreenClosedInItsCountdownEndsTheCountdown() throws Exception {
        openHome("closed@run.example", false);
        connect(sensor);
        View page = runTab(0);
        click(page, R.id.btnStartWorkout);
        // The snapshot must come before the race screen is built, so the countdown's timer counts
        // as new.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        ActivityController<RunnerScreenActivity> screen = Robolectric.buildActivity(RunnerScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        AppFlows.idle(100);
        View gotIt = screen.get().findViewById(R.id.btnGotIT);
        if (gotIt != null) gotIt.performClick();
        // The tutorial is dismissed first, because the countdown starts only after it.
        waitUntil(() -> screen.get().findViewById(R.id.tvState) != null, 3000);
        // The countdown ticks on its own timer thread, the only one the screen has started so far.
        List<Thread> countdown = timersSince(before);
        // Exactly one: a second timer here would make the join below watch the wrong thread.
        assertEquals(1, countdown.size());

        screen.pause().stop().destroy();
        // A bounded join, so a countdown that keeps running fails the assertion instead of hanging
        // the test.
        countdown.get(0).join(2000);
        assertFalse(countdown.get(0).isAlive());
    }

    @Test
    public void rotatedDashboardSlidesTheValuesShown() throws Exception {
        openHome("rotate@run.example", false);
        connect(sensor);
        View page = runTab(0);
        click(page, R.id.btnStartWorkout);
        raceStarted();
        send(36, 2);

        // The copies that slide over the cards carry what the cards showed, labels included (the
        // clock is left out: it ticks on its own thread).
        doubleTap(race.findViewById(R.id.partC));
        int[][] copies = {{R.id.tvTimeLabel, R.id.tvTimeLabelAnimate}, {R.id.tvSpeedLabel, R.id.tvSpeedLabelAnimate},
                {R.id.tvDistanceLabel, R.id.tvDistanceLabelAnimate}, {R.id.tvUserSpeed, R.id.tvUserSpeedAnimate},
                {R.id.tvDistanceCovered, R.id.tvDistanceCoveredAnimate}};
        for (int[] copy : copies) {
            assertEquals(View.VISIBLE, race.findViewById(copy[1]).getVisibility());
            assertEquals(text(copy[0]), text(copy[1]));
        }

        click(race, R.id.imvDashboardAction);
        click(race, R.id.btnStopWorkout);
        assertTrue(RaceManager.getInstance().resultModel.isStopManually);
    }

    @Test
    public void sensorBackSoonEndsTheLostPopUpsCountdown() throws Exception {
        openHome("soon@run.example", false);
        connect(sensor);
        click(runTab(0), R.id.btnStartWorkout);
        raceStarted();
        send(36, 3);
        // The snapshot is taken after the race's own timers started, so only the pop-up's timer is
        // new.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());

        // Lost, and seen again before the pop-up's 60 s end: the countdown's timer goes with the pop-up.
        sensor.disconnect();
        AppFlows.idle(200);
        assertTrue(raceFragment() instanceof FragmentDeviceDisconnected);
        List<Thread> countdown = timersSince(before);
        assertEquals(1, countdown.size());
        sensor.advertise(false);
        AppFlows.idle(2500);
        countdown();
        countdown.get(0).join(2000);
        assertFalse(countdown.get(0).isAlive());
    }

    /**
     * The distance list holds the pager while a finger is on it; miles typed over a chosen preset
     * replace it; the presets show their miles whatever the locale's decimal separator.
     */
    @Test
    public void imperialDistancePageTakesTypedMilesOverAPresetAndHoldsThePager() {
        openHome("tenths@run.example", true);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            View page = runTab(1);
            RecyclerView list = page.findViewById(R.id.recycleViewDistance);
            list.getChildAt(0).performClick();
            AppFlows.idle(600);
            EditText distance = page.findViewById(R.id.etDistance);
            // The expected text is formatted under the German locale, so it carries a comma; the
            // page must format its preset the same way.
            assertEquals(String.format("%.3f", 0.062), distance.getText().toString());

            // A drag toward the free-style page that starts on the list, at its start.
            androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.container);
            int[] at = new int[2];
            int[] origin = new int[2];
            list.getLocationInWindow(at);
            pager.getLocationInWindow(origin);
            // Relative to the pager, 20 px in from the list's left edge and halfway down it. Each
            // step then moves 100 px right, toward page 0.
            float x = at[0] - origin[0] + 20;
            float y = at[1] - origin[1] + list.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], x + 100 * i, y, 0));
            }
            AppFlows.idle(600);
            // The list held the drag, so the pager stays on the distance page.
            assertEquals(1, pager.getCurrentItem());

            distance.setText("3.5");
            click(page, R.id.btnStartWorkout);
            // The typed 3.5 mi replaces the preset chosen earlier: 3.5 × 1600 = 5600 m.
            assertEquals(5600, RaceManager.getInstance().runnerOptionBuilder.targetDistance);
        } finally {
            // Restored even if an assertion fails, so later tests keep the default locale.
            Locale.setDefault(locale);
        }
    }

    /**
     * The e-mail summary of an imperial user's free run (distance in metres) gives the average
     * speed in km/h; with no result the summary's builders leave it empty.
     */
    @Test
    public void emailSummaryGivesTheSpeedInTheDistancesUnitAndNeedsAResult() {
        openHome("mail@run.example", true);
        double[] speeds = new double[300];
        double[] heartRates = new double[300];
        // 14.4 km/h is 4 m/s, and 4 m/s over 300 s gives the 1200 m passed below.
        Arrays.fill(speeds, 14.4);
        Arrays.fill(heartRates, 140);
        AppFlows.finishRun(1200, speeds, heartRates);
        AppFlows.waitFor(() -> StubServer.getMails().size() == 1);
        String html = StubServer.getMails().get(0).fields.get("html");
        ResultModel result = RaceManager.getInstance().resultModel;
        assertTrue(html, html.contains(app.getString(R.string.totol_distance) + ": 1200 " + app.getString(R.string.unit_m) + "<br>"));
        // Even for an imperial user, the average is written in km/h with two decimals.
        assertTrue(html, html.contains(app.getString(R.string.avg_speed) + ": "
                + String.format("%.2f", Float.parseFloat(result.avergageSpeed)) + " " + app.getString(R.string.km_h) + "<br>"));

        // With no result, the builders below must still run and leave the value empty.
        RaceManager.getInstance().resultModel = null;
        View summary = LayoutInflater.from(home).inflate(R.layout.layout_email_summary, null);
        new SendEmailSummeryCustom().wireUpShareEmailSummery(home, summary);
        new SendEmailBannerCustom().wireUpShareEmail(home, summary);
        assertEquals("", text(summary, R.id.tvValueLeft));
    }
}
