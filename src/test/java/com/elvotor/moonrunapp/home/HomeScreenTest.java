/*
 * Drives the home screen end to end under Robolectric, the way a user would. Most tests open
 * BaseActivity through AppFlows, click views by id and let time pass with AppFlows.idle. They then
 * check the shown fragment, texts, dialogs, toasts, started intents and singleton state. The
 * helpers near the top find the fragment in R.id.layoutBase, the bottom sheet tagged
 * "bottom_dialog" and adapter rows, and compare the top bar's sensor icon pixel by pixel with a
 * GIF asset. Because UserDataManager, SharedManager, RaceManager and StubServer keep state across
 * tests, setUp and tearDown reset general data, raw-data mode and the server.
 */
package com.elvotor.moonrunapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;
import com.elvotor.moonrunapp.activities.StudioFormActivity;
import com.elvotor.moonrunapp.activities.TestingRunnerActivity;
import com.elvotor.moonrunapp.activities.WebActivity;
import com.elvotor.moonrunapp.activities.WelcomeActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.navigation.AppsFragment;
import com.elvotor.moonrunapp.fragments.navigation.ProfileFragment;
import com.elvotor.moonrunapp.fragments.navigation.RunContainerFragment;
import com.elvotor.moonrunapp.fragments.navigation.SettingFragment;
import com.elvotor.moonrunapp.fragments.navigation.TutorialFragment;
import com.elvotor.moonrunapp.fragments.navigation.WorkoutHistoryFragment;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.StubServer;
import com.elvotor.moonrunapp.stubs.sensor.StandInSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The home screen (BaseActivity with BLEBaseActivity) the way a user works it: tabs, the sensor
 * pop-up with the stand-in sensor, settings, sharing, the version check and the device test screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * Address for the StandInSensor that most Bluetooth tests create;
     * aSensorOnlyListedIsNotConnectedByItselfLater uses a different address and name.
     */
    private static final String SENSOR = "C0:11:22:33:44:55";

    /**
     * The Robolectric application, whose shadow grants permissions and records started activities;
     * tests also send broadcasts through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GeneralData is an inner class, so a fresh instance needs the singleton as its outer
        // object; replacing it drops anything an earlier test stored there, such as a server's
        // version answer.
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData();
    }

    @After
    public void tearDown() {
        // Same reset after the test, because the singleton outlives it; raw-data mode is cleared
        // as well, since the device test screen switches it on.
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData();
        UserDataManager.getInstance().isUseRawDataMode = false;
        // Stops any server serveMinimumVersion started and removes the property pointing at its
        // temporary data directory, so the next test starts without them.
        StubServer.stop();
        System.clearProperty(StubServer.DATA_PROPERTY);
    }

    // ---- steps ----

    private static BaseActivity home() {
        // Runs the whole new-user flow for this email and returns the home activity it ends on;
        // each test that calls it gets its own fresh home screen.
        return AppFlows.openHomeAsNewUser("ann@run.example");
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    private static Fragment screen(BaseActivity home) {
        // The fragment currently hosted in the layoutBase container, where tabs, settings and
        // history replace each other.
        return home.getSupportFragmentManager().findFragmentById(R.id.layoutBase);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // The short idle lets work posted by the click listener run before the caller asserts.
        AppFlows.idle(100);
    }

    private static void tab(BaseActivity home, int tabId) {
        tap(home.getWindow().getDecorView(), tabId);
        // Tab switches get a longer wait, 1600 ms with the tap's own idle, so the fragment
        // transaction has finished before screen() is read.
        AppFlows.idle(1500);
    }

    /** The open bottom sheet (sensor pop-up, owner code, version update), or null. */
    private static View sheet(BaseActivity home) {
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("bottom_dialog");
        // Null both when no fragment has that tag and when the dialog's view does not exist.
        return sheet == null ? null : sheet.getView();
    }

    /** A row of one of the pop-up's lists, built by its adapter as the list shows it. */
    private static View row(View popUp, int listId, int position) {
        ListView list = popUp.findViewById(listId);
        // Builds the row straight from the adapter with no recycled view, so it exists even if the
        // ListView never laid it out; clicks on it reach the listeners the adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(View popUp, int listId) {
        // Counts the adapter's items, not the child views the ListView currently shows.
        return ((ListView) popUp.findViewById(listId)).getAdapter().getCount();
    }

    private static Bitmap draw(Drawable drawable) {
        // Both drawables are drawn at the same fixed 48x48 size, so images with different
        // intrinsic sizes can still be compared; NATIVE graphics mode makes the drawing produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The top bar's sensor icon shows the given GIF. */
    private static void assertSensorIcon(BaseActivity home, String gif) throws IOException {
        Drawable shown = ((ImageView) home.findViewById(R.id.navLeftImage)).getDrawable();
        // Fails with the GIF's name as the message when the shown icon's pixels differ from the
        // asset's, as each is drawn at this moment.
        assertTrue(gif, draw(shown).sameAs(draw(new GifDrawable(home.getAssets(), gif))));
    }

    private static boolean sensorConnected() {
        return RaceManager.getInstance().getMoonRunManagerInstance().isMoonRunDeviceConnected();
    }

    private static void clickDialog(int button) {
        // Always acts on the most recent AlertDialog, so it must be called right after the dialog
        // in question appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppFlows.idle(500);
    }

    /** Opens the pop-up from the top bar's sensor icon, lets the sensor advertise and taps its row. */
    private static void connect(BaseActivity home, StandInSensor sensor) {
        // Order matters: the pop-up is opened first so its scan is running before the sensor
        // advertises. Then 600 ms lets the row appear, and 2000 ms lets the connection finish
        // before the check.
        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        sensor.advertise(false);
        AppFlows.idle(600);
        row(sheet(home), R.id.lvDevices, 0).findViewById(R.id.layoutConnectTap).performClick();
        AppFlows.idle(2000);
        assertTrue(sensorConnected());
    }

    private static void openSettings(BaseActivity home) {
        // On the profile tab the top bar's left image is the settings gear, while on the first
        // home screen the same view is the sensor icon.
        tab(home, R.id.action_my_profile);
        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        assertTrue(screen(home) instanceof SettingFragment);
    }

    // ---- 1. tabs ----

    @Test
    public void tabsOpenTheirScreensAndBackWalksToTheExitQuestion() {
        BaseActivity home = home();
        // Four parallel arrays indexed by i, giving each tab id its expected fragment class, title
        // resource and label resource.
        int[] tabs = {R.id.action_run, R.id.action_my_profile, R.id.action_tutorial, R.id.action_apps};
        Class<?>[] screens = {RunContainerFragment.class, ProfileFragment.class, TutorialFragment.class, AppsFragment.class};
        int[] titles = {R.string.nav_item_running, R.string.title_my_profile, R.string.nav_item_tutorial, R.string.supported_apps};
        // A 0 entry skips the label check; the profile tab's label is set as a literal rather than
        // from a string resource.
        int[] labels = {R.string.nav_item_running, 0, R.string.nav_item_tutorial, R.string.nav_item_apps}; // profile: a literal
        for (int i = 0; i < tabs.length; i++) {
            tab(home, tabs[i]);
            assertEquals(screens[i], screen(home).getClass());
            assertEquals(home.getString(titles[i]), text(home.getWindow().getDecorView(), R.id.tvTitle));
            // Each tab view is a group whose second child is its text label.
            TextView label = (TextView) ((ViewGroup) home.findViewById(tabs[i])).getChildAt(1);
            if (labels[i] != 0) assertEquals(home.getString(labels[i]), label.getText().toString());
        }

        tab(home, R.id.action_my_profile);
        tap(home.getWindow().getDecorView(), R.id.navLeftImage); // the gear
        assertTrue(screen(home) instanceof SettingFragment);
        assertEquals(home.getString(R.string.action_settings), text(home.getWindow().getDecorView(), R.id.tvTitle));
        // Back from settings returns to the profile screen, and the next part checks the same
        // thing for workout history.
        home.onBackPressed();
        AppFlows.idle(1500);
        assertTrue(screen(home) instanceof ProfileFragment);
        tap(screen(home).getView(), R.id.btnWorkoutHistory);
        assertTrue(screen(home) instanceof WorkoutHistoryFragment);
        assertEquals(home.getString(R.string.workouts_history), text(home.getWindow().getDecorView(), R.id.tvTitle));
        home.onBackPressed();
        AppFlows.idle(1500);
        assertTrue(screen(home) instanceof ProfileFragment);

        // From the profile root, back shows an exit question instead of leaving, and the negative
        // button keeps the activity open.
        home.onBackPressed(); // the root asks before leaving
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_msg), shadowOf(question).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
    }

    // ---- 2. the sensor pop-up ----

    @Test
    public void popUpScansListsConnectsShowsBatteryAndUnlinks() throws IOException {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInSensor sensor = StandInSensor.runningSensor(SENSOR, "MoonRun 7");
        // Battery level 76 is later expected as " 76%" in the top bar, with the leading space, and
        // inside the paired row's name.
        sensor.setBattery(76);
        BaseActivity home = home();
        // Before any connection the icon shows the searching animation.
        assertSensorIcon(home, "searching_new.gif");

        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        View popUp = sheet(home);
        assertEquals(home.getString(R.string.scaning), text(popUp, R.id.btnStartScan));
        sensor.advertise(false);
        AppFlows.idle(600);
        assertEquals(1, rows(popUp, R.id.lvDevices));
        View row = row(popUp, R.id.lvDevices, 0);
        assertEquals("MoonRun 7", text(row, R.id.tvNameDevice));
        row.findViewById(R.id.layoutConnectTap).performClick();
        // The connecting toast and icon appear at once on the tap, before the 2000 ms wait in
        // which the connection completes.
        assertEquals("Connecting to the MoonRun device…", ShadowToast.getTextOfLatestToast());
        assertSensorIcon(home, "connecting_new.gif");
        AppFlows.idle(2000);
        assertSensorIcon(home, "connected_new.gif");
        assertEquals(" 76%", text(home.getWindow().getDecorView(), R.id.tvSensorBattery));
        // With only one sensor connected, the sheet dismissed itself, so sheet() returns null.
        assertNull(sheet(home)); // a single sensor: the sheet closed itself

        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        popUp = sheet(home);
        View paired = row(popUp, R.id.lvPaired, 0);
        // Once connected the sensor moves to the paired list, and its name row shows the battery
        // text from R.string.battery followed by the percentage.
        assertEquals("MoonRun 7 (" + home.getString(R.string.battery) + "76%)", text(paired, R.id.tvNameDevice));
        paired.findViewById(R.id.imvOptionCumUnLink).performClick();
        // Unlinking asks for confirmation; after the positive button the sensor is disconnected,
        // the icon searches again, the battery text is empty and the paired list is empty.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(sensorConnected());
        assertSensorIcon(home, "searching_new.gif");
        assertEquals("", text(home.getWindow().getDecorView(), R.id.tvSensorBattery));
        assertEquals(0, rows(popUp, R.id.lvPaired));
    }

    @Test
    public void runTabOpensThePopUpWhenNoSensorIsConnected() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        BaseActivity home = home();
        tab(home, R.id.action_run);
        tap(home.getWindow().getDecorView(), R.id.btnStartWorkout);
        assertEquals(View.VISIBLE, sheet(home).findViewById(R.id.tvDescChooseDevice).getVisibility()); // with its hint
    }

    @Test
    public void popUpShowsMissingPermissionAndBluetoothOff() {
        // Bluetooth is on but the location permission is not granted, so the pop-up shows the
        // permission notice first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BaseActivity home = home();
        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        View popUp = sheet(home);
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.no_location_permission).getVisibility());
        tap(popUp, R.id.action_grant_location_permission);
        // The grant button requests the permission with request code 1022; the shadow only records
        // the request, so the result is delivered by hand with the same code.
        assertEquals(1022, shadowOf(home).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(1022, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppFlows.idle(100);
        // After the grant the notice becomes INVISIBLE rather than GONE, and the device view
        // shows.
        assertEquals(View.INVISIBLE, popUp.findViewById(R.id.no_location_permission).getVisibility());
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.viewDevice).getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Turning the adapter off and broadcasting STATE_OFF makes the open pop-up swap the device
        // view for the Bluetooth-off notice, whose button starts the system enable request.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppFlows.idle(100);
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.bluetooth_off).getVisibility());
        assertEquals(View.INVISIBLE, popUp.findViewById(R.id.viewDevice).getVisibility());
        tap(popUp, R.id.action_enable_bluetooth);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void exitDisconnectsAndTheSensorReconnectsWhenSeenAgain() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInSensor sensor = StandInSensor.runningSensor(SENSOR, "MoonRun 7");
        BaseActivity home = home();
        connect(home, sensor);
        home.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertFalse(sensorConnected());

        // The stored login survives, so the launch goes straight to BaseActivity and skips the
        // welcome screens.
        AppFlows.launch(); // the app again: the user is still logged in
        home = AppFlows.next(BaseActivity.class);
        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        sensor.advertise(false);
        AppFlows.idle(2000);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.auto_connect_device)));
        assertTrue(sensorConnected());
    }

    // ---- 3. settings ----

    @Test
    public void settingsSwitchesLanguageRunOptionsTermsAndLogsOut() {
        BaseActivity home = home();
        openSettings(home);
        View settings = screen(home).getView();
        ((SwitchCompat) settings.findViewById(R.id.switchIAT)).performClick();
        ((SwitchCompat) settings.findViewById(R.id.switchPortrait)).performClick();
        // Both switches persist through SharedManager.
        assertTrue(SharedManager.getInstance().getIATStatus());
        assertTrue(SharedManager.getInstance().getPortraitStatus());
        tap(settings, R.id.btnTerms);
        // The terms button opens WebActivity; the Java code does not press back, so settings is
        // still the same view object for the language step.
        AppFlows.next(WebActivity.class);

        RecyclerView languages = settings.findViewById(R.id.rvLanguage);
        // Picking the second language row stores "Chinese" as the locale and starts a new
        // BaseActivity, whose title and run tab label are then read in Chinese.
        languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLanguageName).performClick();
        AppFlows.idle(100);
        assertEquals("Chinese", SharedManager.getInstance().getLocale());
        home = AppFlows.next(BaseActivity.class);
        assertEquals("支持的应用", text(home.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("跑步", ((TextView) ((ViewGroup) home.findViewById(R.id.action_run)).getChildAt(1)).getText().toString());

        // Logging out from the new home clears the stored user id to 0 and the cached user's name,
        // and opens WelcomeActivity.
        openSettings(home);
        tap(screen(home).getView(), R.id.btnLogOut);
        AppFlows.next(WelcomeActivity.class);
        assertEquals(0, SharedManager.getInstance().getUser_Id());
        assertNull(UserDataManager.getInstance().userDataModel.getName());
    }

    @Test
    public void studioSettingsOpenOnlyWithTheOwnerCode() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity welcome = AppFlows.launch();
        welcome.findViewById(R.id.btnStudioMode).performClick();
        StudioFormActivity form = AppFlows.next(StudioFormActivity.class);
        View root = form.getWindow().getDecorView();
        AppFlows.fillStudioForm(root);
        tap(root, R.id.btnSignUp);
        BaseActivity home = AppFlows.next(BaseActivity.class);

        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        // In studio mode the sensor pop-up has a settings icon, and it opens a second sheet that
        // asks for the owner code.
        tap(sheet(home), R.id.imgopensetting);
        View code = sheet(home);
        AppFlows.type(code, R.id.etUpdateName, "wrong1");
        tap(code, R.id.btnContinue);
        // A wrong code only shows a toast and leaves the current screen in place; the code entered
        // at sign-up opens settings with the studio section visible.
        assertEquals(home.getString(R.string.wrongCode), ShadowToast.getTextOfLatestToast());
        assertFalse(screen(home) instanceof SettingFragment);
        AppFlows.type(code, R.id.etUpdateName, "gym123");
        tap(code, R.id.btnContinue);
        assertTrue(screen(home) instanceof SettingFragment);
        View settings = screen(home).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutStudio).getVisibility());

        tap(settings, R.id.btnStudioDetails);
        AppFlows.next(StudioFormActivity.class);
        // A new owner code typed in settings is written to the database for the current studio id,
        // which the last line reads back.
        AppFlows.type(settings, R.id.etOwnerPassword, "newcode1");
        tap(settings, R.id.btnOwnerPassword);
        assertEquals("newcode1", new DatabaseHelper(home).getStudioOwner(SharedManager.getInstance().getStudio_id()).getPassword());
    }

    // ---- 4. sharing ----

    private static void sharedImage(Intent chooser, String name) {
        // The chooser wraps the real share intent in EXTRA_INTENT, so its action, type and streams
        // are read from that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the first image is checked: a content URI from the app's FileProvider whose path
        // ends with the file name, and a non-empty file of that name in external storage.
        Uri image = images.get(0);
        assertEquals("content", image.getScheme());
        assertEquals("com.elvotor.moonrunapp.fileprovider", image.getAuthority());
        assertTrue(image.getPath().endsWith(name));
        assertTrue(new File(Environment.getExternalStorageDirectory(), name).length() > 0);
    }

    @Test
    public void profileAndHistoryScreenshotsGoToTheShareChooser() {
        BaseActivity home = home();
        tab(home, R.id.action_my_profile);
        // Without the storage permission the share asks for it; once granted, the next tap shares.
        tap(home.getWindow().getDecorView(), R.id.navRightImage);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.msg_storage_permission)));
        // The first tap only asks for the write permission and shows a toast; the second tap,
        // after the grant, starts the chooser.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(home.getWindow().getDecorView(), R.id.navRightImage);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sharedImage(chooser, "StatsScreenShotSummary.jpg");

        tap(screen(home).getView(), R.id.btnWorkoutHistory);
        // On the history screen the share button moves to the left side of the top bar.
        tap(home.getWindow().getDecorView(), R.id.navLeftImage); // share in the history's top bar
        AppFlows.idle(200);
        sharedImage(shadowOf(app).getNextStartedActivity(), "WorkoutHistory.jpg");
    }

    // ---- 5. version check ----

    /** Starts the stand-in server with the stored data but this minimum version allowed. */
    private static void serveMinimumVersion(String version) throws IOException {
        // Copies the top-level files of stubs/server-data into a new temp directory and skips
        // subdirectories. listFiles returns null when that directory is missing, which makes the
        // loop throw NullPointerException.
        Path data = Files.createTempDirectory("server-data");
        for (File file : new File("stubs/server-data").listFiles()) {
            if (file.isFile()) Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        // Files.write truncates, so this replaces any copied firmware.json; version is spliced in
        // unquoted, so it must be valid JSON, and "2.0" becomes a number.
        Files.write(data.resolve("firmware.json"), ("{\"firmwareUpdateVersion\": 1, \"firmwareDownloadURL\": \"firmware/x.zip\","
                + " \"minimumVersionAllowed\": " + version + ","
                + " \"androidAppUrl\": \"https://store.example/moonrun\"}").getBytes(StandardCharsets.UTF_8));
        // The property is set before start so that the start can already read it; tearDown clears
        // it again.
        System.setProperty(StubServer.DATA_PROPERTY, data.toString());
        StubServer.start();
    }

    @Test
    public void anOutdatedVersionOffersTheStoreLink() throws IOException {
        // Against a minimum of 2.0 the app is expected to be outdated, so the update sheet appears
        // on the home screen and its button opens androidAppUrl.
        serveMinimumVersion("2.0");
        WelcomeActivity welcome = AppFlows.launch();
        // Waits until the server's answer has filled androidAppUrl before signing up, so the check
        // has data when home opens.
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.androidAppUrl != null);
        BaseActivity home = AppFlows.saveProfile(AppFlows.signUp(welcome, "ann@run.example", "secret12"), "1990-02-03");
        tap(sheet(home), R.id.btnUpdate);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://store.example/moonrun"), store.getData());
    }

    @Test
    public void aReturningUserIsCheckedOnTheServersLateAnswer() throws IOException {
        // First creates the account, so the later launch is a returning user who skips the welcome
        // screens.
        home();
        serveMinimumVersion("1.7");
        // The server answers 1500 ms late, and the update sheet is expected on the home screen
        // that opened in the meantime.
        StubServer.answerLate(1500);
        // Clearing general data makes the launch behave like a new start with no version answer
        // yet.
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData(); // a new start
        AppFlows.launch();
        BaseActivity home = AppFlows.next(BaseActivity.class);
        assertNotNull(sheet(home).findViewById(R.id.btnUpdate));
    }

    // ---- 6. the device test screen ----

    @Test
    public void deviceTestScreenSwitchesModeAndListsTheSensorsActions() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInSensor sensor = StandInSensor.runningSensor(SENSOR, "MoonRun 7");
        BaseActivity home = home();
        connect(home, sensor);
        openSettings(home);
        tap(screen(home).getView(), R.id.btnDeviceTest);
        TestingRunnerActivity test = AppFlows.next(TestingRunnerActivity.class);
        // With raw-data mode off, this movement from the sensor is listed as one action row
        // reading "JUMP #1".
        sensor.sendMovement(false, 1, 0, 0, 0);
        AppFlows.idle(100);
        ListView actions = test.findViewById(R.id.lvActions);
        assertEquals(1, actions.getAdapter().getCount());
        assertEquals("JUMP #1", text(actions.getAdapter().getView(0, null, actions), R.id.tvAction));

        SwitchCompat mode = test.findViewById(R.id.swAlgorithm);
        // Switching to raw-data mode sets the flag and clears the action list; switching back
        // resets the flag.
        mode.performClick();
        assertTrue(UserDataManager.getInstance().isUseRawDataMode);
        assertEquals(0, actions.getAdapter().getCount());
        mode.performClick();
        assertFalse(UserDataManager.getInstance().isUseRawDataMode);
    }

    // ---- 7. slips ----

    @Test
    public void afterARunTheTopBarFollowsTheSensorAgain() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInSensor sensor = StandInSensor.runningSensor(SENSOR, "MoonRun 7");
        BaseActivity home = home();
        connect(home, sensor);
        // The countdown plays its sound through MediaPlayer, which Robolectric plays for known media only.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.sound_3_2_1_go), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Marks the running tutorial as seen, so start opens RunnerScreenActivity directly.
        SharedManager.getInstance().setTutorialRunningScreenDisplayed(true);
        tab(home, R.id.action_run);
        home.findViewById(R.id.btnStartWorkout).performClick();
        AppFlows.idle(100);
        RunnerScreenActivity run = AppFlows.next(RunnerScreenActivity.class);
        // The countdown runs on the wall clock; at its end the run starts and takes the connection callback.
        long end = System.currentTimeMillis() + 20000;
        while (run.findViewById(R.id.imvBack).getVisibility() == View.VISIBLE) {
            assertTrue("the run did not start", System.currentTimeMillis() < end);
            AppFlows.idle(50);
            Thread.sleep(20);
        }
        // Resumes home as if the user came back, so its top bar has to follow the sensor again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home); // back home after the run

        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        // Unlinking after the run still has to reset the icon to searching and empty the paired
        // list.
        row(sheet(home), R.id.lvPaired, 0).findViewById(R.id.imvOptionCumUnLink).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertSensorIcon(home, "searching_new.gif");
        assertEquals(0, rows(sheet(home), R.id.lvPaired));
    }

    @Test
    public void closingThePopUpStopsTheScan() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BaseActivity home = home();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        // Opening the pop-up registers at least one scan callback on the shadow scanner, and
        // closing it with imvClose removes them all.
        assertFalse(shadowOf(scanner).getScanCallbacks().isEmpty());
        tap(sheet(home), R.id.imvClose);
        assertNull(sheet(home));
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    @Test
    public void aSensorOnlyListedIsNotConnectedByItselfLater() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A second sensor address, never tapped, checks that merely listing a sensor does not
        // connect it.
        StandInSensor other = StandInSensor.runningSensor("C0:11:22:33:44:77", "MoonRun 8");
        BaseActivity home = home();
        // Two rounds: each time the pop-up opens, the sensor is listed exactly once and stays
        // unconnected after 2000 ms, and the pop-up is then closed.
        for (int time = 0; time < 2; time++) {
            tap(home.getWindow().getDecorView(), R.id.navLeftImage);
            other.advertise(false);
            AppFlows.idle(2000);
            assertFalse(sensorConnected());
            assertEquals(1, rows(sheet(home), R.id.lvDevices));
            tap(sheet(home), R.id.imvClose);
        }
    }

    @Test
    public void pullToRefreshEmptiesTheListAndTheScanFillsItAgain() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInSensor sensor = StandInSensor.runningSensor(SENSOR, "MoonRun 7");
        BaseActivity home = home();
        tap(home.getWindow().getDecorView(), R.id.navLeftImage);
        View popUp = sheet(home);
        ListView devices = popUp.findViewById(R.id.lvDevices);
        sensor.advertise(false);
        AppFlows.idle(600);
        assertEquals(1, devices.getCount());

        // The pull: the spinner's settle animation, which needs drawn frames, ends in this call.
        SwipeRefreshLayout pulled = popUp.findViewById(R.id.swipe_refresh_layout);
        // Calls the layout's refresh listener directly through its private mListener field; the
        // refresh empties the list, and a new advertisement adds the sensor again.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pulled, "mListener").onRefresh();
        AppFlows.idle(100);
        assertEquals(0, devices.getCount());

        sensor.advertise(false);
        AppFlows.idle(600);
        assertEquals(1, devices.getCount());
    }
}
