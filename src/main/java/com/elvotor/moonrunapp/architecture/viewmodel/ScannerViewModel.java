/*
 * Scans for Bluetooth LE devices with the compat scanner and tracks the adapter's state for the
 * scanner UI. Scan results go into devicesLiveData, which drops devices of Unknown type; only a
 * result it accepts marks scannerStateLiveData as having records. The constructor registers a
 * receiver for adapter state changes, and onCleared stops any scan and unregisters it. Turning
 * Bluetooth off stops the scan and resets hasRecords.
 */
package com.elvotor.moonrunapp.architecture.viewmodel;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.elvotor.moonrunapp.helper.Utils;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Scans for the running sensor and heart-rate straps and follows the Bluetooth state.
 */
public class ScannerViewModel extends AndroidViewModel {
    private final DevicesLiveData devicesLiveData = new DevicesLiveData();
    /**
     * Starts from the adapter's state at creation; after that the receiver and refresh keep it
     * current.
     */
    private final ScannerStateLiveData scannerStateLiveData = new ScannerStateLiveData(Utils.isBleEnabled());
    /**
     * Keeps startScan from starting a second scan and stopScan from stopping one that isn't
     * running.
     */
    private boolean scanning;

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to STATE_OFF, so it is handled like an adapter turning off.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                scannerStateLiveData.setBluetoothEnabled(true);
            } else if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                stopScan();
                scannerStateLiveData.setBluetoothEnabled(false);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            // Only accepted devices count, so a scan that sees nothing but Unknown devices leaves
            // hasRecords false.
            if (devicesLiveData.deviceDiscovered(result)) {
                scannerStateLiveData.recordFound();
            }
        }

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            // With the 500 ms report delay, results arrive here in batches, and each one goes
            // through the single-result path.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    };

    public ScannerViewModel(@NonNull Application application) {
        super(application);
        application.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public DevicesLiveData getDevices() {
        return devicesLiveData;
    }

    public ScannerStateLiveData getScannerState() {
        return scannerStateLiveData;
    }

    public void refresh() {
        // Re-reads the adapter; a false result also resets hasRecords through setBluetoothEnabled.
        scannerStateLiveData.setBluetoothEnabled(Utils.isBleEnabled());
    }

    public void startScan() {
        if (scanning || !Utils.isBleEnabled()) {
            return;
        }
        // Low-latency mode with a 500 ms report delay and no hardware batching, so results come in
        // software batches about twice a second.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // No filters are passed, so every advertising device is reported; filtering by type
        // happens in DevicesLiveData.
        BluetoothLeScannerCompat.getScanner().startScan(null, settings, scanCallback);
        scanning = true;
    }

    public void stopScan() {
        if (scanning) {
            scanning = false;
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The receiver was registered on the application, so it has to be unregistered here or it
        // outlives the view model.
        stopScan();
        getApplication().unregisterReceiver(bluetoothStateReceiver);
    }
}
