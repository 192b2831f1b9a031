/*
 * Runs a Bluetooth sensor pop-up that lists not-connected and connected devices and lets the user
 * connect, unlink or rescan. The constructor binds the layout, fills the connected list, wraps
 * both lists in DeviceAdapter instances, and starts a scan only if isReadyToShowScanView finds
 * location permission and Bluetooth on. The scan itself runs in the OnPopUpDeviceListener. The
 * host reports back through addDevice, which lists a device or auto-connects to the remembered
 * one, and through refresh, which rebuilds the connected list. discoveryDevicesHashMap, keyed by
 * device name, is shared state that the refresh and pull-to-refresh paths remove from and refill.
 */
package com.elvotor.moonrunapp.popup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.viewmodel.ScannerStateLiveData;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.helper.MyLog;
import com.elvotor.moonrunapp.helper.Utils;
import com.elvotor.moonrunapp.listners.OnPopUpDeviceListener;
import com.elvotor.moonrunapp.model.DeviceType;
import com.elvotor.moonrunapp.singltons.SharedManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class PopUpDeviceScan extends BasePopUp implements View.OnClickListener {

    private ImageView imgopensetting;
    /**
     * Assigned only in the PopUpName constructor and used there to look up the studio owner's
     * code.
     */
    DatabaseHelper db;
    /**
     * Hint views hidden by the constructor and shown only by showHelpingView.
     */
    View tvDescChooseDevice, imvArrow, imvSensor;
    private Button mPermissionSettingsButton;
    private Button mGrantPermissionButton;
    private View mNoLocationPermissionView;
    private View mNoLocationView;
    private View mNoBluetoothView;
    private View mEmptyView;
    /**
     * Set back to null by PopUpName.close together with baseBottomDialog.
     */
    PopUpName popUpName;
    private Button btnStartScan;

    /**
     * Set true by startScan and false by stopScanning; pull-to-refresh reads it so it does not
     * start a second scan. The scan button decides by its label instead.
     */
    private boolean isScanning = false;
    /**
     * Rows for devices that are not connected. deviceAdapter is built on this same list, so
     * changing it and then calling notifyDataSetChanged redraws the rows.
     */
    private ArrayList<DiscoveredBluetoothDevice> deviceModels = new ArrayList<>();
    /**
     * Rows for connected devices, rebuilt by refreshConnectedAndNotConnected. The unlink dialog
     * indexes into it by row position.
     */
    private ArrayList<DiscoveredBluetoothDevice> deviceModelsConnected = new ArrayList<>();
    /**
     * Holds one entry per name, so two devices with the same name share one entry. Connected
     * devices are added to it, and the entries for rows being replaced are removed.
     */
    public HashMap<String, DiscoveredBluetoothDevice> discoveryDevicesHashMap = new HashMap<>();

    private DeviceAdapter deviceAdapter;
    private DeviceAdapter deviceAdapterConnected;
    private View viewDeviceScanning;
    private OnPopUpDeviceListener monPopUpDeviceListner;
    private Activity mActivity;
    private ListView lvPaired;
    private View lyPaired;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Dismissed and cleared by PopUpName.close; that method does nothing while this is null.
     */
    private BaseBottomDialog baseBottomDialog;

    List<DiscoveredBluetoothDevice> devicesDiscoveredList;

    /**
     * refreshConnectedAndNotConnected runs before either adapter exists, so its notify step is
     * skipped by its null check. The adapters built next wrap lists that are already filled.
     */
    public PopUpDeviceScan(View view, Activity activity, OnPopUpDeviceListener onPopUpDeviceListener, final ScannerStateLiveData data, List<DiscoveredBluetoothDevice> devicesDiscoveredList) {
        super(view);

        mEmptyView = view.findViewById(R.id.no_devices);

        mNoLocationPermissionView = view.findViewById(R.id.no_location_permission);
        mPermissionSettingsButton = view.findViewById(R.id.action_permission_settings);
        mGrantPermissionButton = view.findViewById(R.id.action_grant_location_permission);

        mNoLocationView = view.findViewById(R.id.no_location);
        mNoBluetoothView = view.findViewById(R.id.bluetooth_off);
        viewDeviceScanning = view.findViewById(R.id.viewDevice);

        imgopensetting = view.findViewById(R.id.imgopensetting);
        imgopensetting.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);


        view.findViewById(R.id.action_enable_location).setOnClickListener(this);
        view.findViewById(R.id.action_enable_bluetooth).setOnClickListener(this);
        view.findViewById(R.id.action_grant_location_permission).setOnClickListener(this);
        view.findViewById(R.id.action_permission_settings).setOnClickListener(this);

        imvSensor = view.findViewById(R.id.imvSensor);
        imvArrow = view.findViewById(R.id.imvArrow);
        tvDescChooseDevice = view.findViewById(R.id.tvDescChooseDevice);

        tvDescChooseDevice.setVisibility(View.INVISIBLE);
        imvArrow.setVisibility(View.INVISIBLE);
        imvSensor.setVisibility(View.INVISIBLE);


        this.mActivity = activity;
        this.monPopUpDeviceListner = onPopUpDeviceListener;

        // The settings icon stays only in studio mode. The compare ignores case, so "Studio" also
        // matches.
        if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
            imgopensetting.setVisibility(View.GONE);
        }


        // Opens the password pop-up through the listener; with no listener, the tap does nothing.
        imgopensetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monPopUpDeviceListner != null) {
                    monPopUpDeviceListner.openPasswordPopUP();
                }
            }
        });


        ListView lvDevices = view.findViewById(R.id.lvDevices);
        lvPaired = view.findViewById(R.id.lvPaired);
        lyPaired = view.findViewById(R.id.lyPaired);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        btnStartScan = view.findViewById(R.id.btnStartScan);

        btnStartScan.setOnClickListener(this);


        lvDevices.setBackgroundColor(Color.TRANSPARENT);

        refreshConnectedAndNotConnected(devicesDiscoveredList);


        deviceAdapter = new DeviceAdapter(deviceModels, activity);
        lvDevices.setAdapter(deviceAdapter);


        deviceAdapterConnected = new DeviceAdapter(deviceModelsConnected, activity);
        lvPaired.setAdapter(deviceAdapterConnected);

        // Pull-to-refresh empties the discovered list and starts a new scan unless one is already
        // running; the emptied rows' names leave the map, so the scan's next report lists them
        // again. The spinner is hidden at once instead of tracking the scan.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Names are removed from the map before the list is cleared, because after clear()
            // there would be no names left to remove.
            if (deviceAdapter != null && deviceModels != null) {
                for (DiscoveredBluetoothDevice myBluetoothDevice : deviceModels) {
                    discoveryDevicesHashMap.remove(myBluetoothDevice.getName());
                }
                deviceModels.clear();
                deviceAdapter.notifyDataSetChanged();
                if (!isScanning) {
                    startScan();
                }
            }

            swipeRefreshLayout.setRefreshing(false);
        });

        // No automatic scan while permission or Bluetooth is missing; the error views from the
        // check stay visible instead.
        if (isReadyToShowScanView(data))
            startScan();


    }




    /**
     * Returns true only when location permission is granted and Bluetooth is on, and then the
     * device view is visible. Otherwise it shows the matching error view, hides the device view
     * and returns false. For example, with permission granted and Bluetooth off, the Bluetooth-off
     * view appears, listener.clear() is called, and control falls through to the
     * hide-and-return-false steps at the end.
     */
    private boolean isReadyToShowScanView(final ScannerStateLiveData data) {
        if (Utils.isLocationPermissionsGranted(mActivity)) {
            mNoLocationPermissionView.setVisibility(View.INVISIBLE);

            if (data.isBluetoothEnabled()) {
                mNoBluetoothView.setVisibility(View.INVISIBLE);
                // With or without records, the empty view ends up hidden, the device view is
                // shown, and the method returns true.
                if (!data.hasRecords()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mNoLocationView.setVisibility(View.INVISIBLE);
                    mEmptyView.setVisibility(View.INVISIBLE);
                    viewDeviceScanning.setVisibility(View.VISIBLE);
                    return true;
                }

                mEmptyView.setVisibility(View.INVISIBLE);
                viewDeviceScanning.setVisibility(View.VISIBLE);
                return true;
            } else {
                mNoBluetoothView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);

                if(monPopUpDeviceListner!=null)
                {
                    monPopUpDeviceListner.clear();
                }

            }
        } else {
            mNoLocationPermissionView.setVisibility(View.VISIBLE);
            mNoBluetoothView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);

			/*
			 * Check if the Location permission has been denied previously. If it has, user has to change
			 * this in Settings.
			 */
            final boolean deniedForever = Utils.isLocationPermissionDeniedForever(mActivity);
            // Exactly one of the two buttons is shown: grant while the system can still ask,
            // settings once the permission is denied for good.
            mGrantPermissionButton.setVisibility(deniedForever ? View.GONE : View.VISIBLE);
            mPermissionSettingsButton.setVisibility(deniedForever ? View.VISIBLE : View.GONE);
        }

        // Reached from both failure branches; the permission-granted-and-Bluetooth-on branch
        // returns before this.
        viewDeviceScanning.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * The returned flag is dropped, so a state change updates the views here but never starts a
     * scan.
     */
    public void handleState(ScannerStateLiveData data) {
        isReadyToShowScanView(data);
    }

    private void onEnableLocationClicked() {
        final Intent enableLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mActivity.startActivity(enableLocation);
    }

    private void onEnableBluetoothClicked() {
        // Launched with startActivity, so no result comes back here; the views change only when
        // handleState is called again.
        final Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mActivity.startActivity(enableBluetooth);
    }


    private void onGrantLocationPermissionClicked() {
        Utils.markLocationPermissionRequested(mActivity);
        // The system sends the answer to the activity's permission callback with request code
        // 1022, not to this class.
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1022);
    }

    private void onPermissionSettingsClicked() {
        // open the Application Info page
        final Intent openSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open on this app's own info page.
        openSettings.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(openSettings);
    }


    public void showHelpingView() {
        tvDescChooseDevice.setVisibility(View.VISIBLE);
        imvArrow.setVisibility(View.VISIBLE);
        imvSensor.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClosePopUp() {
        monPopUpDeviceListner.closePopUP();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartScan:
                // The button toggles on its current label. The action_scan text starts a scan, and
                // any other text, such as the scanning label set by startScan, stops it. startScan
                // and stopScanning keep the label and isScanning in step.
                if (btnStartScan.getText().equals(mActivity.getString(R.string.action_scan))){
                    startScan();
                }else{
                    stopScanning();
                }

                break;
            case R.id.action_enable_location:
                onEnableLocationClicked();
                break;
            case R.id.action_enable_bluetooth:
                onEnableBluetoothClicked();
                break;
            case R.id.action_grant_location_permission:
                onGrantLocationPermissionClicked();
                break;
            case R.id.action_permission_settings:
                onPermissionSettingsClicked();
                break;
        }
    }

    private void startScan() {
        // The flag and label change even when there is no listener to run the scan.
        isScanning = true;
        btnStartScan.setText(R.string.scaning);
        if (monPopUpDeviceListner != null) {
            monPopUpDeviceListner.startScan();
        }
    }

    private void stopScanning() {
        isScanning = false;
        btnStartScan.setText(R.string.action_scan);
        if (monPopUpDeviceListner != null) {
            monPopUpDeviceListner.stopScan();
        }
    }


    /**
     * A device whose address matches the stored previous device (the sensor connected last) stops
     * the scan and auto-connects. Any other device is listed.
     */
    public void addDevice(DiscoveredBluetoothDevice device, List<DiscoveredBluetoothDevice> devicesDiscoveredList) {
        // Compares the stored value with the device address, ignoring case. A null on either side
        // skips auto-connect and lists the device.
        String prevConnectedDeviceName = SharedManager.getInstance().getPrevConnectedDeviceName();
        if (prevConnectedDeviceName != null
                && device.getAddress() != null
                && prevConnectedDeviceName.equalsIgnoreCase(device.getAddress())) {
            //means Auto Connect
            stopScanning();
            autoConnectWithDevice(device, devicesDiscoveredList);
        } else {
            // No duplicate check is made here, so each call adds a row.
            deviceModels.add(device);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void autoConnectWithDevice(DiscoveredBluetoothDevice device, List<DiscoveredBluetoothDevice> devicesDiscoveredList) {
        // Gives the list passed by the caller, not deviceModels, to the listener.
        Toast.makeText(mActivity, mActivity.getString(R.string.auto_connect_device), Toast.LENGTH_SHORT).show();
        if (monPopUpDeviceListner != null) {
            monPopUpDeviceListner.onTryToConnectDevice(device, devicesDiscoveredList);
        }
    }

    public void refresh(List<DiscoveredBluetoothDevice> devicesDiscoveredList) {
        refreshConnectedAndNotConnected(devicesDiscoveredList);

    }

    /**
     * Must run before deviceModelsConnected is cleared, because it reads the old rows' names to
     * remove them from the map.
     */
    private void updateConnected() {
        for (DiscoveredBluetoothDevice myBluetoothDevice : deviceModelsConnected) {
            discoveryDevicesHashMap.remove(myBluetoothDevice.getName());
        }
    }

    /*
      Separate between "Paired" and "Not Paired" devices
     */
    private void refreshConnectedAndNotConnected(List<DiscoveredBluetoothDevice> devicesDiscoveredList) {
        updateConnected();
        deviceModelsConnected.clear();

        lyPaired.setVisibility(View.GONE);
        lvPaired.setVisibility(View.GONE);


        for (DiscoveredBluetoothDevice myBluetoothDevice : devicesDiscoveredList) {

            if (myBluetoothDevice.isConnected) {
                updateNotConnected(myBluetoothDevice);
                deviceModelsConnected.add(myBluetoothDevice);
                lyPaired.setVisibility(View.VISIBLE);
                lvPaired.setVisibility(View.VISIBLE);
                {
                    // Keeps the first device seen for a name; a later device with the same name
                    // does not replace it.
                    if (!discoveryDevicesHashMap.containsKey(myBluetoothDevice.getName())) {
                        discoveryDevicesHashMap.put(myBluetoothDevice.getName(), myBluetoothDevice);

                    }
                }
            }
        }

        // Both adapters are null only during the constructor's first call.
        if (deviceAdapter != null && deviceAdapterConnected != null) {
            deviceAdapter.notifyDataSetChanged();
            deviceAdapterConnected.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row whose address matches, then stops. The break is needed because
     * removing from a list inside its for-each loop would throw ConcurrentModificationException on
     * the next step.
     */
    private void updateNotConnected(DiscoveredBluetoothDevice myBluetoothDevice) {
        for (DiscoveredBluetoothDevice item : deviceModels) {
            if (item.getAddress().equalsIgnoreCase(myBluetoothDevice.getAddress())) {
                deviceModels.remove(item);
                break;
            }
        }
    }

    /**
     * Asks for confirmation and then unlinks the connected row whose position getView stored in
     * the icon's tag.
     */
    private View.OnClickListener onUnLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.sure_disconnect)
                    .setPositiveButton(R.string.btn_disconnect, (dialog, which) -> {
                        int position = (int) view.getTag();

                        // The bounds check covers a connected list rebuilt between drawing the row
                        // and confirming.
                        if (position >= 0 && position < deviceModelsConnected.size()) {
                            DiscoveredBluetoothDevice mDevice = deviceModelsConnected.get(position);
                            MyLog.bleLog("User forced to unlink the device = " + mDevice.getName());

                            if (monPopUpDeviceListner != null) {
                                monPopUpDeviceListner.unLinkConnectedDevice(mDevice);
                                // Only a RunningSpeedCadence device replaces the remembered value
                                // that addDevice compares addresses against; other types leave it
                                // as it is.
                                if (mDevice.deviceType == DeviceType.RunningSpeedCadence ) {
                                    SharedManager.getInstance().setPrevConnectedDeviceName("");
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_keep_connected, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    };

    /**
     * Serves both lists and also handles row taps; a tap hands the tapped device and this
     * adapter's backing list to the listener.
     */
    private class DeviceAdapter extends ArrayAdapter<DiscoveredBluetoothDevice> implements View.OnClickListener {

        ArrayList<DiscoveredBluetoothDevice> data;

        DeviceAdapter(ArrayList<DiscoveredBluetoothDevice> data, Context context) {
            super(context, R.layout.adapter_ble_device, data);
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutConnectTap: {
                    // The position comes from the tag that getView sets on every bind.
                    int position = (Integer) v.getTag();
                    DiscoveredBluetoothDevice mDevice = getItem(position);
                    if (mDevice != null) {
                        if (monPopUpDeviceListner != null) {
                            monPopUpDeviceListner.onTryToConnectDevice(mDevice, data);
                        }
                    }
                }
                break;

            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, final @NonNull ViewGroup parent) {
            // Get the data item for this position
            final ViewHolderDevice viewHolder;
            /** Checking Cache view exists or not*/
            if (convertView == null) {
                // A new row is inflated and its holder stored in the tag; a recycled row reuses
                // the holder from the tag.
                viewHolder = new ViewHolderDevice(convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_ble_device, parent, false));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderDevice) convertView.getTag();
            }

            DiscoveredBluetoothDevice device = getItem(position);


            if (device != null) {
                if (device.isConnected) {
                    String name = device.getName();
                    // A battery value of -1 leaves the name unchanged. With battery 80, the name
                    // gets the battery label and "80%" in brackets.
                    if (device.battery != -1)
                        name = name + " (" + mActivity.getString(R.string.battery) + device.battery + "%)";
                    viewHolder.tvNameDevice.setText(name);
                    if (device.getAddress() != null) {
                        viewHolder.tvDescriptionDevice.setText(device.getAddress());
                    }
                    viewHolder.imvTickConnected.setVisibility(View.VISIBLE);
                    viewHolder.imvOptionCumUnLink.setImageResource(R.drawable.link_icon);
                    viewHolder.imvOptionCumUnLink.setVisibility(View.VISIBLE);
                    viewHolder.imvOptionCumUnLink.setOnClickListener(onUnLinkClickListener);
                } else {
                    // The type icon is set only when the address is known; a row with no address
                    // keeps whatever icon it had.
                    if (device.getAddress() != null) {
                        viewHolder.tvDescriptionDevice.setText(device.getAddress());

                        if (device.deviceType == DeviceType.RunningSpeedCadence) {
                            viewHolder.setDeviceIconMoonRun();
                        } else {
                            viewHolder.setDeviceIconHR();

                        }
                    }

                    viewHolder.tvNameDevice.setText(device.getName());

                }
            }


            // Tags are reset on every bind, so a recycled row points at its current position.
            viewHolder.layoutConnectTap.setOnClickListener(this);
            viewHolder.imvOptionCumUnLink.setTag(position);
            viewHolder.layoutConnectTap.setTag(position);
            // Return the completed view to render on screen
            return convertView;
        }


    }

    /**
     * Caches one row's views. The defaults set here, a dash text and hidden icons, apply only when
     * the row is first created.
     */
    private static class ViewHolderDevice {

        View mainView;
        ImageView imvTickConnected;

        TextView tvNameDevice;
        TextView tvDescriptionDevice;


        ImageView imvOptionCumUnLink;
        View layoutConnectTap;


        ViewHolderDevice(View v) {
            mainView = v;
            mainView.setBackgroundColor(Color.WHITE);
            imvTickConnected = v.findViewById(R.id.imvTickConnected);

            layoutConnectTap = v.findViewById(R.id.layoutConnectTap);
            imvOptionCumUnLink = v.findViewById(R.id.imvOptionCumUnLink);
            imvOptionCumUnLink.setBackgroundColor(Color.WHITE);

            tvNameDevice = v.findViewById(R.id.tvNameDevice);
            tvDescriptionDevice = v.findViewById(R.id.tvDescriptionDevice);

            imvTickConnected.setVisibility(View.INVISIBLE);
            imvOptionCumUnLink.setImageResource(R.drawable.options_icon);
            imvOptionCumUnLink.setVisibility(View.INVISIBLE);

            tvNameDevice.setText("-");
            tvDescriptionDevice.setText("-");

        }

        /**
         * Shows the moonrun icon in the tick slot for RunningSpeedCadence rows.
         */
        void setDeviceIconMoonRun() {
            imvTickConnected.setVisibility(View.VISIBLE);
            imvTickConnected.setImageResource(R.drawable.blue_moonrun);
        }

        /**
         * Shows the heart icon in the tick slot for the other device types.
         */
        void setDeviceIconHR() {
            imvTickConnected.setVisibility(View.VISIBLE);
            imvTickConnected.setImageResource(R.drawable.like);
        }

    }


    /**
     * Owner-code pop-up. A correct code closes the outer bottom dialog, and it sets the outer db
     * field when it is built.
     */
    private class PopUpName extends BasePopUp implements View.OnClickListener {


        Button submit;
        EditText etUpdateName;
        TextView dilaogtitle;

        PopUpName(View view) {
            super(view);
            etUpdateName = (EditText) view.findViewById(R.id.etUpdateName);
            dilaogtitle = (TextView) view.findViewById(R.id.dilaogtitle);

            dilaogtitle.setText(mActivity.getString(R.string.enterOwnerCode));
            etUpdateName.setHint(mActivity.getString(R.string.ownerHint));
            // Masks the typed code as a password.
            etUpdateName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etUpdateName.setHintTextColor(mActivity.getResources().getColor(R.color.light_white));


            submit = (Button) view.findViewById(R.id.btnContinue);
            submit.setText(mActivity.getString(R.string.submit));
            view.findViewById(R.id.btnContinue).setOnClickListener(this);
            db = new DatabaseHelper(mActivity);
        }

        @Override
        public void onClosePopUp() {
            close();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnContinue) {
                // Only the studio owner's own code is accepted; without an owner record none is.
                String pass = null;
                // Without an owner record, pass stays null, so no non-empty code can match it.
                if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null) {
                    pass = db.getStudioOwner(SharedManager.getInstance().getStudio_id()).getPassword();
                }
                String code = etUpdateName.getText().toString();
                // Empty input shows the addCode toast, a mismatch shows wrongCode, and only an
                // exact, case-sensitive match closes the dialog.
                if (!code.isEmpty()) {
                    if (code.equals(pass)) {
                        close();
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.wrongCode), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.addCode), Toast.LENGTH_SHORT).show();

                }


            }

        }

        /**
         * Clearing both fields makes a second call do nothing.
         */
        private void close() {
            if (baseBottomDialog != null) {
                baseBottomDialog.dismiss();
                baseBottomDialog = null;
                popUpName = null;
            }
        }
    }
}
