/*
 * Drives two Nordic BleManager instances, one for devices typed HeartRate and one for
 * RunningSpeedCadence devices, and forwards what they receive to a single managerCallbacks object
 * that the abstract initCallBacks must set. connectWith picks the manager by device type. On each
 * connection, isRequiredServiceSupported fills that manager's characteristics, and initialize then
 * subscribes to notifications, reads battery and firmware, and writes the current time. The
 * data-callback fields turn notifications into calls on managerCallbacks. The raw-data-mode flag
 * in UserDataManager chooses raw or processed streams, raceStart and raceEnd send the raw start
 * and stop writes, and event-log callbacks write and upload files through bleFileOperationHelper,
 * gated by isNewDevice.
 */
package com.elvotor.moonrunapp.architecture.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.profile.MoonRunManager.UDIDApp;
import com.elvotor.moonrunapp.architecture.profile.battery.BatteryLevelDataCallback;
import com.elvotor.moonrunapp.architecture.profile.custom.Characteristic;
import com.elvotor.moonrunapp.architecture.profile.event.EventReadDataCallBack;
import com.elvotor.moonrunapp.architecture.profile.firewareDeviceInfo.FirmwareVersionDataCallback;
import com.elvotor.moonrunapp.architecture.profile.hr.HeartRateMeasurementDataCallback;
import com.elvotor.moonrunapp.architecture.profile.raw.RawDataCallback;
import com.elvotor.moonrunapp.architecture.profile.rsc.JumpSquatTurnsMeasurmentDataCallBack;
import com.elvotor.moonrunapp.architecture.profile.rsc.RunningSpeedAndCadenceMeasurementDataCallback;
import com.elvotor.moonrunapp.ble.BLEFileOperationHelper;
import com.elvotor.moonrunapp.ble.events.BLEDeviceActionsListener;
import com.elvotor.moonrunapp.ble.events.BodyMode;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.log.LogSession;

public abstract class BleDataHandler {
    //<editor-fold desc="Private Members">
    private BLEDeviceManagerInner mBleDeviceManagerInner, mBleDeviceManagerInnerHeartRate;
    private Context mContext;
    BLEDeviceActionsListener mBleDeviceActionsListener;
    //</editor-fold>

    //<editor-fold desc="internal Class">
    //<editor-fold desc="BLEDeviceManagerInner">
    private class BLEDeviceManagerInner extends BleManager<MoonRunManagerCallbacks> {
        /**
         * Filled by isRequiredServiceSupported, with one slot per discovered characteristic. A
         * slot stays null when its service is absent, and initialize checks each slot before using
         * it.
         */
        Characteristic mCharacteristic;
        /**
         * Set by connectWithDevice before connecting, so clearCharacteristicsWithDeviceType can
         * tell which manager a device belongs to.
         */
        String connectedDeviceAddress = "";

        BLEDeviceManagerInner(Context context) {
            super(context);

            mCharacteristic = new Characteristic();

        }

        @NonNull
        @Override
        protected BleManagerGattCallback getGattCallback() {
            return mGattCallback;
        }

        /**
         * Per connection, the library calls isRequiredServiceSupported to fill mCharacteristic and
         * then initialize to queue requests on those characteristics. onDeviceDisconnected empties
         * them, so the next connection starts from a fresh discovery.
         */
        private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

            @Override
            protected void initialize() {

                // The heart-rate branch runs once per heart-rate connection: connectWith resets
                // isHeartRateSubscribed to false, and this sets it true, so a later initialize on either
                // manager falls through to the sensor setup below.
                if (mCharacteristic.heartRate != null && isHeartRateSubscribed == false) {
                    setNotificationCallback(mCharacteristic.heartRate).with(heartRateMeasurementDataCallback);
                    enableNotifications(mCharacteristic.heartRate).enqueue();

                    isHeartRateSubscribed = true;
                    // a heart rate sensor only needs its measurement notifications
                    return;
                } else {
                    // The two modes are exclusive. Raw mode subscribes only to the raw stream, and
                    // otherwise the RSC and movement notifications are enabled.
                    if (UserDataManager.getInstance().isUseRawDataMode) {
                        // Sends the isRun=false start/stop write and resets the raw counters
                        // before the raw subscription, so a new connection begins from zeroed
                        // counts until raceStart sends the isRun=true write.
                        raceEnd();
                        // Both raw characteristics are required: rawRead delivers data to
                        // mRawDataCallback, and rawStartStopWrite is the target of raceStart and
                        // raceEnd.
                        if (mCharacteristic.rawRead != null && mCharacteristic.rawStartStopWrite != null) {
                            setNotificationCallback(mCharacteristic.rawRead).with(mRawDataCallback);
                            enableNotifications(mCharacteristic.rawRead).enqueue();
                        }
                    } else {
                        if (mCharacteristic.rsc != null) {
                            setNotificationCallback(mCharacteristic.rsc).with(runningSpeedAndCadenceMeasurementDataCallback);
                            enableNotifications(mCharacteristic.rsc).enqueue();
                        }
                        if (mCharacteristic.movement != null) {
                            setNotificationCallback(mCharacteristic.movement).with(jumpSquatTurnsMeasurmentDataCallBack);
                            enableNotifications(mCharacteristic.movement).enqueue();
                        }
                    }
                }

                // Battery level is read once per connection, not subscribed, and the value arrives
                // in mBatteryLevelDataCallback.
                if (mCharacteristic.battery != null) {
                    readCharacteristic(mCharacteristic.battery).with(mBatteryLevelDataCallback).enqueue();
                }

                if (mCharacteristic.sendUnixTime != null) {
                    // Only the time is written here; the device's log storage is cleared once the
                    // activity file upload succeeds (onActivityFileUpload).
                    sendUnixTimeWith(mCharacteristic.sendUnixTime);
                }

                // The firmware version is likewise read once, and mFirmwareVersionDataCallback
                // forwards the parsed number.
                if (mCharacteristic.firmwareVersionUpdate != null) {
                    readCharacteristic(mCharacteristic.firmwareVersionUpdate)
                            .with(mFirmwareVersionDataCallback)
                            .enqueue();
                }
            }

            // The heart-rate service takes priority. When it is present, only its measurement
            // characteristic is stored and every other service is ignored, which sends initialize
            // into its heart-rate branch. Otherwise the RSC service gates the lookup of all the
            // rest. The method returns true in every case, so no device is refused here, and
            // missing services only leave null characteristics.
            @Override
            public boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                BluetoothGattService bluetoothGattService = gatt.getService(UDIDApp.HEART_RATE_SERVICE_UUID);

                if (bluetoothGattService != null) {
                    mCharacteristic.heartRate = bluetoothGattService.getCharacteristic(UDIDApp.HEART_RATE_MEASUREMENT_CHARACTERISTIC);
                    Log.e("bluetoothGattService", "bluetoothGattService = " + bluetoothGattService.getUuid().toString());
                } else {
                    bluetoothGattService = gatt.getService(UDIDApp.RUNNING_SPEED_AND_CADENCE_SERVICE_UUID);
                    if (bluetoothGattService != null) {

                        mCharacteristic.rsc = bluetoothGattService.getCharacteristic(UDIDApp.RSC_MEASUREMENT_CHARACTERISTIC_UUID);

                        // The other services are optional: a missing one leaves its characteristics
                        // null, and initialize skips them.
                        bluetoothGattService = gatt.getService(UDIDApp.MOVEMENT_SERVICE);
                        if (bluetoothGattService != null) {
                            mCharacteristic.movement = bluetoothGattService.getCharacteristic(UDIDApp.MOVEMENT_CHARACTERISTIC);
                        }

                        bluetoothGattService = gatt.getService(UDIDApp.BATTERY_SERVICE_UUID);
                        if (bluetoothGattService != null) {
                            mCharacteristic.battery = bluetoothGattService.getCharacteristic(UDIDApp.BATTERY_LEVEL_CHARACTERISTIC_UUID);
                        }

                        bluetoothGattService = gatt.getService(UDIDApp.RAW_SERVICE_UUID);
                        if (bluetoothGattService != null) {
                            mCharacteristic.rawRead = bluetoothGattService.getCharacteristic(UDIDApp.RAW_DATA_CHARACTERISTIC_READ);
                            mCharacteristic.rawStartStopWrite = bluetoothGattService.getCharacteristic(UDIDApp.RAW_DATA_CHARACTERISTIC_START_STOP_WRITE);
                        }

                        bluetoothGattService = gatt.getService(UDIDApp.MOON_RUN_CUSTOM_SERVICES);
                        if (bluetoothGattService != null) {
                            mCharacteristic.sendUnixTime = bluetoothGattService.getCharacteristic(UDIDApp.MOON_RUN_SEND_UNIX_TIME_CHARACTERISTIC);
                        }

                        bluetoothGattService = gatt.getService(UDIDApp.MOON_RUN_READ_LOGS_SERVICE);
                        if (bluetoothGattService != null) {
                            mCharacteristic.readLogs = bluetoothGattService.getCharacteristic(UDIDApp.MOON_RUN_READ_LOGS_CHARACTERISTIC);
                            mCharacteristic.commonLogCharacteristic = bluetoothGattService.getCharacteristic(UDIDApp.MOON_RUN_REQUEST_EVENT_LOGS_CHARACTERISTIC);
                        }

                        bluetoothGattService = gatt.getService(UDIDApp.FIRMWARE_REVISION_SERVICE_UUID);
                        if (bluetoothGattService != null) {
                            mCharacteristic.firmwareVersionUpdate = bluetoothGattService.getCharacteristic(UDIDApp.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
                        }
                    }
                }

                return true;
            }

            // Characteristics belong to one GATT session, so they are dropped here rather than
            // reused after a reconnect.
            @Override
            protected void onDeviceDisconnected() {
                mCharacteristic.clear();
            }
        };

        @Override
        public void log(int priority, @NonNull String message) {


        }

        public void setLogger(LogSession log) {

        }

        /**
         * Returns the object given to setGattCallbacks. Both managers receive the same
         * managerCallbacks in the constructor, so either manager's getCallback reaches one shared
         * object.
         */
        private MoonRunManagerCallbacks getCallback() {
            return callbacks;
        }

        /**
         * Exposes the library's protected writeCharacteristic to the outer class. The caller must
         * enqueue the returned request or nothing is sent.
         */
        private WriteRequest writeCharacteristicInner(@NonNull BluetoothGattCharacteristic characteristic, byte[] data) {
            return writeCharacteristic(characteristic, data);
        }


        /**
         * Records the address first, then queues a direct connection (useAutoConnect false) that
         * the library retries up to 3 times, 100 ms apart.
         */
        void connectWithDevice(BluetoothDevice bluetoothDevice) {
            connectedDeviceAddress = bluetoothDevice.getAddress();
            connect(bluetoothDevice)
                    .retry(3, 100)
                    .useAutoConnect(false)
                    .enqueue();
        }

    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="LifeCycle">
    protected Context getContext() {
        return mContext;
    }


    /**
     * initCallBacks must run before the managers are built, because setGattCallbacks takes
     * managerCallbacks at that moment. Calling it later would leave both managers holding null
     * callbacks.
     */
    BleDataHandler(@NonNull Context context) {

        mContext = context;

        initCallBacks();

        mBleDeviceManagerInner = new BLEDeviceManagerInner(context);
        mBleDeviceManagerInner.setGattCallbacks(managerCallbacks);

        mBleDeviceManagerInnerHeartRate = new BLEDeviceManagerInner(context);
        mBleDeviceManagerInnerHeartRate.setGattCallbacks(managerCallbacks);
    }

    /**
     * Stores isNewDevice for the event-log callbacks, which upload files only when it is true.
     * Each device type has its own manager, so a heart-rate device and a sensor can be connected
     * at once. Other types are ignored.
     */
    public void connectWith(boolean isNewDevice, @NonNull DiscoveredBluetoothDevice bluetoothDevice) {

        this.isNewDevice = isNewDevice;

        // A Mixpanel instance is fetched on every call with the token string resource. The event
        // is tracked when the connection is requested, not when it completes.
        mixpanelAPI = MixpanelAPI.getInstance(mContext, mContext.getString(R.string.token));

        switch (bluetoothDevice.deviceType) {
            case HeartRate:
                isHeartRateSubscribed = false;
                mBleDeviceManagerInnerHeartRate.connectWithDevice(bluetoothDevice.getDevice());
                mixpanelAPI.track("HeartRateSensorConnected");
                break;
            case RunningSpeedCadence:
                mixpanelAPI.track("MoonrunSensorConnected");
                mBleDeviceManagerInner.connectWithDevice(bluetoothDevice.getDevice());
                break;
            default:
                break;
        }
    }

    /**
     * Only raw mode needs a start write. In processed mode this does nothing, because the
     * notifications were already enabled in initialize.
     */
    public void raceStart() {

        if (UserDataManager.getInstance().isUseRawDataMode) {
            startStopRawCumPedometer(true);
        }
    }

    /**
     * Also called from initialize in raw mode. It drops the actions listener, then in raw mode
     * sends the isRun=false write and resets the counters held by mRawDataCallback.
     */
    public void raceEnd() {

        if (mBleDeviceActionsListener != null) {
            mBleDeviceActionsListener = null;
        }

        if (UserDataManager.getInstance().isUseRawDataMode) {
            startStopRawCumPedometer(false);
            clearCountersForRaw();
        }
    }

    /**
     * A null device is ignored. The device type selects the manager the same way connectWith does,
     * and disconnecting one manager leaves the other connected.
     */
    public void disconnect(DiscoveredBluetoothDevice bluetoothDevice) {

        if (bluetoothDevice != null) {
            switch (bluetoothDevice.deviceType) {
                case HeartRate:
                    mBleDeviceManagerInnerHeartRate.disconnect().enqueue();
                    break;
                case RunningSpeedCadence:
                    mBleDeviceManagerInner.disconnect().enqueue();
                    break;
                default:
                    break;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Callback">
    boolean isReceiving = true;
    /**
     * Gates the uploads in mEventReadDataCallBack. While it is false, no file is uploaded, no
     * activity log is requested and device storage is not cleared.
     */
    private boolean isNewDevice = false;
    /**
     * Belongs to the outer class, so both managers' initialize share it instead of each keeping
     * its own.
     */
    private boolean isHeartRateSubscribed = false;

    /**
     * Receives every value forwarded by the data callbacks below. It must be non-null before the
     * constructor registers it with the managers.
     */
    MoonRunManagerCallbacks managerCallbacks;
    abstract void initCallBacks();

    /**
     * Passes on only the heart rate. Contact detection, energy expended and RR intervals are not
     * forwarded.
     */
    HeartRateMeasurementDataCallback heartRateMeasurementDataCallback = new HeartRateMeasurementDataCallback() {
        @Override
        public void onHeartRateMeasurementReceived(@NonNull BluetoothDevice device, int heartRate, @Nullable Boolean contactDetected, @Nullable Integer energyExpended, @Nullable List<Integer> rrIntervals) {
            mBleDeviceManagerInnerHeartRate.getCallback().heartRateUpdate(heartRate);
        }
    };

    /**
     * The processed-mode path passes distance and speed to the UI update. Cadence, stride length
     * and the running flag stop here.
     */
    RunningSpeedAndCadenceMeasurementDataCallback runningSpeedAndCadenceMeasurementDataCallback = new RunningSpeedAndCadenceMeasurementDataCallback() {
        @Override
        public void onRSCMeasurementReceived(@NonNull BluetoothDevice device, boolean isRunning, double speed, int cadence, @Nullable Integer strideLength, double distance) {
            mBleDeviceManagerInner.getCallback().updateSpeedDistanceToUI(distance, speed);
        }

    };

    /**
     * Movement notifications carry a body mode with its counter, or a wrong-direction flag. Each
     * is forwarded unchanged to the shared callbacks.
     */
    JumpSquatTurnsMeasurmentDataCallBack jumpSquatTurnsMeasurmentDataCallBack = new JumpSquatTurnsMeasurmentDataCallBack() {

        @Override
        public void onDeviceMoveBodyWithCounter(@NonNull BluetoothDevice device, @NonNull BodyMode bodyMode, int counter) {
            mBleDeviceManagerInner.getCallback().onDeviceMoveBodyWithCounter(bodyMode, counter);
        }

        @Override
        public void onWrongDirection(@NonNull BluetoothDevice device, boolean wrongDirection) {
            mBleDeviceManagerInner.getCallback().onDeviceMoveWrongDirection(wrongDirection);
        }

    };

    BatteryLevelDataCallback mBatteryLevelDataCallback = new BatteryLevelDataCallback() {

        @Override
        public void onBatteryLevelChanged(@NonNull BluetoothDevice device, int batteryLevel) {
            mBleDeviceManagerInner.getCallback().battery(device, batteryLevel);
        }
    };

    FirmwareVersionDataCallback mFirmwareVersionDataCallback = new FirmwareVersionDataCallback() {
        @Override
        public void onGetFirmwareVersionData(double firmwareVersion) {
            mBleDeviceManagerInner.getCallback().onFirmwareVersionLevel(firmwareVersion);
        }
    };

    /**
     * Raw-mode counterpart of the RSC and movement callbacks. Body and direction events go to the
     * same methods as in processed mode, while speed and distance go to the RAW variant of the UI
     * update, so the receiver can tell the modes apart. Its counters are reset through
     * clearCountersForRaw.
     */
    RawDataCallback mRawDataCallback = new RawDataCallback() {
        @Override
        public void onDeviceMoveBodyWithCounter(@NonNull BluetoothDevice device, @NonNull BodyMode bodyMode, int counter) {
            mBleDeviceManagerInner.getCallback().onDeviceMoveBodyWithCounter(bodyMode, counter);
        }

        @Override
        public void onWrongDirection(@NonNull BluetoothDevice device, boolean wrongDirection) {
            mBleDeviceManagerInner.getCallback().onDeviceMoveWrongDirection(wrongDirection);
        }

        @Override
        public void onRSCMeasurementReceived(@NonNull BluetoothDevice device, boolean isRunning, double speed, int cadence, @Nullable Integer strideLength, double distance) {
            mBleDeviceManagerInner.getCallback().updateSpeedDistanceToUIRAW(distance, speed);
        }

    };

    /**
     * Every handler in mEventReadDataCallBack dereferences this without a null check, so it must
     * be assigned before any of them runs.
     */
    BLEFileOperationHelper bleFileOperationHelper;

    EventReadDataCallBack mEventReadDataCallBack = new EventReadDataCallBack() {
        @Override
        public void onWriteDataIntoEventsFile(String logs) {
            bleFileOperationHelper.writeDataIntoEventsFile(logs);
        }

        @Override
        public void onWriteDataIntoActivityFile(String logs) {
            bleFileOperationHelper.writeDataIntoActivityFile(logs);
        }

        @Override
        public void onCreateEventFile() {

            bleFileOperationHelper.createEventFile();
        }

        @Override
        public void onCreateActivityFile() {

            bleFileOperationHelper.createActivityFile();
        }

        // For a new device, the events file is uploaded before the activity log is requested. For
        // other devices, neither step happens.
        @Override
        public void onEventsFileUploadWithRequestActivityLog() {
            if (isNewDevice) {
                bleFileOperationHelper.eventsFileUpload();

                requestActivityLog();
            }
        }

        @Override
        public void onActivityFileUpload() {
            if (isNewDevice) {
                // Device storage is cleared only once the activity file upload reports success.
                bleFileOperationHelper.activityFileUpload(result -> {

                    if (result) {
                        clearDeviceStorage();
                    }

                });
            }
        }
    };

    /**
     * Sent through the main manager's log-request characteristic. If the read-logs service was not
     * discovered, that characteristic is null and the write is skipped without any report.
     */
    private void clearDeviceStorage() {

        byte[] cmd = new byte[]{0x01, 0x04, 0x04};

        if (mBleDeviceManagerInner.mCharacteristic.commonLogCharacteristic != null) {
            mBleDeviceManagerInner.writeCharacteristicInner(mBleDeviceManagerInner.mCharacteristic.commonLogCharacteristic, cmd).enqueue();
        }
    }

    private void requestActivityLog() {
    }

    void requestEventsLog() {
    }

    MixpanelAPI mixpanelAPI;
    //</editor-fold>

    //<editor-fold desc="Main Actions">
    void clearCharacteristicsWithDeviceType(@NonNull BluetoothDevice bluetoothDevice) {

        // Compares addresses ignoring case and checks the main manager first, so at most one
        // manager's characteristics are cleared. Any exception is printed and swallowed, so the
        // caller never sees a failure.
        try {
            if (mBleDeviceManagerInner.connectedDeviceAddress.equalsIgnoreCase(bluetoothDevice.getAddress())) {
                mBleDeviceManagerInner.mCharacteristic.clear();
            } else if (mBleDeviceManagerInnerHeartRate.connectedDeviceAddress.equalsIgnoreCase(bluetoothDevice.getAddress())) {
                mBleDeviceManagerInnerHeartRate.mCharacteristic.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used by raceEnd in raw mode, so each raw session starts its counts from zero.
     */
    void clearCountersForRaw() {
        if (mRawDataCallback != null) {
            mRawDataCallback.clearCountersForRaw();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Write Char">
    private void startStopRawCumPedometer(boolean isRun) {
        // The two packets differ only in their third byte, 0x01 when isRun is true and 0x00
        // otherwise. Both go to the main manager's raw start/stop characteristic, even when the
        // call comes from the heart-rate manager's initialize.
        if (isRun) {
            mBleDeviceManagerInner.writeCharacteristicInner(mBleDeviceManagerInner.mCharacteristic.rawStartStopWrite, new byte[]{0x01, 0x01, 0x01}).enqueue();
        } else {
            mBleDeviceManagerInner.writeCharacteristicInner(mBleDeviceManagerInner.mCharacteristic.rawStartStopWrite, new byte[]{0x01, 0x01, 0x00}).enqueue();
        }
    }

    void sendUnixTimeWith(@NonNull BluetoothGattCharacteristic gattCharacteristic) {

        // Dividing by 1000 turns milliseconds into whole seconds. The int cast keeps 32 bits,
        // which are exactly the four bytes sent.
        int currentUnixTime = (int) (System.currentTimeMillis() / 1000L);

        // The seconds are packed big-endian after a fixed two-byte prefix, and each (byte) cast
        // keeps the low eight bits of its shift. For example, currentUnixTime 0x12345678 gives
        // 0x12, 0x34, 0x56, 0x78 at positions 2 to 5 of the six-byte packet.
        byte[] command = new byte[]{0x01, 0x05, (byte) (currentUnixTime >> 24), (byte) (currentUnixTime >> 16), (byte) (currentUnixTime >> 8), (byte) (currentUnixTime >> 0)};

        Log.i("battery_Moon", "packet to device is " + Arrays.toString(command));

        // The write is always queued on the main manager, which also owns the characteristic that
        // initialize passes in.
        mBleDeviceManagerInner.writeCharacteristicInner(gattCharacteristic, command).enqueue();
    }
    //</editor-fold>
}
