/*
 * Base activity that connects to Bluetooth sensors and shows the bottom-sheet device scan popup
 * for subclasses. loadBLEWithConfiguration wires everything: it registers a connection-state
 * callback on the shared MoonRunManager and observes the ScannerViewModel's scanner state and
 * device list. Scanner events flow into the PopUpScan inner class, which owns the dialog and its
 * PopUpDeviceScan view. User actions in the popup come back through OnPopUpDeviceListener and
 * reach the manager through ContainerCode. Connection events from the manager update bleMoonState
 * and the popup. Subclasses receive those events through updateSensorWithEvent and the two other
 * abstract hooks.
 */
package com.elvotor.moonrunapp.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.profile.MoonRunManager;
import com.elvotor.moonrunapp.architecture.profile.callback.BleConnectionStateCallback;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerStateLiveData;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerViewModel;
import com.elvotor.moonrunapp.ble.events.BLEMoonState;
import com.elvotor.moonrunapp.listners.OnPopUpDeviceListener;
import com.elvotor.moonrunapp.model.DeviceType;
import com.elvotor.moonrunapp.popup.PopUpDeviceScan;
import com.elvotor.moonrunapp.singltons.RaceManager;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public abstract class BLEBaseActivity extends LocalActivity {

    /**
     * The popup helper is created with the activity, but its dialog and view stay null until
     * showPopUp runs.
     */
    protected PopUpScan popUpScan = new PopUpScan();
    /**
     * Only RunningSpeedCadence devices change this value; it starts as NotConnected.
     */
    protected BLEMoonState bleMoonState = BLEMoonState.NotConnected;
    /**
     * Stays null until loadBLEWithConfiguration runs, and onResume dereferences it, so that method
     * must be called first.
     */
    protected MoonRunManager moonRunManager;
    private ScannerViewModel mScannerViewModel;
    private ContainerCode containerCode = new ContainerCode();

    protected abstract void updateSensorWithEvent(BLEMoonState bleMoonState);

    protected void loadBLEWithConfiguration() {
        // The callback goes onto the singleton's manager instance, and the same instance is cached
        // next, so later calls reach the manager that reports to this activity.
        RaceManager.getInstance().getMoonRunManagerInstance().setmBleConnectionStateCallback(bleConnectionStateCallback);

        moonRunManager = RaceManager.getInstance().getMoonRunManagerInstance();

        /*  create live data */
        mScannerViewModel = ViewModelProviders.of(this).get(ScannerViewModel.class);
        // Each scanner state change is forwarded to the popup view, and only while a popup is
        // open.
        mScannerViewModel.getScannerState().observe(this, this::startScan);

        // The view model is also exposed on the RaceManager singleton for code outside this
        // activity.
        RaceManager.getInstance().scannerViewModel = mScannerViewModel;

        mScannerViewModel.getDevices().observe(this, devicesDiscovered -> {
            if (devicesDiscovered != null) {
                // The manager's list is replaced wholesale by each emission, and PopUpScan reads
                // this same reference when refreshing.
                moonRunManager.devicesDiscovered = devicesDiscovered;
                // An empty emission still replaces the list, but it does not call
                // onDevicesListUpdate.
                if (moonRunManager.devicesDiscovered.size() > 0) {
                    popUpScan.onDevicesListUpdate();
                }
            }
        });

    }

    protected abstract void updateDeviceInformationOnFirebase(DiscoveredBluetoothDevice discoveredBluetoothDevice);

    /**
     * Every device type gets its isConnected flag set and the popup refreshed, but only a
     * RunningSpeedCadence device changes bleMoonState and notifies the subclass.
     */
    private BleConnectionStateCallback bleConnectionStateCallback = new BleConnectionStateCallback() {
        @Override
        public void onDeviceConnectionEstablished(DiscoveredBluetoothDevice device) {
            if (device.deviceType == DeviceType.RunningSpeedCadence) {
                bleMoonState = BLEMoonState.Connected;
                updateSensorWithEvent(bleMoonState);
            }
            device.isConnected = true;
            // Device information goes to the subclass's Firebase hook on connect; the disconnect
            // path does not call it.
            updateDeviceInformationOnFirebase(device);
            popUpScan.refreshPopUpData();
        }

        @Override
        public void onDeviceDisconnected(DiscoveredBluetoothDevice device) {
            if (device.deviceType == DeviceType.RunningSpeedCadence) {
                bleMoonState = BLEMoonState.NotConnected;
                updateSensorWithEvent(bleMoonState);
            }
            device.isConnected = false;
            popUpScan.refreshPopUpData();
        }

        @Override
        public void onDeviceConnecting(DiscoveredBluetoothDevice device) {
            if (device.deviceType == DeviceType.RunningSpeedCadence) {
                bleMoonState = BLEMoonState.Connecting;
                updateSensorWithEvent(bleMoonState);
            }
        }

        @Override
        public void onDeviceBatteryLevelChange(DiscoveredBluetoothDevice device, int batteryLevel) {
            device.battery = batteryLevel;
            // The state is re-sent unchanged, so the subclass can redraw with the new battery
            // value stored on the device.
            updateSensorWithEvent(bleMoonState);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Taken back from the run screen, which registers its own callback on the shared manager.
        moonRunManager.setmBleConnectionStateCallback(bleConnectionStateCallback);
    }

    /**
     * While closed, both baseBottomDialog and popUpDeviceScan are null; every method that touches
     * the view checks popUpDeviceScan first.
     */
    public class PopUpScan {
        BaseBottomDialog baseBottomDialog;
        PopUpDeviceScan popUpDeviceScan;
        private OnPopUpDeviceListener onPopUpDeviceListener = new OnPopUpDeviceListener() {
            @Override
            public void startScan() {
                mScannerViewModel.startScan();
            }

            @Override
            public void stopScan() {
                mScannerViewModel.stopScan();
            }

            @Override
            public void openPasswordPopUP() {
                // The scan popup is closed before the subclass opens its password popup, so the
                // two are never shown together.
                hidePopUpAndStopScan();
                openPasswordPopUPInUI();
            }

            @Override
            public void closePopUP() {
                hidePopUpAndStopScan();
            }

            @Override
            public void onTryToConnectDevice(DiscoveredBluetoothDevice discoveredBluetoothDevice, List<DiscoveredBluetoothDevice> devicesList) {
                containerCode.connectToDevice(discoveredBluetoothDevice);
                // The popup closes itself only when exactly one device is listed and it is a
                // RunningSpeedCadence sensor. With two devices listed, or a single device of
                // another type, it stays open for further choices.
                if (devicesList != null && devicesList.size() == 1) {
                    if (discoveredBluetoothDevice.deviceType == DeviceType.RunningSpeedCadence) {
                        // The close runs 1300 ms later and is re-posted to the main looper,
                        // because dismissing a dialog must happen on the UI thread.
                        new Handler().postDelayed(() -> {
                            Handler handler = new Handler(getMainLooper());
                            handler.post(() -> {
                                closePopUP();
                            });
                        }, 1300);
                    }
                }
            }

            @Override
            public void unLinkConnectedDevice(DiscoveredBluetoothDevice discoveredBluetoothDevice) {
                Log.d("UN", "unLinkConnectedDevice" + discoveredBluetoothDevice);
                containerCode.disconnectToDevice(discoveredBluetoothDevice);
            }

            @Override
            public void clear() {
                // Both the device list and the scanner's records are cleared, so the next scan
                // starts with an empty popup.
                mScannerViewModel.getDevices().clear();
                mScannerViewModel.getScannerState().clearRecords();
            }
        };

        /**
         * Dismissing the dialog and dropping both references keeps refreshPopUpData and
         * onDevicesListUpdate from touching a closed popup. If dismiss throws, both references
         * stay set.
         */
        void hidePopUpAndStopScan() {
            mScannerViewModel.stopScan();
            if (baseBottomDialog != null) {
                try {
                    baseBottomDialog.dismiss();
                    popUpDeviceScan = null;
                    baseBottomDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void showPopUPFromStart(boolean isFromFirstPopup) {
            showPopUp(isFromFirstPopup);
        }

        private void showPopUp(boolean isFromFirstPopup) {
            // Any open dialog is dismissed first, so at most one scan dialog is referenced at a
            // time.
            hidePopUpAndStopScan();
            baseBottomDialog = BottomDialog.create(
                    getSupportFragmentManager())
                    .setViewListener(v -> {
                        // The view is built when the dialog inflates its layout and gets the
                        // manager's current device list, so devices found before opening appear at
                        // once.
                        popUpDeviceScan = null;
                        popUpDeviceScan = new PopUpDeviceScan(v, getActivityObj(), onPopUpDeviceListener, mScannerViewModel.getScannerState(), moonRunManager.devicesDiscovered);
                        // The helping view is shown only when the popup is opened with
                        // isFromFirstPopup set.
                        if (isFromFirstPopup) {
                            popUpDeviceScan.showHelpingView();
                        }
                    })
                    .setLayoutRes(R.layout.pop_up_scan_devices)
                    .setCancelOutside(false)
                    .show();
            // Together with setCancelOutside(false), neither an outside tap nor back dismisses the
            // dialog; it closes only through closePopUP or openPasswordPopUP.
            baseBottomDialog.setCancelable(false);
        }

        void refreshPopUpData() {
            if (popUpDeviceScan != null) {
                popUpDeviceScan.refresh(moonRunManager.devicesDiscovered);
            }
        }

        /**
         * New devices are added to the open popup by name. Devices with a null name are skipped,
         * and a name already in the map is not added again. With the list [A, B, A2], where A2 has
         * A's name, only A and B are added. Nothing happens while no popup is open.
         */
        private void onDevicesListUpdate() {
            for (DiscoveredBluetoothDevice discoveredBluetoothDevice : moonRunManager.devicesDiscovered) {
                String serialNumber = discoveredBluetoothDevice.getName();
                if (serialNumber != null) {
                    if (popUpDeviceScan != null && !popUpDeviceScan.discoveryDevicesHashMap.containsKey(serialNumber)) {
                        popUpDeviceScan.discoveryDevicesHashMap.put(serialNumber, discoveredBluetoothDevice);
                        popUpDeviceScan.addDevice(discoveredBluetoothDevice, moonRunManager.devicesDiscovered);
                    }
                }
            }
        }
    }

    private void startScan(ScannerStateLiveData scannerState) {
        if (popUpScan.popUpDeviceScan != null) {
            popUpScan.popUpDeviceScan.handleState(scannerState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 1022 refresh the scanner view model; other codes are left
        // to the superclass.
        if (requestCode == 1022) {
            mScannerViewModel.refresh();
        }
    }

    protected abstract void openPasswordPopUpName();

    private void openPasswordPopUPInUI() {
        openPasswordPopUpName();
    }

    private Activity getActivityObj() {
        return this;
    }

    private class ContainerCode {

        private BluetoothDevice mDevice;

        void connectToDevice(DiscoveredBluetoothDevice discoveredBluetoothDevice) {

            // When the manager refuses the device, nothing happens: there is no toast and no
            // connection attempt.
            if (moonRunManager.canDeviceConnect(discoveredBluetoothDevice, getActivityObj())) {

                Toast.makeText(getActivityObj(), getString(R.string.connect_device), Toast.LENGTH_SHORT).show();

                mDevice = discoveredBluetoothDevice.getDevice();
                // The result arrives later through bleConnectionStateCallback, which marks the
                // device connected and refreshes the popup.
                moonRunManager.connectWith(true, discoveredBluetoothDevice);
            }
        }

        void disconnectToDevice(DiscoveredBluetoothDevice discoveredBluetoothDevice) {
            Log.d("disconnectToDevice", "disconnectToDevice" + discoveredBluetoothDevice);
            // The disconnection is reported back through onDeviceDisconnected, which clears
            // isConnected and refreshes the popup.
            moonRunManager.disconnect(discoveredBluetoothDevice);
        }
    }
}
