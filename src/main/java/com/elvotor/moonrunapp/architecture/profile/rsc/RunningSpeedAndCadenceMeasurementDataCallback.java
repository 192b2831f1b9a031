/*
 * Converts running-speed notifications into a speed in km/h and the distance covered since the
 * previous notification, then passes both to the callback method. The last notification time
 * carries over between calls; the first packet only sets it, so it reports zero distance.
 */
package com.elvotor.moonrunapp.architecture.profile.rsc;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.util.Log;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class RunningSpeedAndCadenceMeasurementDataCallback extends ProfileReadResponse
        implements RunningSpeedAndCadenceMeasurementCallback {

	private long prevTimeMillis = 0;
	private double distance = 0;

	protected RunningSpeedAndCadenceMeasurementDataCallback(final Parcel in) {
		super(in);
	}

	public RunningSpeedAndCadenceMeasurementDataCallback() {
	}

	@Override
	public void onDataReceived(final BluetoothDevice device, final Data data) {
		super.onDataReceived(device, data);
		final byte[] response = data.getValue();
		// Packets whose flag byte is 1 or lower are dropped without a callback.
		if (response !=null && response.length > 0 && response[0] > 0x01/*is running*/ ) {
			Log.d("bleResult","speed flags: "+response[0]);
			// Speed is little-endian in units of 1/256 m/s: bytes 0x00, 0x02 give 512, which is 2
			// m/s or 7.2 km/h.
			final int speedRaw = (response[2] << 8) | (response[1] & 0xff);
			final double speedKmPerH = (speedRaw)/256.0 * 3600.0 / 1000.0; // km per hour
			Log.d("bleResult","speed: "+speedKmPerH);

			double speed = 0;
			if (speedKmPerH >=0){ //avoid negative values
				speed = speedKmPerH;
			}
			if (prevTimeMillis == 0){
				prevTimeMillis = System.currentTimeMillis();
			}
			double seconds = (System.currentTimeMillis() - prevTimeMillis) / 1000.0;
			// For example, 7.2 km/h over 0.5 s gives 2 m/s × 0.5 s = 1 m.
			distance = (speed / 3.6 * seconds);
			prevTimeMillis = System.currentTimeMillis();
			onRSCMeasurementReceived(device, true, speed, 0, 0, distance);
		}
	}
}
