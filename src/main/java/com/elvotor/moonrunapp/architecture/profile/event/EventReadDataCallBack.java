/*
 * Turns each incoming log packet into a colon-separated lowercase hex string and routes it using a
 * mode flag kept between packets. Marker packets switch the mode: one opens the event file,
 * another closes it and requests the activity log, and a matching pair does the same for the
 * activity file. While a mode is active, other packets are appended to that file as hex text.
 */
package com.elvotor.moonrunapp.architecture.profile.event;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class EventReadDataCallBack extends ProfileReadResponse implements EventReadCallBack {
    /**
     * A value of 0 means no file is open, 1 means the events file and 2 means the activity file;
     * the value persists across onDataReceived calls.
     */
    private int logFlag=0;

    public EventReadDataCallBack() {
    }

    protected EventReadDataCallBack(Parcel in) {
        super(in);
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        // Absent or empty payloads are dropped without changing the mode.
        if (data.getValue() == null || data.getValue().length <= 0) {
            return;
        }
        final byte[] data_log_bytes = data.getValue();
        final StringBuilder stringBuilder = new StringBuilder(data_log_bytes.length);
        for (byte packet_data : data_log_bytes) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(':');
            stringBuilder.append(String.format("%02x", packet_data));
        }
        Log.d("result","packet_data: "+ stringBuilder.toString());
        // The write checks run before the marker checks, so a start marker is not written to the
        // file it opens. An end marker is written to the file it closes: for example, 02:0b:01
        // lands in the events file before the flag resets.
        if (logFlag==1) {//event_file
           Log.d("flag=1","packet_data: "+ stringBuilder.toString());
            onWriteDataIntoEventsFile(stringBuilder.toString());
        }
        if (logFlag==2) {//activity_file
            Log.d("flag=2","packet_data: "+ stringBuilder.toString());
            onWriteDataIntoActivityFile(stringBuilder.toString());
        }
        //START FLAG EVENT
        if (stringBuilder.toString().equals("02:0b:00")) {
            logFlag = 1;
            Log.d("flag=1","packet_data: "+ stringBuilder.toString());
            onCreateEventFile();
        }
        //END FLAG EVENT
        if(stringBuilder.toString().equals("02:0b:01")) {
            logFlag = 0;
            Log.d("flag=0","packet_data: "+ stringBuilder.toString());
            onEventsFileUploadWithRequestActivityLog();

        }
        //START FLAG ACTIVITY
        if (stringBuilder.toString().equals("02:0d:00")) {
            logFlag = 2;
            Log.d("flag=2","packet_data: "+ stringBuilder.toString());
            onCreateActivityFile();
        }
        //END FLAG ACTIVITY
        if(stringBuilder.toString().equals("02:0d:01")) {
            logFlag = 0;
            Log.d("flag=0","packet_data: "+ stringBuilder.toString());
            onActivityFileUpload();

        }
    }
}
