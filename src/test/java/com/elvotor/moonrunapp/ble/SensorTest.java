/*
 * Robolectric tests of the Bluetooth path for a running sensor and a heart-rate strap, both
 * StandInSensor devices on Robolectric's Bluetooth shadows. Each test scans with ScannerViewModel
 * and hands the discovered list to the MoonRunManager held by RaceManager. It then connects and
 * lets the main looper run until setup ends, and drives notifications from the device. The checks
 * cover connection-state callbacks, BLEEvent and JSON pairs kept in arrival order, and the bytes
 * the app wrote to given characteristics. Tests switch raw-data mode on through UserDataManager,
 * and it is switched off after each test.
 */
package com.elvotor.moonrunapp.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.profile.MoonRunManager;
import com.elvotor.moonrunapp.architecture.profile.callback.BleConnectionStateCallback;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerViewModel;
import com.elvotor.moonrunapp.ble.events.BLEEvent;
import com.elvotor.moonrunapp.helper.CommonCode;
import com.elvotor.moonrunapp.model.DeviceType;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.sensor.StandInSensor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The running sensor and heart-rate strap through the app's scanner, MoonRunManager and BLE
 * callbacks, with the stand-in sensor on Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private Application app;
    private MoonRunManager manager;
    private StandInSensor sensor;
    private StandInSensor strap;
    /**
     * events and payloads are appended together by the listener, so the same index in each belongs
     * to one call; first() relies on that pairing.
     */
    private final List<String> states = new ArrayList<>();
    private final List<BLEEvent> events = new ArrayList<>();
    private final List<JSONObject> payloads = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = RaceManager.getInstance().getMoonRunManagerInstance();
        // Distinct addresses let scanFor pick each device out of a scan list by address.
        sensor = StandInSensor.runningSensor("C0:11:22:33:44:55", "MoonRun 7");
        strap = StandInSensor.heartRateStrap("C0:11:22:33:44:66", "Strap 9");
    }

    @After
    public void tearDown() {
        // Several tests turn raw mode on, and it must not carry into the next test.
        UserDataManager.getInstance().isUseRawDataMode = false;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scans as the sensor popup does and hands the list to the manager as BLEBaseActivity's observer does. */
    private DiscoveredBluetoothDevice scanFor(StandInSensor device) {
        ScannerViewModel scanner = new ScannerViewModel(app);
        scanner.startScan();
        // Advertising after startScan and letting 600 ms of looper time pass gives the scanner
        // time to receive the result before stopScan.
        device.advertise(false);
        idle(600);
        scanner.stopScan();
        manager.devicesDiscovered = scanner.getDevices().getValue();
        for (DiscoveredBluetoothDevice found : manager.devicesDiscovered) {
            if (found.getAddress().equals(device.getDevice().getAddress())) return found;
        }
        return null;
    }

    /** BLEBaseActivity.ContainerCode.connectToDevice, then the GATT setup. */
    private void connect(StandInSensor device) {
        DiscoveredBluetoothDevice found = scanFor(device);
        // The connect path must accept the found device first, here with null as the second
        // argument.
        assertTrue(manager.canDeviceConnect(found, null));
        manager.connectWith(true, found);
        // Looper time for the connection, service discovery and the app's setup writes to finish.
        idle(2000);
    }

    private void listen() {
        manager.setOnBALEEventListeners((event, data) -> {
            events.add(event);
            payloads.add(data);
        });
    }

    private JSONObject first(BLEEvent event) {
        // Fails with the whole event list in the message; otherwise returns the payload of the
        // earliest matching event.
        assertTrue(event + " in " + events, events.contains(event));
        return payloads.get(events.indexOf(event));
    }

    @Test
    public void scannerFindsSensorAndStrap() {
        DiscoveredBluetoothDevice found = scanFor(sensor);
        assertNotNull(found);
        assertEquals(DeviceType.RunningSpeedCadence, found.deviceType);
        assertEquals("MoonRun 7", found.getName());
        found = scanFor(strap);
        assertEquals(DeviceType.HeartRate, found.deviceType);
        assertEquals("Strap 9", found.getName());
    }

    @Test
    public void connectingReportsStateBatteryAndFirmware() {
        sensor.setBattery(76);
        // The app is expected to report this firmware as 3.0 in generalData once connected.
        sensor.setFirmwareVersion('3');
        manager.setmBleConnectionStateCallback(new BleConnectionStateCallback() {
            public void onDeviceConnectionEstablished(DiscoveredBluetoothDevice device) { states.add("connected " + device.getName()); }
            public void onDeviceDisconnected(DiscoveredBluetoothDevice device) { states.add("disconnected " + device.getName()); }
            public void onDeviceConnecting(DiscoveredBluetoothDevice device) { states.add("connecting " + device.getName()); }
            public void onDeviceBatteryLevelChange(DiscoveredBluetoothDevice device, int percentage) { states.add("battery " + device.getName() + " " + percentage); }
        });
        connect(sensor);
        assertTrue(states.toString(), states.contains("connected MoonRun 7"));
        assertTrue(states.toString(), states.contains("battery MoonRun 7 76"));
        assertEquals(3.0, UserDataManager.getInstance().generalData.getCurrentFirmwareVersionValue(), 0);
    }

    @Test
    public void speedAndHeartRateReachTheListener() throws Exception {
        connect(sensor);
        connect(strap);
        listen();
        long start = System.currentTimeMillis();
        sensor.sendSpeed(10.8); // 3 m/s
        idle(100);
        Thread.sleep(300); // the app measures the distance by the wall clock
        sensor.sendSpeed(10.8);
        strap.sendHeartRate(142);
        idle(100);
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        assertEquals(Arrays.asList(BLEEvent.IncreaseDistance, BLEEvent.IncreaseDistance, BLEEvent.UpdateHeartRate), events);
        // The first reading adds no distance.
        assertEquals(0.0, payloads.get(0).getDouble("DistanceDoubleValue"), 0);
        assertEquals(10.8, payloads.get(1).getDouble("SpeedDoubleValue"), 0.01);
        double distance = payloads.get(1).getDouble("DistanceDoubleValue");
        // At 3 m/s the distance must be at least 0.9 m for the 0.3 s slept, and at most 3 m for
        // each second from start to after the strap reading. For example, 0.42 s elapsed allows up
        // to 1.26 m.
        assertTrue("distance " + distance, distance >= 3 * 0.3 && distance <= 3 * seconds);
        assertEquals(142.0, payloads.get(2).getDouble("HeartRateDoubleValue"), 0);
    }

    @Test
    public void movementCountersReachTheListener() throws Exception {
        connect(sensor);
        listen();
        // With every count at 1, the check holds whichever argument feeds which counter.
        sensor.sendMovement(false, 1, 1, 1, 1);
        idle(100);
        for (BLEEvent event : new BLEEvent[]{BLEEvent.JumpCounterStatus, BLEEvent.SquatCounterStatus,
                BLEEvent.TurnsCounterStatusRight, BLEEvent.TurnsCounterStatusLeft}) {
            assertEquals(1, first(event).getInt("CounterData"));
        }
    }

    @Test
    public void movementShowsItsHint() throws Exception {
        // Turns on the body hints, so the jump count produces MSG_SHOW carrying the
        // R.string.msg_jump id.
        CommonCode.getInstance().willShowBodyMessage = true;
        connect(sensor);
        listen();
        sensor.sendMovement(false, 1, 0, 0, 0);
        idle(100);
        assertEquals(R.string.msg_jump, first(BLEEvent.MSG_SHOW).getInt("MSG_SHOW"));
    }

    @Test
    public void connectingSetsTheClockAndKeepsTheDeviceLogs() {
        connect(sensor);
        // Connecting must make exactly one write to this characteristic, which the test name ties
        // to setting the sensor's clock.
        assertEquals(1, sensor.writesTo(UUID.fromString("6E4000E2-B5A3-F393-E0A9-E50E24DCCA9E")).size());
        for (byte[] write : sensor.writesTo(UUID.fromString("6E4000D2-B5A3-F393-E0A9-E50E24DCCA9E"))) {
            assertFalse(Arrays.equals(new byte[]{1, 4, 4}, write)); // the clear-storage command
        }
    }

    @Test
    public void aSensorWithoutTheMovementServiceConnectsAndReportsSpeed() throws Exception {
        // The sensor leaves out the service with this UUID; connecting and speed reports must
        // still work without it.
        sensor.withoutService("6E4000F1-B5A3-F393-E0A9-E50E24DCCA9E");
        connect(sensor);
        listen();
        sensor.sendSpeed(10.8);
        idle(100);
        assertEquals(10.8, first(BLEEvent.IncreaseDistance).getDouble("SpeedDoubleValue"), 0.01);
    }

    @Test
    public void rawModeWritesStartAndStop() {
        UserDataManager.getInstance().isUseRawDataMode = true;
        connect(sensor);
        List<byte[]> writes = sensor.writesTo(StandInSensor.RAW_START_STOP);
        // Clearing drops the writes made while connecting. The later size of 2 relies on
        // StandInSensor adding the writes from raceStart and raceEnd to this same list.
        writes.clear();
        manager.raceStart();
        idle(100);
        manager.raceEnd();
        idle(100);
        assertEquals(2, writes.size());
        assertArrayEquals(new byte[]{1, 1, 1}, writes.get(0));
        assertArrayEquals(new byte[]{1, 1, 0}, writes.get(1));
    }

    private void sendRawFrames(int count, int x) {
        // Only the first value varies and the other five are 0; the looper runs once after the
        // whole batch.
        for (int i = 0; i < count; i++) sensor.sendRaw(x, 0, 0, 0, 0, 0);
        idle(100);
    }

    @Test
    public void rawLowByteIsReadUnsigned() {
        UserDataManager.getInstance().isUseRawDataMode = true;
        connect(sensor);
        listen();
        // 0x0080 and 0xFF80 share the low byte 0x80 and differ only in the high byte. Reading that
        // low byte as signed would turn 128 into a negative x, and the first batch must not be
        // reported as upside down.
        sendRawFrames(40, 0x0080); // x = 128, held right side up
        assertFalse(events.contains(BLEEvent.DeviceUpsideDown));
        sendRawFrames(40, -128); // 0xFF80, upside down
        assertTrue(events.contains(BLEEvent.DeviceUpsideDown));
    }

    @Test
    public void rawJumpCarriesTheHelpersCount() throws Exception {
        UserDataManager.getInstance().isUseRawDataMode = true;
        connect(sensor);
        listen();
        // Forty quiet frames at 1000, two at 22000 as the peak, then twenty quiet frames; the
        // listener must get a JumpCounterStatus with a count of 1.
        sendRawFrames(40, 1000);
        sendRawFrames(2, 22000); // a jump's peak, then quiet
        sendRawFrames(20, 1000);
        assertEquals(1, first(BLEEvent.JumpCounterStatus).getInt("CounterData"));
    }
}
