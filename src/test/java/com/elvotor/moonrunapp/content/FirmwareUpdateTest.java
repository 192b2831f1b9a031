/*
 * Runs the firmware update screen end to end on Robolectric against StubServer and a
 * StandInSensor. setUp starts both, opens the home screen after the start-up load, and records in
 * actions every action the screen sends to the DFU service. Tests connect the sensor from the apps
 * tab, open FirmwareUpdateFragment from the profile settings and tap the top button to download.
 * They then send local broadcasts shaped like the DFU service's progress and error broadcasts to
 * check how the screen answers. The started service intent and the downloaded file are checked
 * against the server's zip, and a toast marks the end of each download.
 */
package com.elvotor.moonrunapp.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.dfu.DfuService;
import com.elvotor.moonrunapp.fragments.navigation.FirmwareUpdateFragment;
import com.elvotor.moonrunapp.fragments.navigation.SettingFragment;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.StubServer;
import com.elvotor.moonrunapp.stubs.sensor.StandInSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The sensor's firmware update against the stand-in server and sensor: the check, the download,
 * the start of the Nordic DFU and the screen's answers to what the DFU service broadcasts, and
 * the troubleshoot search for a sensor left in DFU mode.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Used both for the running sensor and in every broadcast, so each broadcast names the device
     * the DFU was started for.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";

    private Application app;
    private StandInSensor sensor;
    private BaseActivity home;
    /**
     * Filled by the receiver registered in setUp, in arrival order; each entry is the intent's
     * EXTRA_ACTION, or -1 when it has none.
     */
    private final List<Integer> actions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserDataManager.getInstance().generalData = UserDataManager.getInstance().new GeneralData(); // a new process
        // Granted before any screen opens, so the sensor scans do not wait on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The sensor exists from the start but is only seen once advertise is called.
        sensor = StandInSensor.runningSensor(ADDRESS, "MoonRun 7");
        StubServer.start();
        home = AppFlows.openHomeAsNewUserAfterLoad("ann@run.example");
        // What the screen asks of the DFU service (pause, resume, abort).
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra(DfuBaseService.EXTRA_ACTION, -1));
            }
        }, new IntentFilter(DfuBaseService.BROADCAST_ACTION));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The sensor pop-up from the apps tab's top bar: the sensor advertises and the user taps its row. */
    private void connectSensor() {
        tap(R.id.action_apps);
        home.findViewById(R.id.navLeftImage).performClick();
        AppFlows.idle(100);
        // false sends an ordinary advertisement; the troubleshoot test passes true for a sensor in
        // DFU mode.
        sensor.advertise(false);
        AppFlows.idle(600);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.lvDevices);
        // The row is built straight from the adapter rather than taken from the ListView, so no
        // layout pass of the dialog is needed.
        View row = devices.getAdapter().getView(0, null, devices);
        row.findViewById(R.id.layoutConnectTap).performClick();
        // Two seconds let the connection finish before checkDeviceConnectedOrNot is asked.
        AppFlows.idle(2000);
        assertTrue(home.checkDeviceConnectedOrNot());
    }

    /** Profile tab, its settings icon, then the firmware row. */
    private FirmwareUpdateFragment openFromSettings() {
        home.findViewById(R.id.action_my_profile).performClick();
        AppFlows.idle(100);
        home.findViewById(R.id.navLeftImage).performClick();
        AppFlows.idle(100);
        home.findViewById(R.id.btnFirmwareUpdate).performClick();
        AppFlows.idle(2500); // the check takes 2 s
        // The cast fails at once if the firmware row opened any other fragment.
        return (FirmwareUpdateFragment) shown();
    }

    private Object shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.layoutBase);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        AppFlows.idle(100);
    }

    private void broadcast(String action, int data) {
        // Shaped like the DFU service's own broadcasts: the device address and an int in
        // EXTRA_DATA, sent through the same LocalBroadcastManager instance.
        Intent intent = new Intent(action);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS);
        intent.putExtra(DfuBaseService.EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        AppFlows.idle(100);
    }

    /** Taps download and waits until the download has ended and the DFU service was asked to start, or not. */
    private Intent download() {
        // Reset first so that the wait below ends on this download's toast and not on an earlier
        // one.
        ShadowToast.reset();
        tap(R.id.btnTopLayout);
        // A toast is shown whether the download succeeds or fails, so it marks the end either way;
        // a fixed delay could check the started service too early.
        AppFlows.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Null when no service was started, as after a failed download.
        return shadowOf(app).getNextStartedService();
    }

    private void assertDfuStarted(Intent service, String address) throws Exception {
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(address, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals("MoonRun 7", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        File zip = new File(service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // The download must land in the app's files dir under this fixed name and match the served
        // zip byte for byte, which a truncated file would not.
        assertEquals(new File(app.getFilesDir(), "firmwareLatestVersion.zip"), zip);
        // The path is relative to the test's working directory, where the server's data files are
        // kept.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/firmware/moonrun_firmware_5.zip")),
                Files.readAllBytes(zip.toPath()));
    }

    @Test
    public void updateFromSettingsDownloadsAndStartsTheDfu() throws Exception {
        // A sensor at '3' against the server's 5.0 makes an update available;
        // upToDateSensorShowsSo sets '5' and gets none.
        sensor.setFirmwareVersion('3');
        // 76 passes the battery check on the download tap; lowBatteryShowsItsMessage uses 40 and
        // is refused.
        sensor.setBattery(76);
        connectSensor();
        openFromSettings();
        assertEquals("Firmware version 5.0", text(R.id.tvTopTitle));
        assertEquals("Firmware 5 makes speed readings steadier.", text(R.id.tvTopDesc));

        Intent service = download();
        assertEquals("Firmware downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((ProgressBar) home.findViewById(R.id.progressBarState)).getProgress());
        assertDfuStarted(service, ADDRESS);
        // While the DFU runs, the same top button cancels instead of downloading.
        assertEquals("Cancel", text(R.id.btnTopLayout));

        // PROGRESS_STARTING and PROGRESS_COMPLETED are special progress values, not percentages,
        // so the screen must tell them apart from a plain 42.
        broadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_STARTING);
        assertEquals("Uploading…", text(R.id.tvTopLyLast));
        broadcast(DfuBaseService.BROADCAST_PROGRESS, 42);
        assertEquals("42%", text(R.id.progressPercent));
        broadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("Firmware update completed", ShadowToast.getTextOfLatestToast());
        // Completion closes the update screen back to settings.
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void dfuErrorShowsAndCancellingAbortsTheDfu() throws Exception {
        sensor.setFirmwareVersion('3');
        connectSensor();
        openFromSettings();
        assertDfuStarted(download(), ADDRESS);

        broadcast(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_FILE_INVALID);
        // The message argument shows the actual text if the check fails.
        assertTrue(text(R.id.tvTopLyLast), text(R.id.tvTopLyLast).startsWith("Error: "));

        // The failed DFU has ended: the top button downloads and starts it again.
        assertEquals("Download update", text(R.id.btnTopLayout));
        // A second download and DFU start succeed, so a failed DFU leaves nothing behind that
        // blocks a retry.
        assertDfuStarted(download(), ADDRESS);

        // Cancel pauses the transfer and asks; yes aborts it, and the service's abort ends the screen.
        tap(R.id.btnTopLayout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlows.idle(100);
        // The order is checked as well: pause first, then abort, and no other action sent.
        assertEquals(List.of(DfuBaseService.ACTION_PAUSE, DfuBaseService.ACTION_ABORT), actions);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_ABORTED);
        assertEquals("Firmware update cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void upToDateSensorShowsSo() {
        sensor.setFirmwareVersion('5');
        connectSensor();
        openFromSettings();
        // The version check alone sets this text; no tap is needed.
        assertEquals("Your firmware is up to date", text(R.id.tvLoading));
    }

    @Test
    public void lowBatteryShowsItsMessage() {
        sensor.setFirmwareVersion('3');
        sensor.setBattery(40);
        connectSensor();
        openFromSettings();
        // The battery check runs on the download tap, before any download: no service starts and
        // the screen goes back to settings.
        tap(R.id.btnTopLayout);
        assertEquals("Please keep the device charging during the update", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void runTabOffersTheNewerFirmware() {
        sensor.setFirmwareVersion('3');
        connectSensor();
        home.findViewById(R.id.action_run).performClick();
        AppFlows.idle(600);
        ViewPager pager = home.findViewById(R.id.container);
        // Forced to page 0 so the button below belongs to the free-style page.
        pager.setCurrentItem(0); // free style
        AppFlows.idle(600);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.btnStartWorkout).performClick();
        AppFlows.idle(100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer leads to the same update screen as settings and its 2 s check, hence
        // the 2500 ms idle.
        AppFlows.idle(2500);
        assertTrue(shown() instanceof FirmwareUpdateFragment);
        assertEquals("Firmware version 5.0", text(R.id.tvTopTitle));
    }

    @Test
    public void failedOrPartialDownloadIsReportedAndOnlyACompleteFileGoesOn() throws Exception {
        sensor.setFirmwareVersion('3');
        connectSensor();
        openFromSettings();
        // The port is kept so the server can return on the same address, matching the download URL
        // the screen already holds.
        int port = URI.create(StubServer.getBaseUrl()).getPort();

        // The server cannot be reached: no file.
        StubServer.stop();
        // With the server stopped the download fails with an error toast and starts no service.
        assertNull(download());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));

        // The connection drops part of the way through the file.
        StubServer.start(port);
        // Makes firmware downloads stop part of the way through; -1 further down lifts this.
        StubServer.cutFirmwareDownloads(4000);
        // A short file must not reach the DFU: the result is an error toast and no started
        // service.
        assertNull(download());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));

        StubServer.cutFirmwareDownloads(-1);
        assertDfuStarted(download(), ADDRESS);
    }

    @Test
    public void troubleshootSearchesUntilASensorInDfuMode() throws Exception {
        openFromSettings(); // no sensor connected
        // The bottom layout holding the troubleshoot button shows because no sensor is connected.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lyBottom).getVisibility());
        // A device that advertises but is not the MoonRun sensor, so the search has something to
        // skip.
        StandInSensor strap = StandInSensor.heartRateStrap("C0:11:22:33:44:66", "Strap 9");

        // Only an unrelated device around: the scan ends with the support message.
        ShadowToast.reset();
        tap(R.id.btnDeviceTroubleshoot);
        strap.advertise(false);
        // Long enough for the troubleshoot scan to end having seen only the strap.
        AppFlows.idle(4100);
        assertEquals("Firmware update is not supported on this device", ShadowToast.getTextOfLatestToast());

        // Tried again, with the sensor in DFU mode after the same unrelated device.
        tap(R.id.btnDeviceTroubleshoot);
        strap.advertise(false);
        // The strap advertises first, so the search has to pass over it to reach the sensor in DFU
        // mode.
        sensor.advertise(true);
        AppFlows.idle(600);
        assertEquals("Connecting to the device…", ShadowToast.getTextOfLatestToast());
        // Covers the connection and the version check, after which the screen offers 5.0 as it
        // does for a connected sensor.
        AppFlows.idle(4000);
        assertEquals("Firmware version 5.0", text(R.id.tvTopTitle));
        // The DFU targets the address found in DFU mode, the sensor's own.
        assertDfuStarted(download(), ADDRESS);
    }

    @Test
    public void leavingWhileTheCheckRunsKeepsTheAppUp() {
        sensor.setFirmwareVersion('3');
        connectSensor();
        home.findViewById(R.id.action_my_profile).performClick();
        AppFlows.idle(100);
        tap(R.id.navLeftImage);
        tap(R.id.btnFirmwareUpdate);
        home.onBackPressed(); // within the check's 2 s
        AppFlows.idle(2500);
        // The check's late result must neither crash the app nor reopen the screen; settings stays
        // shown.
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void cancellingDuringTheDownloadStartsNoDfu() throws Exception {
        sensor.setFirmwareVersion('3');
        connectSensor();
        openFromSettings();
        // Delays the server's answers by 1000 ms, so the cancel arrives while the download is
        // still running.
        StubServer.answerLate(1000); // a slow network
        home.findViewById(R.id.btnTopLayout).performClick(); // the download starts
        home.findViewById(R.id.btnTopLayout).performClick(); // and is asked to cancel
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download's task has ended and handed on its result once a task queued after it runs.
        CountDownLatch ended = new CountDownLatch(1);
        // AsyncTask.execute runs on the serial default executor, so this runnable can only run
        // after the download task; the latch proves that task is done.
        AsyncTask.execute(ended::countDown);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // Lets the task's result reach the main thread before the checks.
        AppFlows.idle(100);
        assertNull(shadowOf(app).getNextStartedService());
        // After a cancel the button offers the download again, and no DFU was started.
        assertEquals("Download update", text(R.id.btnTopLayout));
        home.onBackPressed();
        AppFlows.idle(100);
        assertTrue(shown() instanceof SettingFragment);
    }
}
