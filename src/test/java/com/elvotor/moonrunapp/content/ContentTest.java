/*
 * Drives the home screen through the launcher's start-up load against StubServer, then checks what
 * lands in UserDataManager's GeneralData and what the apps and tutorials tabs show. Each test
 * starts with a fresh GeneralData and a running server, and tearDown stops the server. A test that
 * restarts the app replaces GeneralData again and calls AppFlows.launch, so every value must be
 * loaded anew. The helpers read the shared GeneralData lists and the bound row views. The
 * assertions then compare the server's content with the lists, the intents handed to the system
 * and the tutorial screen.
 */
package com.elvotor.moonrunapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.fragments.navigation.TOSFragment;
import com.elvotor.moonrunapp.fragments.navigation.TutorialFragment;
import com.elvotor.moonrunapp.model.AppsModel;
import com.elvotor.moonrunapp.model.TutorialModel;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's content from the launcher's start-up load to the apps and tutorials tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Before
    public void setUp() throws Exception {
        // Replacing the singleton's GeneralData acts as a new process; without it a test would see
        // the lists and firmware fields that an earlier test loaded.
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData(); // a new process
        // Started after the reset, so the first launch in the test loads from this server.
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Read on every call rather than kept, because tests swap in a new GeneralData partway
     * through.
     */
    private static UserDataManager.GeneralData data() {
        return UserDataManager.getInstance().generalData;
    }

    private static BaseActivity home() {
        // The tests assert on GeneralData right after this call, so it must return only once the
        // start-up load has filled it.
        return AppFlows.openHomeAsNewUserAfterLoad("ann@run.example");
    }

    /** The list's row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView lay out and bind that position;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, and
        // the idle lets the layout pass run.
        list.scrollToPosition(position);
        AppFlows.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tab(BaseActivity home, int id) {
        // The bottom-bar click swaps the fragment; the 500 ms idle lets the transaction and the
        // list binding finish before the caller reads them.
        home.findViewById(id).performClick();
        AppFlows.idle(500);
    }

    private static List<String> appNames() {
        List<String> names = new ArrayList<>();
        // Names are collected in GeneralData's order, so comparing lists also checks that the
        // server's order is kept.
        for (AppsModel app : data().appsModels) names.add(app.getName());
        return names;
    }

    private static List<String> tutorialTitles() {
        List<String> titles = new ArrayList<>();
        for (TutorialModel tutorial : data().tutorialModels) titles.add(tutorial.getTitle());
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startUpLoadsTheServersContentAndKeepsAppsAndTutorials() {
        home();
        List<String> apps = Arrays.asList("Stride Coach", "Jump Quest", "Squat Party");
        List<String> tutorials = Arrays.asList("Wearing the sensor", "Racing the ghost", "Updating the firmware");
        assertEquals(apps, appNames());
        assertEquals(tutorials, tutorialTitles());
        // The firmware fields come from the same start-up load; the download URL is built on
        // StubServer's base URL, so it follows the port the server got.
        assertEquals(5.0, data().firmwareUpdateVersion, 0);
        assertEquals(StubServer.getBaseUrl() + "firmware/moonrun_firmware_5.zip", data().firmwareDownloadUrl);
        assertEquals("Firmware 5 makes speed readings steadier.", data().firmwareUpdateText);
        assertFalse(data().firmwareMandatory);
        assertEquals(1.0, data().minimumVersionAllowed, 0);

        // The next start, in a new process and with the server gone, reads them from SQLite.
        StubServer.stop();
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData();
        AppFlows.launch();
        assertEquals(apps, appNames());
        assertEquals(tutorials, tutorialTitles());
    }

    @Test
    public void appsTabListsTheAppsAndHandsTheChosenStoreToTheSystem() {
        BaseActivity home = home();
        tab(home, R.id.action_apps);
        RecyclerView list = home.findViewById(R.id.recyclerViewBase);
        // Three rows, one per app kept by the start-up load.
        assertEquals(3, list.getAdapter().getItemCount());
        View stride = row(list, 0), jump = row(list, 1);
        assertEquals("Stride Coach", text(stride, R.id.tvTitle));
        assertEquals("Interval plans that read your speed from the sensor.", text(stride, R.id.tvDesc));
        // The start icon and the metric labels (speed, jumps, side turns, squats) differ from row
        // to row, so the adapter has to set each one per item rather than once.
        assertTrue(shown(stride, R.id.imvStart));
        assertFalse(shown(jump, R.id.imvStart));
        assertTrue(shown(stride, R.id.tvSpeed));
        assertFalse(shown(stride, R.id.tvJumps));
        assertTrue(shown(jump, R.id.tvJumps) && shown(jump, R.id.tvSideTurns) && !shown(jump, R.id.tvSquats));
        View squat = row(list, 2);
        assertTrue(shown(squat, R.id.tvSquats) && !shown(squat, R.id.tvSpeed));

        // No store: the website goes straight to the system.
        stride = row(list, 0);
        stride.findViewById(R.id.btnGet).performClick();
        assertViewed("https://stride-coach.example/");

        // The 360 store with the APK as the other choice.
        row(list, 1).findViewById(R.id.btnGet).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's item count tells the two cases apart: two choices for the second app, one
        // for the third.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        // Item 0 is the store here; in the one-choice dialog below it is the APK.
        shadowOf(choice).clickOnItem(0);
        assertViewed("https://store-360.example/jump-quest");

        // The APK as the only choice.
        row(list, 2).findViewById(R.id.btnGet).performClick();
        choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(0);
        assertViewed("https://squat-party.example/squat-party.apk");
    }

    private static void assertViewed(String url) {
        AppFlows.idle(100);
        // getNextStartedActivity consumes the intent, so each check sees only the intent from the
        // click just before it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void tutorialsTabListsTheTutorialsAndOpensOneOnce() {
        BaseActivity home = home();
        tab(home, R.id.action_tutorial);
        RecyclerView list = home.findViewById(R.id.recyclerViewBase);
        assertEquals(3, list.getAdapter().getItemCount());
        View wearing = row(list, 0), racing = row(list, 1);
        assertEquals("Wearing the sensor", text(wearing, R.id.tvTutorialName));
        assertEquals("Clip the sensor to your shoe and pair it.", text(wearing, R.id.tvSmallDesc));
        // The new badge is set per row: hidden on the first tutorial, shown on the second.
        assertFalse(shown(wearing, R.id.btnNew));
        assertEquals("Racing the ghost", text(racing, R.id.tvTutorialName));
        assertTrue(shown(racing, R.id.btnNew));

        // The tap adds exactly one back-stack entry, which is why a single back press then returns
        // to TutorialFragment instead of leaving the screen.
        racing.findViewById(R.id.layoutTop).performClick();
        AppFlows.idle(100);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.layoutBase);
        assertTrue(shown instanceof TOSFragment);
        assertEquals("Racing the ghost", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        // Back returns to the list.
        home.onBackPressed();
        AppFlows.idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layoutBase) instanceof TutorialFragment);
    }

    @Test
    public void aReturningUserGoesHomeWhenTheServerAnswersWithAnError() {
        // The content and the status fail with 500 from the first start on; the firmware details load.
        StubServer.answerWithStatus(500, "tutorials.json", "apps_android.json", "api_status.json");
        AppFlows.openHomeAsNewUser("ann@run.example");
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData(); // a new process
        AppFlows.launch();
        // Even with the content failing, the launcher moves on to BaseActivity with empty lists.
        AppFlows.next(BaseActivity.class);
        assertTrue(data().tutorialModels.isEmpty() && data().appsModels.isEmpty());
        // The firmware version still arrives because only the three named files fail.
        assertEquals(5.0, data().firmwareUpdateVersion, 0);

        // The firmware details fail too.
        StubServer.answerWithStatus(500, "firmware.json");
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData();
        AppFlows.launch();
        AppFlows.next(BaseActivity.class);
        assertEquals(0.0, data().firmwareUpdateVersion, 0);
    }
}
