/*
 * Drives the profile tab, its statistics graph, the workout history, the session menu and the
 * session graph screen through real sign-ups and finished runs, with StubServer up for each test.
 * Dates are moved by shifting the default time zone. daysAgo(22) before sign-up and daysAgo(0)
 * before the second run put the two runs 22 days apart. tearDown restores the zone and clears the
 * open-profile flag. Assertions read the Users, Sessions and Statistics rows back through
 * DatabaseHelper, so the totals, bars and rows on screen are compared with what was stored.
 */
package com.elvotor.moonrunapp.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.AthleteProfileActivity;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.DetailsGraphActivity;
import com.elvotor.moonrunapp.activities.StudioFormActivity;
import com.elvotor.moonrunapp.activities.WelcomeActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.navigation.ProfileFragment;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * The profile tab, its statistics graph and the workout history on runs kept by FinishViewActivity:
 * one 22 days ago, on the sign-up day, and one today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // a tall phone: the history's rows all on screen
public class HistoryTest {
    /**
     * The Statistics row types in the same order as the graph's five tabs, so index i names the
     * rows that tab i draws.
     */
    private static final String[] TYPES = {"Day", "Week", "Month", "Quarter", "Year"};
    /**
     * The default zone in effect before the test, restored in tearDown so that shifted dates do
     * not reach other tests.
     */
    private TimeZone zone;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        StubServer.start();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        TimeZone.setDefault(zone);
        // Left by the finish screen for a home screen these tests do not bring back.
        UserDataManager.getInstance().setOpenProfileFlag(false);
    }

    /**
     * The app dates its sign-up, sessions and statistics with SimpleDateFormat and Calendar in the
     * default time zone: one set whole days behind makes today that many days ago for it.
     */
    private static void daysAgo(int days) {
        // The offset is in ms and computed in int: for 22 days it is -22 * 86 400 000 = -1 900 800
        // 000, which fits; 25 days or more would overflow.
        TimeZone.setDefault(new SimpleTimeZone(-days * 24 * 3600 * 1000, "UTC-" + days + "d"));
    }

    /** One sample a second around the base value: base - 1, base, base + 1, ... */
    private static double[] samples(int seconds, double base) {
        double[] values = new double[seconds];
        // i % 3 cycles 0, 1, 2, so the values run base-1, base, base+1 and average to base when
        // seconds is a multiple of 3; samples(300, 14.4) averages 14.4 with a maximum of 15.4, as
        // the history shows.
        for (int i = 0; i < seconds; i++) values[i] = base + i % 3 - 1;
        return values;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static BaseActivity profileTab(BaseActivity home) {
        home.findViewById(R.id.action_my_profile).performClick();
        AppFlows.idle(1500);
        return home;
    }

    /**
     * A new user on the home screen, signed up 22 days ago; the athlete profile is saved once the
     * launcher's start-up load has ended, so it goes to the server before the home screen opens.
     */
    private static BaseActivity signedUp22DaysAgo(String email, boolean imperial) {
        // Must precede launch so that the sign-up is dated 22 days back.
        daysAgo(22);
        AthleteProfileActivity athlete = AppFlows.signUp(AppFlows.launch(), email, "secret12");
        // status turns true once the launcher's load has ended, which has to happen before the
        // profile is saved.
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.status);
        // Metric users leave the unit choice as it opens; imperial is clicked before the fields
        // are typed.
        if (imperial) athlete.findViewById(R.id.rbImperial).performClick();
        View root = athlete.getWindow().getDecorView();
        AppFlows.type(root, R.id.birthDate, "1990-02-03");
        AppFlows.type(root, R.id.etHeight, "170");
        AppFlows.type(root, R.id.etWeight, "60");
        athlete.findViewById(R.id.btnSave).performClick();
        return AppFlows.next(BaseActivity.class);
    }

    /** 1.2 km in 5 min on the sign-up day, then 3 km in 10 min today; then the profile tab. */
    private static BaseActivity profileAfterTwoRuns(BaseActivity home) {
        // The zone is still 22 days back here, so this 300 s run falls on the sign-up day.
        AppFlows.finishRun(1200, samples(300, 14.4), samples(300, 140));
        // Back to the real zone so that the second run is dated today.
        daysAgo(0);
        AppFlows.finishRun(3000, samples(600, 18), samples(600, 150));
        return profileTab(home);
    }

    private static BaseActivity profileAfterTwoRuns(String email, boolean imperial) {
        return profileAfterTwoRuns(signedUp22DaysAgo(email, imperial));
    }

    private static RecyclerView history(BaseActivity home) {
        home.findViewById(R.id.btnWorkoutHistory).performClick();
        AppFlows.idle(1500);
        return home.findViewById(R.id.recyclerViewBase);
    }

    /** The bar the graph's adapter draws at the position. */
    private static View bar(RecyclerView graph, int position) {
        RecyclerView.Adapter adapter = graph.getAdapter();
        // Creates and binds a holder off screen, so any position can be read, including ones that
        // are not laid out after paging.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(graph, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String label(RecyclerView graph, int position) {
        return text(bar(graph, position), R.id.tvTitleSingleItem);
    }

    private static int progress(View bar, int id) {
        return ((ProgressBar) bar.findViewById(id)).getProgress();
    }

    private List<ModelGraph> rows(String type) {
        List<ModelGraph> rows = new ArrayList<>();
        // Only the current user's rows, then filtered by type, such as "Week".
        for (ModelGraph row : db.findStatisticsWithUserid(SharedManager.getInstance().getUser_Id())) {
            if (row.getType().equals(type)) rows.add(row);
        }
        return rows;
    }

    private static Bitmap bitmap(Activity activity, int id) {
        // Expects the ImageView to hold a BitmapDrawable; the cast fails otherwise.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void profileShowsNameTotalsAndTheChosenPhotoAgainAfterARestart() throws Exception {
        BaseActivity home = profileAfterTwoRuns("ann@run.example", false);
        assertEquals("Ann Runner", text(home, R.id.tvUserName));
        // 4.20 km is 1.2 km plus 3 km, and 0h15m is 5 plus 10 minutes.
        assertEquals(home.getString(R.string.total_KM) + "\n4.20km", text(home, R.id.tvTotalKM));
        assertEquals(home.getString(R.string.total_time) + "\n0h15m", text(home, R.id.tvTotalTime));

        home.findViewById(R.id.imvUserProfile).performClick();
        AppFlows.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlows.idle(100);
        // The positive button leads to a chooser whose EXTRA_INTENT is the actual GET_CONTENT
        // request.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        File file = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is returned to the chooser intent that started it, carrying a file Uri to the
        // 60×40 PNG.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppFlows.idle(100);
        // The picked image is copied into the app's private Moonrun dir as <userId>.png, and that
        // path is stored on the user row.
        File saved = new File(home.getDir("Moonrun", Context.MODE_PRIVATE), SharedManager.getInstance().getUser_Id() + ".png");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getPath(), db.findUser(SharedManager.getInstance().getUser_Id()).getPhoto());
        Bitmap chosen = bitmap(home, R.id.imvUserProfile);

        // A restart: nothing in memory, the launcher goes on with the stored user.
        UserDataManager.getInstance().userDataModel = new UserDataModel();
        AppFlows.launch();
        BaseActivity again = profileTab(AppFlows.next(BaseActivity.class));
        Bitmap shown = bitmap(again, R.id.imvUserProfile);
        // Only the size is compared: the 60×40 picture must come back at 60×40.
        assertEquals(chosen.getWidth(), shown.getWidth());
        assertEquals(chosen.getHeight(), shown.getHeight());
        // The header is the photo scaled down and blurred (UserDataManager.updateNameAndImage's callback).
        Bitmap header = bitmap(again, R.id.imgTop);
        // A 0.4 scale of a 60×40 photo gives a 24×16 header.
        assertEquals(Math.round(shown.getWidth() * 0.4f), header.getWidth());
        assertEquals(Math.round(shown.getHeight() * 0.4f), header.getHeight());
        assertEquals(again.getString(R.string.total_KM) + "\n4.20km", text(again, R.id.tvTotalKM));
    }

    @Test
    public void studioProfileShowsTheStudioName() {
        WelcomeActivity welcome = AppFlows.launch();
        // The studio button is pressed only after the start-up load has ended.
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.status);
        welcome.findViewById(R.id.btnStudioMode).performClick();
        StudioFormActivity form = AppFlows.next(StudioFormActivity.class);
        View root = form.getWindow().getDecorView();
        AppFlows.fillStudioForm(root);
        form.findViewById(R.id.btnSignUp).performClick();
        // Waits until sign-up has asked for the next activity, then builds BaseActivity from that
        // very intent so its extras reach it.
        AppFlows.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();

        // A studio has no bottom bar: its profile shows when a run's result is left.
        AppFlows.finishRun(3000, samples(600, 18), samples(600, 150));
        home.pause().resume();
        AppFlows.idle(1500);
        assertEquals("Moon Gym", text(home.get(), R.id.tvUserName));
        // 3.00km: the studio has only this one 3 km run.
        assertEquals(home.get().getString(R.string.total_KM) + "\n3.00km", text(home.get(), R.id.tvTotalKM));
    }

    @Test
    public void statisticsGraphShowsAPeriodBarPerTabBackToSignUpAndPagesOlderOnes() {
        BaseActivity home = profileAfterTwoRuns("ann@run.example", false);
        TabLayout tabs = home.findViewById(R.id.tabs);
        RecyclerView graph = home.findViewById(R.id.recycleViewStats);
        assertEquals(5, tabs.getTabCount());
        assertEquals(home.getString(R.string.quarterly), tabs.getTabAt(3).getText().toString());

        // Daily: today first, 20 bars a page; a drag to the end loads the older days up to sign-up.
        assertEquals(20, graph.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("d MMM", Locale.ENGLISH).format(new Date()), text(bar(graph, 0), R.id.tvTitleItem));
        long t = SystemClock.uptimeMillis();
        // A drag from near the right edge, 4000 px to the left in 40 steps of 100, scrolls the
        // list to its end, which makes the adapter load the older page.
        int x = graph.getWidth() - 5, y = graph.getHeight() / 2;
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            graph.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 100, y, 0));
        }
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x - 4000, y, 0));
        AppFlows.idle(1500);
        // 23 bars: today plus the 22 days back to sign-up.
        assertEquals(23, graph.getAdapter().getItemCount());

        // The series buttons: all three shown, no value label; one alone shows its value.
        View today = bar(graph, 0);
        // With all three series on, the label is empty and today's bars all read 100.
        assertEquals("", text(today, R.id.tvTitleSingleItem));
        assertEquals(100, progress(today, R.id.progressBarDistance));
        assertEquals(100, progress(today, R.id.progressBarDuration));
        assertEquals(100, progress(today, R.id.progressBarSpeed));
        // After the duration button only duration is drawn: the label shows today's 10 minutes and
        // the distance bar drops to 0.
        home.findViewById(R.id.viewBtnDuration).performClick();
        today = bar(graph, 0);
        assertEquals("10:00m", text(today, R.id.tvTitleSingleItem));
        assertEquals(0, progress(today, R.id.progressBarDistance));
        home.findViewById(R.id.viewBtnSpeed).performClick();
        assertEquals("18km/h", label(graph, 0));
        home.findViewById(R.id.viewBtnDistance).performClick();
        assertEquals("3.00km", label(graph, 0));
        // Bar 22 is the sign-up day, holding the 1.2 km run.
        assertEquals("1.20km", label(graph, 22));

        // Every tab: a bar per period from now back to sign-up, the newest holding today's run and
        // the oldest the sign-up day's, as the Statistics rows have them; none in between.
        for (int tab = 0; tab < TYPES.length; tab++) {
            tabs.getTabAt(tab).select();
            AppFlows.idle(100);
            List<ModelGraph> rows = rows(TYPES[tab]);
            // Whether the two runs share a period depends on today's date, so the expected labels
            // follow the stored row count: two rows mean separate bars, one row means both runs
            // summed to 4.20 km.
            boolean apart = rows.size() == 2;
            int last = graph.getAdapter().getItemCount() - 1;
            assertEquals(TYPES[tab], apart ? "3.00km" : "4.20km", label(graph, 0));
            assertEquals(TYPES[tab], apart ? "1.20km" : "4.20km", label(graph, last));
            // Bars strictly between the newest and the oldest hold no distance.
            for (int i = 1; i < last; i++) assertEquals(TYPES[tab], 0, progress(bar(graph, i), R.id.progressBarDistance));
        }
    }

    @Test
    public void quarterlyGraphHasABarPerQuarterBackToASignUpMoreThanAYearAgo() {
        BaseActivity home = AppFlows.openHomeAsNewUser("ann@run.example");
        // Signed up 15 months ago: five quarters before this one.
        Calendar signUp = Calendar.getInstance();
        // Fifteen months back spans the current quarter plus five earlier ones, hence 6 bars.
        signUp.add(Calendar.MONTH, -15);
        // Written straight to the Users row, so the sign-up date changes without a new sign-up.
        db.updateUserSignUpDate(new UserDataModel(SharedManager.getInstance().getUser_Id(),
                new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH).format(signUp.getTime())));
        // A restart: the launcher loads the stored user.
        UserDataManager.getInstance().userDataModel = new UserDataModel();
        AppFlows.launch();
        home = profileTab(AppFlows.next(BaseActivity.class));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        AppFlows.idle(100);
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.recycleViewStats)).getAdapter().getItemCount());
    }

    @Test
    public void historyListsTheKeptRunsNewestFirstOrSaysThereAreNone() {
        BaseActivity home = profileTab(signedUp22DaysAgo("ann@run.example", false));
        history(home);
        TextView noData = home.findViewById(R.id.tvNoDataFound);
        // No runs yet: the no-data text shows and is not empty.
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertFalse(noData.getText().toString().isEmpty());

        // The runs are added while home stays open, then the history is opened again to reload.
        RecyclerView list = history(profileAfterTwoRuns(home));
        // getChildCount equals the rows only because the tall-screen config keeps both rows laid
        // out.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.tvNoDataFound).getVisibility());
        List<SessionModel> sessions = db.findSession(SharedManager.getInstance().getUser_Id());
        // Newest first: 3000 m in 600 s is 18.0 km/h with a top sample of 19.0 and heart rate of
        // 151; the older run's samples give 14.4, 15.4 and 141.
        String[][] expected = {
                {"00:10:00", "3000 m", "18.0 km/h", "19.0 km/h", "151 bpm", "186 kcal"},
                {"00:05:00", "1200 m", "14.4 km/h", "15.4 km/h", "141 bpm", "75 kcal"}};
        int[] ids = {R.id.tvValueTime, R.id.tvValueDistance, R.id.tvValueAvgSpeed, R.id.tvValueMaxSpeed, R.id.tvValueBeat, R.id.tvValueCal};
        for (int row = 0; row < 2; row++) {
            View item = list.getChildAt(row);
            for (int i = 0; i < ids.length; i++) assertEquals(expected[row][i], text(item, ids[i]));
            // findSession returns sessions in the same newest-first order as the list.
            assertEquals(sessions.get(row).getDatetime(), text(item, R.id.tvWorkoutDate));
        }
    }

    @Test
    public void sessionMenuSharesItAndRemovesItFromTheStatisticsAndTotals() {
        BaseActivity home = profileAfterTwoRuns("ann@run.example", false);
        RecyclerView list = history(home);
        int userId = SharedManager.getInstance().getUser_Id();
        // Index 1 is the older 1.2 km run, matching row 1 of the list.
        SessionModel older = db.findSession(userId).get(1);

        list.getChildAt(1).findViewById(R.id.imvOption).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share_item, 0);
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text uses raw metres and seconds (1200, 300) rather than the list's formatted
        // values.
        assertEquals("I just finished a MoonRun workout!\nDistance: 1200m\nTime: 300\nAvg speed: 14.4km/h\n"
                + "Max speed: 15.4km/h\nCalories: 75\nMax heart rate: 141\n", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Per-type sums taken before the removal, so the checks below hold whichever periods the
        // runs share.
        long[][] before = new long[TYPES.length][2];
        for (int i = 0; i < TYPES.length; i++) {
            for (ModelGraph row : rows(TYPES[i])) {
                before[i][0] += row.getTotalDistance();
                before[i][1] += row.getTotalDuration();
            }
        }
        list.getChildAt(1).findViewById(R.id.imvOption).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.remove_item, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlows.idle(1500);

        try (Cursor removed = db.getReadableDatabase().rawQuery("SELECT is_removed FROM Sessions WHERE session_id = ?",
                new String[]{String.valueOf(older.getSessionID())})) {
            assertTrue(removed.moveToFirst());
            // The removal is soft: the row stays with is_removed set to 1.
            assertEquals(1, removed.getInt(0));
        }
        for (int i = 0; i < TYPES.length; i++) {
            long distance = 0, duration = 0;
            for (ModelGraph row : rows(TYPES[i])) {
                distance += row.getTotalDistance();
                duration += row.getTotalDuration();
            }
            // Each type loses exactly the removed run's 1200 m and 300 s.
            assertEquals(TYPES[i], before[i][0] - 1200, distance);
            assertEquals(TYPES[i], before[i][1] - 300, duration);
        }
        UserDataModel user = db.findUser(userId);
        // The user's totals drop to the remaining 3000 m / 600 s run, and the session counter
        // drops to 1.
        assertEquals(3000, user.getTotalDistance());
        assertEquals(600, user.getTotalDuration());
        assertEquals(1, user.getSessionCounter());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.removed_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingRightAfterARemovalKeepsTheAppUp() {
        BaseActivity home = profileAfterTwoRuns("ann@run.example", false);
        RecyclerView list = history(home);
        list.getChildAt(1).findViewById(R.id.imvOption).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.remove_item, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.onBackPressed(); // within the removal's second
        AppFlows.idle(1500);
        // The removal's late work must not crash the app once the history is gone; the profile is
        // shown again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layoutBase) instanceof ProfileFragment);
    }

    @Test
    public void viewGraphShowsThatSessionsSpeedAndHeartRate() {
        BaseActivity home = profileAfterTwoRuns("ann@run.example", false);
        RecyclerView list = history(home);
        SessionModel older = db.findSession(SharedManager.getInstance().getUser_Id()).get(1);
        // Row 1's graph button opens DetailsGraphActivity for the older session.
        list.getChildAt(1).findViewById(R.id.btnViewGraph).performClick();
        DetailsGraphActivity details = AppFlows.next(DetailsGraphActivity.class);

        assertEquals(older.getDatetime(), text(details, R.id.tvGraphDate));
        List<Line> lines = ((LineChartView) details.findViewById(R.id.graphDetails)).getLineChartData().getLines();
        // Two lines, speed first and then heart rate, each with one point per second of the 300 s
        // run.
        assertEquals(2, lines.size());
        double[] speeds = samples(300, 14.4);
        assertEquals(300, lines.get(0).getValues().size());
        // Each speed point equals its recorded sample within 0.001, so none are smoothed or
        // dropped.
        for (int i = 0; i < 300; i++) assertEquals(speeds[i], lines.get(0).getValues().get(i).getY(), 0.001);
        assertEquals(300, lines.get(1).getValues().size());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvHRAxis).getVisibility());
    }

    /** Imperial units in the profile's total, the history list and the shared text, each with its unit styled. */
    @Test
    public void imperialUserSeesMilesAndMphStyledAndShared() {
        BaseActivity home = profileAfterTwoRuns("imp@run.example", true);
        TextView total = home.findViewById(R.id.tvTotalKM);
        // 4.2 km / 1.609344 = 2.6098, shown as 2.61mi.
        assertEquals(home.getString(R.string.total_MI) + "\n2.61mi", total.getText().toString());
        // The label's length plus one for the newline ends the styled label part.
        assertStyled(total, home.getString(R.string.total_MI).length() + 1, "mi");

        RecyclerView list = history(home);
        View newest = list.getChildAt(0);
        // 3 km / 1.609344 = 1.864 mi, shown in the list as 1.86 and shared as 1.864; the top speed
        // of 19 km/h becomes 11.81, shown as 11.8.
        assertEquals("1.86 mi", text(newest, R.id.tvValueDistance));
        assertEquals("11.2 mph", text(newest, R.id.tvValueAvgSpeed));
        assertEquals("11.8 mph", text(newest, R.id.tvValueMaxSpeed));
        assertStyled(newest.findViewById(R.id.tvValueAvgSpeed), -1, "mph");
        assertStyled(newest.findViewById(R.id.tvValueMaxSpeed), -1, "mph");

        // The row's own share button, not the popup menu, gives the text with imperial units.
        newest.findViewById(R.id.btnShare).performClick();
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I just finished a MoonRun workout!\nDistance: 1.864miles\nTime: 600\nAvg speed: 11.19mi/h\n"
                + "Max speed: 11.81mi/h\nCalories: 84\nMax heart rate: 151\n", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The small style covers exactly the label (when labelLength >= 0) and the trailing unit. */
    private static void assertStyled(TextView view, int labelLength, String unit) {
        Spanned text = (Spanned) view.getText();
        List<String> styled = new ArrayList<>();
        for (AbsoluteSizeSpan span : text.getSpans(0, text.length(), AbsoluteSizeSpan.class)) {
            // Collects the text under each AbsoluteSizeSpan in span order; an extra or missing
            // span makes the list differ from the expected one.
            styled.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        List<String> expected = new ArrayList<>();
        // -1 stands for a value with no label before it, as in the history's speed fields.
        if (labelLength >= 0) expected.add(text.subSequence(0, labelLength).toString());
        expected.add(unit);
        assertEquals(expected, styled);
    }
}
