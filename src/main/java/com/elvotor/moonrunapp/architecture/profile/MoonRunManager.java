/*
 * Turns BLE manager callbacks into app-level events and keeps lists for looking up and limiting
 * device connections. The callbacks object built in initCallBacks sends speed/distance, heart
 * rate, body-movement counters and upside-down warnings to mBleDeviceActionsListener as BLEEvent
 * plus PayloadGen pairs. Connection and battery changes go to mBleConnectionStateCallback after
 * the BluetoothDevice is matched by address to its DiscoveredBluetoothDevice. Events are dropped
 * until the matching listener is set through its setter. canDeviceConnect reads devicesConnected
 * to allow one device per type and at most one running-speed-cadence plus one heart-rate device.
 */
package com.elvotor.moonrunapp.architecture.profile;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.profile.callback.BleConnectionStateCallback;
import com.elvotor.moonrunapp.ble.BLEFileOperationHelper;
import com.elvotor.moonrunapp.ble.events.BLEDeviceActionsListener;
import com.elvotor.moonrunapp.ble.events.BLEEvent;
import com.elvotor.moonrunapp.ble.events.BodyMode;
import com.elvotor.moonrunapp.helper.CommonCode;
import com.elvotor.moonrunapp.helper.PayloadGen;
import com.elvotor.moonrunapp.model.DeviceType;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.log.LogSession;

public class MoonRunManager extends BleDataHandler {
    private LogSession mLogSession;
    private BleConnectionStateCallback mBleConnectionStateCallback;
    /**
     * Searched by getConnectedModelWithDevice and getConnectedMoonRunModel; nothing in this class
     * adds entries, so lookups return null until other code fills it.
     */
    public List<DiscoveredBluetoothDevice> devicesDiscovered = new ArrayList<>();
    /**
     * Read by the connection-limit checks and getConnectedMoonRunDeviceObject; this class never
     * adds to it.
     */
    public List<DiscoveredBluetoothDevice> devicesConnected = new ArrayList<>();

    public MoonRunManager(Context context) {
        super(context);
        // Assigns the inherited helper field, which is only possible once the superclass
        // constructor has returned.
        bleFileOperationHelper = new BLEFileOperationHelper(context);
    }

    @Override
    void initCallBacks() {
        managerCallbacks = new MoonRunManagerCallbacks() {
            @Override
            public void updateSpeedDistanceToUI(double distance, double speed) {
                Log.e("speed", "" + speed);
                // The interface gives (distance, speed) but the helper takes (speed, distance), so
                // the arguments are swapped here; distance 120.5 and speed 3.2 end up under
                // DistanceDoubleValue 120.5 and SpeedDoubleValue 3.2.
                sendSpeedDistanceUpdateToActivity(speed, distance);
            }

            @Override
            public void updateSpeedDistanceToUIRAW(double distance, double speed) {
                // Same forwarding as the non-RAW variant, only without the log line.
                sendSpeedDistanceUpdateToActivity(speed, distance);
            }

            @Override
            public void heartRateUpdate(final int heartRate) {
                if(mBleDeviceActionsListener != null) {
                    // The integer rate is widened to double so it travels under the
                    // HeartRateDoubleValue key.
                    PayloadGen payloadGen = new PayloadGen().addData("HeartRateDoubleValue", (double) heartRate);
                    mBleDeviceActionsListener.onActionPerformWithEvent(BLEEvent.UpdateHeartRate, payloadGen);
                }
            }

            @Override
            public void battery(BluetoothDevice device, int batteryPercent) {
                if (mBleConnectionStateCallback != null)
                    mBleConnectionStateCallback.onDeviceBatteryLevelChange(getConnectedModelWithDevice(device), batteryPercent);
            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                if (mBleConnectionStateCallback != null)
                    mBleConnectionStateCallback.onDeviceConnecting(getConnectedModelWithDevice(device));
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                if (mBleConnectionStateCallback != null)
                    mBleConnectionStateCallback.onDeviceConnectionEstablished(getConnectedModelWithDevice(device));
            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {
                Log.e("onDeviceDisconnecting", "onDeviceDisconnecting" + device);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                // Characteristics for the device are cleared before listeners hear of the
                // disconnect, the same order disconnectAll uses.
                clearCharacteristicsWithDeviceType(device);
                if (mBleConnectionStateCallback != null)
                    mBleConnectionStateCallback.onDeviceDisconnected(getConnectedModelWithDevice(device));

            }

            @Override
            public void onLinkLossOccurred(BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {

            }

            @Override
            public void onDeviceReady(BluetoothDevice device) {

            }

            @Override
            public void onBondingRequired(BluetoothDevice device) {

            }

            @Override
            public void onBonded(BluetoothDevice device) {

            }

            @Override
            public void onBondingFailed(BluetoothDevice device) {

            }

            @Override
            public void onError(BluetoothDevice device, String message, int errorCode) {

                Log.e("onError", "onError" + message);
            }

            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {

            }

            @Override
            public void onDeviceMoveBodyWithCounter(BodyMode bodyMode, int counter) {
                if (mBleDeviceActionsListener != null) {
                    // Jump, Squat and Left each map to their own event; any other mode, which is
                    // Right, falls through to TurnsCounterStatusRight.
                    BLEEvent event = bodyMode == BodyMode.Jump ? BLEEvent.JumpCounterStatus : bodyMode == BodyMode.Squat ? BLEEvent.SquatCounterStatus
                            : bodyMode == BodyMode.Left ? BLEEvent.TurnsCounterStatusLeft : BLEEvent.TurnsCounterStatusRight;
                    mBleDeviceActionsListener.onActionPerformWithEvent(event, new PayloadGen().addData("CounterData", counter));
                    // Runs only when a listener is set, so no movement message is shown without
                    // one.
                    setBodyMov(bodyMode);
                }
            }

            @Override
            public void onDeviceMoveWrongDirection(boolean wrongDirection) {
                // A false flag is ignored; only true sends DeviceUpsideDown, with an empty
                // payload.
                if (mBleDeviceActionsListener != null && wrongDirection) {
                    PayloadGen payloadGen = new PayloadGen();
                    mBleDeviceActionsListener.onActionPerformWithEvent(BLEEvent.DeviceUpsideDown, payloadGen);
                }
            }

            @Override
            public void onFirmwareVersionLevel(double currentFirmwareVersionValue) {
                // Without generalData the firmware value is dropped.
                if (UserDataManager.getInstance().generalData != null)
                    UserDataManager.getInstance().generalData.setCurrentFirmwareVersionValue(currentFirmwareVersionValue);
            }
        };
    }

    /**
     * Handles only the given device, with the same cleanup and notification as
     * onDeviceDisconnected, but without waiting for a link callback.
     */
    public void disconnectAll(BluetoothDevice connectedDevice) {

        clearCharacteristicsWithDeviceType(connectedDevice);

        if (mBleConnectionStateCallback != null)
            mBleConnectionStateCallback.onDeviceDisconnected(getConnectedModelWithDevice(connectedDevice));
    }


    private void sendSpeedDistanceUpdateToActivity(double speed, double distance) {
        // isReceiving is an inherited flag; while it is false, speed and distance updates are
        // dropped.
        if(mBleDeviceActionsListener != null && isReceiving){
            PayloadGen payloadGen = new PayloadGen().addData("DistanceDoubleValue", distance).addData("SpeedDoubleValue", speed);
            mBleDeviceActionsListener.onActionPerformWithEvent(BLEEvent.IncreaseDistance, payloadGen);
        }
    }

    /**
     * Picks the message for the movement; CommonCode's willShowBodyMessage decides whether it is
     * shown at all.
     */
    void setBodyMov(BodyMode bodyMode) {
        switch (bodyMode) {
            case Left:
                showMessage(R.string.msg_left_dir, CommonCode.getInstance().willShowBodyMessage);
                break;
            case Right:
                showMessage(R.string.msg_right_dir, CommonCode.getInstance().willShowBodyMessage);
                break;
            case Jump:
                showMessage(R.string.msg_jump, CommonCode.getInstance().willShowBodyMessage);
                break;
            case Squat:
                showMessage(R.string.msg_squat, CommonCode.getInstance().willShowBodyMessage);
                break;

        }
    }

    /**
     * Throttle flag shared by every call to showMessage, whatever the message.
     */
    private boolean isMsgSpotAvailable = true;

    /**
     * Drops a message when display is off, the context or the listener is missing, or the flag is
     * down. With calls at 0 s, 1 s and 2.5 s, the first is sent, the second dropped, and the third
     * sent once the delayed reset has run at 2 s. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one.
     */
    private void showMessage(int stringResourceId, boolean willShow) {
        if (willShow && getContext() != null) {
            if (mBleDeviceActionsListener != null) {
                if(isMsgSpotAvailable) {
                    // Throttle messages: allow the next one only after 2 seconds
                    new Handler().postDelayed(() -> isMsgSpotAvailable = true, 2000);
                    isMsgSpotAvailable = false;
                    // The payload carries the string resource id, not text, so the receiver
                    // resolves it.
                    PayloadGen payloadGen = new PayloadGen().addData("MSG_SHOW", stringResourceId);
                    mBleDeviceActionsListener.onActionPerformWithEvent(BLEEvent.MSG_SHOW, payloadGen);
                }
            }
        }
    }

    public void setLogger(LogSession logSession) {
        this.mLogSession = logSession;
    }

    /**
     * Linear search of devicesDiscovered by MAC address, ignoring case; device must not be null,
     * since its address is read. Returns null when there is no match, and callers pass that null
     * on to the connection callback.
     */
    private DiscoveredBluetoothDevice getConnectedModelWithDevice(BluetoothDevice device) {
        if (devicesDiscovered.size() > 0)
            for (DiscoveredBluetoothDevice mBleDevice : devicesDiscovered)
                if (device.getAddress().equalsIgnoreCase(mBleDevice.getAddress()))
                    return mBleDevice;

        return null;
    }


    public DiscoveredBluetoothDevice getConnectedMoonRunModel() {
        // Returns the first running-speed-cadence entry in devicesDiscovered that is flagged
        // connected; the connection callbacks here never change isConnected.
        if (devicesDiscovered.size() > 0)
            for (DiscoveredBluetoothDevice mBleDevice : devicesDiscovered)
                if(mBleDevice.deviceType == DeviceType.RunningSpeedCadence) {
                    if (mBleDevice.isConnected)
                        return mBleDevice;
                }
        return null;
    }


    public void setmBleConnectionStateCallback(BleConnectionStateCallback bleConnectionStateCallback){
        this.mBleConnectionStateCallback = bleConnectionStateCallback;
    }

    public boolean isMoonRunDeviceConnected(){
        return getConnectedMoonRunModel() != null;
    }

    public String getMoonRunDeviceAddress() {
        // Calls the lookup twice; returns the empty string when no such device is connected.
        return (getConnectedMoonRunModel() != null) ? getConnectedMoonRunModel().getAddress(): "";
    }
    public String getMoonRunDeviceName() {
        return (getConnectedMoonRunModel() != null) ? getConnectedMoonRunModel().getName(): "";
    }

    /**
     * Every BLEEvent sent by this class goes to this single listener; setting another replaces it.
     */
    public void setOnBALEEventListeners(BLEDeviceActionsListener bleDeviceActionsListener) {
        this.mBleDeviceActionsListener = bleDeviceActionsListener;
    }

    /**
     * Unlike getConnectedMoonRunModel, this searches devicesConnected, skips null entries and does
     * not check isConnected.
     */
    public DiscoveredBluetoothDevice getConnectedMoonRunDeviceObject() {

        if (devicesConnected.size() > 0)
            for (DiscoveredBluetoothDevice model : devicesConnected)
                if (model != null)
                    if(model.deviceType == DeviceType.RunningSpeedCadence)
                        return model;



        return null;
    }

    public boolean isAnyDeviceConnected() {
        // True as soon as any entry in devicesConnected is flagged connected; false for an empty
        // list.
        if (devicesConnected.size() > 0)
            for (DiscoveredBluetoothDevice model : devicesConnected)
                if (model.isConnected)
                    return true;
        return false;
    }

    /**
     * Only entries flagged connected count. If one has the same type as bleDevice, it shows the
     * same-device toast and returns false. Otherwise, with both an RSC and an HR device already
     * connected, it shows the limit toast and returns false. With only an RSC connected, an HR
     * candidate returns true. A null activity skips the toasts but returns the same result.
     */
    public boolean canDeviceConnect(DiscoveredBluetoothDevice bleDevice, Activity activity) {
        boolean hasHRDevice = false;
        boolean hasRSCDevice = false;
        if (devicesConnected.size() > 0)
            for (DiscoveredBluetoothDevice model : devicesConnected) {
                if (model.isConnected) {
                    if (model.deviceType == bleDevice.deviceType) {
                        if (activity != null)
                            Toast.makeText(activity,
                                    R.string.can_not_connect_same_device,
                                    Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // Connected types other than these two set neither flag, so they never
                        // trigger the limit.
                        if (model.deviceType == DeviceType.RunningSpeedCadence)
                           hasRSCDevice = true;
                        else if (model.deviceType == DeviceType.HeartRate)
                           hasHRDevice = true;
                    }
                }
            }

        if (hasRSCDevice && hasHRDevice) {
            if (activity != null)
                Toast.makeText(activity,
                        R.string.can_not_connect_limit_device,
                        Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * GATT service and characteristic UUIDs used to find attributes on the device; interface
     * fields are implicitly public static final.
     */
    public interface UDIDApp {

        UUID RUNNING_SPEED_AND_CADENCE_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
        UUID RSC_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb");
        UUID MOVEMENT_SERVICE = UUID.fromString("6E4000F1-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID MOVEMENT_CHARACTERISTIC = UUID.fromString("000000f2-0000-1000-8000-00805f9b34fb");
        UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
        UUID RAW_SERVICE_UUID = UUID.fromString("6e4000c1-b5a3-f393-e0a9-e50e24dcca9e");
        UUID RAW_DATA_CHARACTERISTIC_READ = UUID.fromString("6E4000C3-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID RAW_DATA_CHARACTERISTIC_START_STOP_WRITE = UUID.fromString("6E4000C2-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID MOON_RUN_CUSTOM_SERVICES = UUID.fromString("6E4000E1-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID MOON_RUN_SEND_UNIX_TIME_CHARACTERISTIC = UUID.fromString("6E4000E2-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID MOON_RUN_READ_LOGS_SERVICE = UUID.fromString("6E4000D1-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID MOON_RUN_REQUEST_EVENT_LOGS_CHARACTERISTIC = UUID.fromString("6E4000D2-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID MOON_RUN_READ_LOGS_CHARACTERISTIC = UUID.fromString("6E4000D3-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

        UUID HEART_RATE_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
        UUID HEART_RATE_MEASUREMENT_CHARACTERISTIC = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");

        UUID FIRMWARE_REVISION_CHARACTERISTIC_UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
        UUID FIRMWARE_REVISION_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
        UUID DFU_SERVICE_UUID = UUID.fromString("0000FE59-0000-1000-8000-00805f9b34fb");
    }
}
