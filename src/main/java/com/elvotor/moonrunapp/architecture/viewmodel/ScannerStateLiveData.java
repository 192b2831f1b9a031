package com.elvotor.moonrunapp.architecture.viewmodel;

import androidx.lifecycle.LiveData;

/**
 * The scanner's state: whether Bluetooth is on and whether any device was found. Observers get
 * this object itself.
 */
public class ScannerStateLiveData extends LiveData<ScannerStateLiveData> {
    /**
     * Observers read these two flags through the getters below, from the same object every time.
     */
    private boolean bluetoothEnabled;
    private boolean hasRecords;

    ScannerStateLiveData(boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
        // postValue can be called from any thread. The first state reaches observers on a later
        // main-loop pass.
        postValue(this);
    }

    void setBluetoothEnabled(boolean enabled) {
        bluetoothEnabled = enabled;
        if (!enabled) {
            // Records found while Bluetooth was on no longer count once it is off.
            hasRecords = false;
        }
        postValue(this);
    }

    void recordFound() {
        // Posts only on the first find, so a stream of scan results does not post once per result.
        if (!hasRecords) {
            hasRecords = true;
            postValue(this);
        }
    }

    /**
     * Hands the unchanged state to observers again.
     */
    void refresh() {
        postValue(this);
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public boolean hasRecords() {
        return hasRecords;
    }

    /**
     * Posts only when there were records: the sensor pop-up clears them on every state it gets
     * while Bluetooth is off, so posting each time would never end.
     */
    public void clearRecords() {
        if (hasRecords) {
            hasRecords = false;
            postValue(this);
        }
    }
}
