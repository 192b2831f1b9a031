package com.elvotor.moonrunapp.architecture.profile.rsc;

import android.bluetooth.BluetoothDevice;

/**
 * The data callback always reports isRunning as true and gives 0 for cadence and length.
 */
public interface RunningSpeedAndCadenceMeasurementCallback {
	/**
	 * Callback for reading measurement data.
	 *
	 * @param device    target device
	 * @param isRunning whether the device reports running
	 * @param speed     speed in km/h
	 * @param cadence   cadence
	 * @param length    stride length
	 * @param distance  distance in meters covered since the previous measurement
	 */
	void onRSCMeasurementReceived(BluetoothDevice device, boolean isRunning, double speed, int cadence,
                                  Integer length, double distance);
}
