/*
 * Turns notified packets from the device into movement events for the abstract callback methods.
 * Each packet whose first byte is 112 in magnitude carries a wrong-direction flag and four 16-bit
 * totals: jumps, squats, right turns and left turns. The class keeps the last total of each. When
 * a total differs from the stored one, it stores the new total, raises its own counter for that
 * movement and passes the counter on. Subclasses supply the callback bodies.
 */
package com.elvotor.moonrunapp.architecture.profile.rsc;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.util.Log;

import com.elvotor.moonrunapp.ble.events.BodyMode;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

/**
 *  make the notified binary data from gatt to logic data
 */
public abstract class JumpSquatTurnsMeasurmentDataCallBack extends ProfileReadResponse
        implements JumpSquatTurnsMeasurementCallBack {

    /**
     * Counts how often each reported total has changed since this object was built; callers
     * receive these counts, not the device totals.
     */
    private int counterJump = 0;
    private int counterSquats = 0;
    private int counterRight = 0;
    private int counterLeft = 0;

    /**
     * Last totals read from a packet; since they start at 0, a first nonzero total counts as one
     * change.
     */
    private int left = 0;
    private int right = 0;
    private int jumps = 0;
    private int squats = 0;

    protected JumpSquatTurnsMeasurmentDataCallBack(final Parcel in) {
        super(in);
    }

    public JumpSquatTurnsMeasurmentDataCallBack() {
    }

    @Override
    public void onDataReceived(final BluetoothDevice device, final Data data) {
        super.onDataReceived(device, data);
        final byte[] response = data.getValue();
        // signed byte, so both 0x70 and 0x90 match
        if (response != null && response.length > 0
                && (Math.abs(response[0]) == 112)) {
            //recognise if the person is moving in the wrong direction
            if (response[1] == 1) {
                // The direction flag is passed on with every matching packet, not only when it
                // changes.
                onWrongDirection(device, true);
                Log.d("bleResult", "Wrong direction");
            } else {
                onWrongDirection(device, false);
            }
            // Each total is big-endian, so bytes 0x00 and 0x07 give 7. A total going from 3 to 5
            // in one packet still raises counterJump by one.
            if (jumps != (response[2] << 8 | response[3] & 0x00ff)) {
                jumps = (response[2] << 8 | response[3] & 0x00ff);
                counterJump++;
                onDeviceMoveBodyWithCounter(device, BodyMode.Jump, counterJump);
            }
            if (squats != (response[4] << 8 | response[5] & 0x00ff)) {
                squats = (response[4] << 8 | response[5] & 0x00ff);
                counterSquats++;
                onDeviceMoveBodyWithCounter(device, BodyMode.Squat, counterSquats);
            }
            if (right != (response[6] << 8 | response[7] & 0x00ff)) {
                right = (response[6] << 8 | response[7] & 0x00ff);
                Log.d("bleResult", "turn right: " + right);
                counterRight++;
                onDeviceMoveBodyWithCounter(device, BodyMode.Right, counterRight);
            }
            if (left != (response[8] << 8 | response[9] & 0x00ff)) {
                left = (response[8] << 8 | response[9] & 0x00ff);
                counterLeft++;
                onDeviceMoveBodyWithCounter(device, BodyMode.Left, counterLeft);
            }
        }
    }

}
