/*
 * Passes each raw packet to a RawDataBLEHelper and turns the helper's listener events into this
 * callback's measurement and body-movement hooks. The device from the latest packet is stored in a
 * field so the listener, which receives no device, can pass it on; events raised before any packet
 * arrives carry a null device. Speed and distance go to onRSCMeasurementReceived with running set
 * to true and cadence and stride set to zero. Counter updates go to onDeviceMoveBodyWithCounter
 * with a BodyMode, and direction warnings go to onWrongDirection.
 */
package com.elvotor.moonrunapp.architecture.profile.raw;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elvotor.moonrunapp.architecture.profile.rsc.JumpSquatTurnsMeasurementCallBack;
import com.elvotor.moonrunapp.ble.events.BodyMode;
import com.elvotor.moonrunapp.ble.helper.RawDataBLEHelper;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class RawDataCallback extends ProfileReadResponse implements RawCallback , JumpSquatTurnsMeasurementCallBack {

    private int counterJump = 0;
    private int counterSquats = 0;
    private int counterRight = 0;
    private int counterLeft = 0;
    private RawDataBLEHelper rawDataBLEHelper;

    private int left = 0;
    private int right = 0;
    private int jumps = 0;
    private int squats = 0;


    /**
     * Set on each onDataReceived call before the helper runs, so helper events triggered by that
     * packet see its device.
     */
    BluetoothDevice device;

    public RawDataCallback() {
        super();
        rawDataBLEHelper = new RawDataBLEHelper(new RawDataListener() {
            @Override
            public void notifyRegisteredDevices(double speed, float step, double distance) {
                RawDataCallback.this.onRSCMeasurementReceived(device, true, speed, 0, 0, distance);
            }

            @Override
            public void setTurnsCounterStatusLeft(int value) {
                RawDataCallback.this.onDeviceMoveBodyWithCounter(device, BodyMode.Left, value);

            }

            @Override
            public void setTurnsCounterStatusRight(int value) {
                RawDataCallback.this.onDeviceMoveBodyWithCounter(device,BodyMode.Right, value);
            }

            @Override
            public void setSquatCounterStatus(int value) {
                RawDataCallback.this.onDeviceMoveBodyWithCounter(device,BodyMode.Squat, value);
            }

            @Override
            public void setJumpCounterStatus(int value) {
                RawDataCallback.this.onDeviceMoveBodyWithCounter(device, BodyMode.Jump, value);

            }

            @Override
            public void wrongDirection(int way) {
                // A direction of 1 is passed as true and any other value as false.
                RawDataCallback.this.onWrongDirection(device,way == 1 /* right : left */);
            }

            @Override
            public void setBodyMov(BodyMode bodyMode) {
            }
        });
    }

    protected RawDataCallback(Parcel in) {
        super(in);
    }

    /**
     * overrides onDataReceived
     */

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        super.onDataReceived(device, data);
        this.device = device;
        rawDataBLEHelper.checkEventResult(data);
    }

    /**
     * notifying registered devices
     */
    public void notifyRegisteredDevices(double speed, float step, double distance) {
        Log.e("RAW", "speed" + speed + " distance " + distance);
        // Unlike the listener path, this one reports with a null device.
        RawDataCallback.this.onRSCMeasurementReceived(null, true, speed, 0, 0, distance);
    }

    /**
     * clears the hand counters.
     */
    public void clearCountersForRaw() {
        // Only the four tallies left, right, squats and jumps are reset; the counterJump,
        // counterSquats, counterRight and counterLeft fields keep their values.
        this.left = 0;
        this.right = 0;
        this.squats = 0;
        this.jumps = 0;
    }
}
