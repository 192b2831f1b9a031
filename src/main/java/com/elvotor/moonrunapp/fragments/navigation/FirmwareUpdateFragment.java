/*
 * Runs the firmware update screen: it checks whether the connected device's firmware is older than
 * the version published in the shared general data, downloads the firmware zip, then uploads it
 * with the Nordic DFU service. fwScreenMode selects which layout firmUpdateView shows, and
 * checkStep moves it from Checking to a result after a delay. The top button's meaning is held in
 * isCancelUploading: it starts a download or transfer while false and opens a pause-and-confirm
 * cancel dialog while true. A troubleshoot path scans for a device advertising the DFU service,
 * then takes its address and skips the version and battery checks. DFU progress listener callbacks
 * drive the status text, a repeating warning toast and the move back to settings.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.architecture.profile.MoonRunManager;
import com.elvotor.moonrunapp.dfu.DfuService;
import com.elvotor.moonrunapp.fragments.base.FragmentBase;
import com.elvotor.moonrunapp.helper.FirmwareVersionDownload;
import com.elvotor.moonrunapp.helper.Utils;
import com.elvotor.moonrunapp.listners.AlertDialogListerner;
import com.elvotor.moonrunapp.listners.DisableBackButtonListener;
import com.elvotor.moonrunapp.listners.UpdateFirmwareVersionUIListerner;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Hosting activity must implement DisableBackButtonListener, because enableBackButton casts it
 * without checking.
 */
public class FirmwareUpdateFragment extends FragmentBase implements View.OnClickListener {

    private TextView tvTopTitle, tvTopDesc, tvBottomTitle, tvBottomDesc, tvLoading, tvLoadingLyTitle, tvTopLyLast, txtProgressPercent;
    private View lyBottom, lyLoading, lyTop;
    private Button btnTopLayout, btnDeviceTroubleshoot;
    private String firmwareUrl;
    private ProgressBar pgViewFW, progressBarState;
    /**
     * True from the moment a download or transfer starts until it fails, is confirmed cancelled or
     * errors; while true the top button acts as a cancel button.
     */
    private boolean isCancelUploading = false;
    /**
     * Set once the DFU process starts or reports progress, cleared on disconnect or completion;
     * showWarningMessage only shows its toast while this is true.
     */
    private boolean isUploadingStart = false;
    /**
     * Repeating timer for the "upload in progress" toast; it is created in onDfuProcessStarting.
     */
    private Timer warningMessageTimer;
    /**
     * Kept so the cancel dialog can stop a download that is still running.
     */
    private FirmwareVersionDownload firmwareDownload;

    /**
     * When non-null, a tap on the top button sends this file to DFU directly instead of
     * downloading first.
     */
    private String mFilePath = null;
    /**
     * Address and name of the DFU target, read from the connection manager in wireUp and replaced
     * by the scanned device on the troubleshoot path.
     */
    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * Set once a device advertising the DFU service is found; the top button then skips the
     * battery check, and checkStep skips the connection and version checks.
     */
    private boolean isFromTroubleShootScreen = false;
    /**
     * Set by the first scan result that advertises the DFU service; later scan results and button
     * taps then stop searching.
     */
    private boolean isScanningCompleted = false;

    /**
     * Both versions are compared in checkStep; each stays 0.0 when general data is null.
     */
    private double mDeviceFirmWareVersion;
    private double mFirebaseFirmwareUpdateVersion;

    /**
     * Compared against each scan record's advertised service UUIDs to spot a device in DFU mode.
     */
    private static final ParcelUuid FILTER_UUID_DFU_SERVICE = new ParcelUuid(MoonRunManager.UDIDApp.DFU_SERVICE_UUID);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view must be stored before wireUp runs, since wireUp looks up every widget
        // through it.
        view = inflater.inflate(R.layout.fragment_firmware_update, container, false);
        trackScreenWithName("FirmwareUpdateFragment");
        wireUp();
        return view;
    }

    /**
     * Picks the next screen mode: without a connected device it shows TroubleShoot at once;
     * otherwise it shows Checking and decides after 2000 ms. Example: remote version 1.3 against
     * device 1.2 gives NotUpdated, while equal versions give Updated.
     */
    private void checkStep() {
        if (!isFromTroubleShootScreen) {
            if (isDeviceConnectedOrNot()) {
                fwScreenMode = FWScreenMode.Checking;
                new Handler().postDelayed(() -> {
                    // The 2000 ms delay can outlast the fragment; a detached fragment must not
                    // touch its views.
                    if (!isAdded())
                        return;
                    fwScreenMode = mFirebaseFirmwareUpdateVersion > mDeviceFirmWareVersion ?
                            FWScreenMode.NotUpdated :
                            FWScreenMode.Updated;
                    firmUpdateView();
                }, 2000);
            } else {
                fwScreenMode = FWScreenMode.TroubleShoot;
            }
        } else {
            // On the troubleshoot path the device is already in DFU mode, so no version is
            // compared and the update is always offered.
            fwScreenMode = FWScreenMode.Checking;
            new Handler().postDelayed(() -> {
                if (!isAdded())
                    return;
                fwScreenMode = FWScreenMode.NotUpdated;
                firmUpdateView();
            }, 2000);
        }
    }

    /**
     * Starts as TroubleShoot until checkStep finds a connected device.
     */
    private FWScreenMode fwScreenMode = FWScreenMode.TroubleShoot;

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.btnTopLayout:
                if (!isCancelUploading) {
                    if (!isFromTroubleShootScreen) {
                        // Battery must be strictly above 40: a reading of 40 sends the user back
                        // to settings with a charging message, while 41 lets the update go ahead.
                        if (!(RaceManager.getInstance().getMoonRunManagerInstance().getConnectedMoonRunModel().battery > 40)) {
                            Toast.makeText(getActivity(), getString(R.string.charging_device_message), Toast.LENGTH_LONG).show();
                            replaceFragment(new SettingFragment(), SettingFragment.class.getSimpleName());
                        } else {
                            isCancelUploading = true;
                            if (mFilePath != null) {
                                transferFileToUpdateFirmwareVersion(mFilePath);
                            } else {
                                // Back is disabled only for the download; during DFU it is set by
                                // the listener callbacks.
                                enableBackButton(false);
                                firmwareVersionDownload();
                            }
                        }
                    } else {
                        // The device found by the scan is updated without a battery check and
                        // always downloads a fresh file.
                        isCancelUploading = true;
                        enableBackButton(false);
                        firmwareVersionDownload();
                        tvTopLyLast.setText(getString(R.string.downloading));
                    }
                } else {
                    // Pausing first halts the transfer while the user decides in the dialog.
                    if (getActivity() != null) {
                        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
                        final Intent pauseAction = new Intent(DfuService.BROADCAST_ACTION);
                        pauseAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
                        bm.sendBroadcast(pauseAction);
                    }
                    CommonClass.getInstance().multiplePurposeDialog(getActivity(),
                            getString(R.string.warning),
                            getString(R.string.confirm_upload_cancel),
                            getString(R.string.yes), getString(R.string.no),
                            false, false, new AlertDialogListerner() {
                                @Override
                                public void onActionPerform() {
                                    // Confirming resets the button to "download update" and sends
                                    // an abort to the DFU service, whose onDfuAborted callback
                                    // returns to settings.
                                    isCancelUploading = false;
                                    txtProgressPercent.setVisibility(View.GONE);
                                    progressBarState.setVisibility(View.GONE);
                                    tvTopLyLast.setVisibility(View.GONE);
                                    btnTopLayout.setText(getString(R.string.download_update));
                                    // A download still running is stopped here, as no DFU
                                    // service runs yet to take the abort.
                                    if (firmwareDownload != null && firmwareDownload.getStatus() != AsyncTask.Status.FINISHED) {
                                        firmwareDownload.cancel(true);
                                        enableBackButton(true);
                                    }
                                    if (getActivity() != null) {
                                        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
                                        final Intent cancelAction = new Intent(DfuService.BROADCAST_ACTION);
                                        cancelAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
                                        bm.sendBroadcast(cancelAction);
                                    }
                                }

                                @Override
                                public void onActionDialogDismissPerform() {
                                    // Dismissing keeps the button in cancel mode and resumes the
                                    // paused transfer.
                                    isCancelUploading = true;
                                    if (warningMessageTimer != null) {
                                        warningMessageTimer.cancel();
                                    }
                                    if (getActivity() != null) {
                                        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
                                        final Intent resumeAction = new Intent(DfuService.BROADCAST_ACTION);
                                        resumeAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_RESUME);
                                        bm.sendBroadcast(resumeAction);
                                    }
                                }
                            });
                }
                break;
            case R.id.btnDeviceTroubleshoot:
                if (getActivity() != null) {
                    // Order of prerequisites: location permission first, then Bluetooth on, and
                    // only then a scan.
                    if (Utils.isLocationPermissionsGranted(getActivity())) {
                        if (Utils.isBleEnabled()) {
                            // Once a device in DFU mode has been found, further taps just show
                            // the support message.
                            if (!isScanningCompleted) {
                                scanningDfuTargetDevice();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.support_message), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            onEnableBluetoothClicked();
                        }
                    } else {
                        onGrantLocationPermissionClicked();
                    }
                }
                break;
        }
    }


    /**
     * Starts the download as an AsyncTask; its callbacks show download progress in the same bar
     * and percent text that DFU later reuses.
     */
    private void firmwareVersionDownload() {
        firmwareDownload = new FirmwareVersionDownload(
                getActivity(), new UpdateFirmwareVersionUIListerner() {
            @Override
            public void onActionPerformedUpdateResult(String result) {
                progressBarState.setVisibility(View.INVISIBLE);
                txtProgressPercent.setVisibility(View.GONE);
                if (result == null) {
                    // The download failed and its error was shown: the button downloads again.
                    isCancelUploading = false;
                    enableBackButton(true);
                    return;
                }
                // On success the button becomes Cancel, and the downloaded file path goes straight
                // to DFU.
                btnTopLayout.setText(getString(R.string.cancel));
                transferFileToUpdateFirmwareVersion(result);
            }

            @Override
            public void onActionPerformedVisibleProgressBar() {
                tvTopLyLast.setVisibility(View.VISIBLE);
                txtProgressPercent.setVisibility(View.VISIBLE);
                progressBarState.setVisibility(View.VISIBLE);
            }

            @Override
            public void onActionPerformedShowDownloadPercent(Integer value) {
                progressBarState.setProgress(value);
                txtProgressPercent.setText(getString(R.string.percent, value, "%"));
            }
        });
        // URL comes from the shared general data read in wireUp.
        firmwareDownload.execute(firmwareUrl);
    }


    /**
     * Builds a DFU request for the current target address and starts DfuService with the zip at
     * filePath; progress then arrives through mDfuProgressListener.
     */
    private void transferFileToUpdateFirmwareVersion(String filePath) {
        // The bond is not kept, service notifications are off, a packet receipt notification is
        // requested every 12 packets, and the buttonless switch into Secure DFU is allowed.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mDeviceAddress)
                .setDeviceName(mDeviceName)
                .setKeepBond(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification channel must exist before the service posts its
                // foreground notification.
                DfuServiceInitiator.createDfuNotificationChannel(getActivity());
            }
            starter.setZip(filePath);
            // Registered before start so the earliest connecting and starting events are not
            // missed.
            DfuServiceListenerHelper.registerProgressListener(getActivity(), mDfuProgressListener);
            if (getActivity() != null) {
                starter.start(getActivity(), DfuService.class);
            }
        }
    }


    @Override
    public void wireUp() {
        super.wireUp();
        setTitle(getString(R.string.title_firmware_update));
        isShowOrHideBackIcon(true, false);

        firmwareUrl = UserDataManager.getInstance().generalData.firmwareDownloadUrl;
        mDeviceAddress = RaceManager.getInstance().getMoonRunManagerInstance().getMoonRunDeviceAddress();
        mDeviceName = RaceManager.getInstance().getMoonRunManagerInstance().getMoonRunDeviceName();
        btnDeviceTroubleshoot = view.findViewById(R.id.btnDeviceTroubleshoot);
        tvBottomDesc = view.findViewById(R.id.tvBottomDesc);
        tvLoading = view.findViewById(R.id.tvLoading);
        tvBottomTitle = view.findViewById(R.id.tvBottomTitle);
        pgViewFW = view.findViewById(R.id.pgViewFW);
        tvLoadingLyTitle = view.findViewById(R.id.tvLoadingLyTitle);
        lyBottom = view.findViewById(R.id.lyBottom);
        lyLoading = view.findViewById(R.id.lyLoading);
        lyTop = view.findViewById(R.id.lyTop);
        tvTopTitle = view.findViewById(R.id.tvTopTitle);
        tvTopDesc = view.findViewById(R.id.tvTopDesc);
        btnTopLayout = view.findViewById(R.id.btnTopLayout);
        progressBarState = view.findViewById(R.id.progressBarState);
        tvTopLyLast = view.findViewById(R.id.tvTopLyLast);
        txtProgressPercent = view.findViewById(R.id.progressPercent);
        // checkStep runs before the versions are read, but its comparison sits in a posted
        // runnable that runs after wireUp returns, so by then both versions are set.
        checkStep();
        firmUpdateView();
        if (UserDataManager.getInstance().generalData != null) {
            // Current firmware version from general data, or 0 when it reports 0.
            mDeviceFirmWareVersion = UserDataManager.getInstance().generalData.getCurrentFirmwareVersionValue() != 0 ?
                    UserDataManager.getInstance().generalData.getCurrentFirmwareVersionValue() : 0;
            // A zero update version leaves the remote version at 0.0, so checkStep then reports
            // Updated unless the device version is negative.
            if (UserDataManager.getInstance().generalData.firmwareUpdateVersion != 0) {
                mFirebaseFirmwareUpdateVersion = UserDataManager.getInstance().generalData.firmwareUpdateVersion;
            }

        }
        btnTopLayout.setOnClickListener(this);
        btnDeviceTroubleshoot.setOnClickListener(this);
    }

    /**
     * Shows the layout for the current fwScreenMode; it only changes visibility and texts.
     */
    private void firmUpdateView() {
        switch (fwScreenMode) {
            case TroubleShoot:
                tvLoadingLyTitle.setText(R.string.please_connect_to_moonrun);
                lyLoading.setVisibility(View.VISIBLE);
                pgViewFW.setVisibility(View.GONE);
                lyBottom.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.GONE);
                btnDeviceTroubleshoot.setText(R.string.device_troubleshoot);
                tvBottomDesc.setText(R.string.text_only_if_been_made);
                break;
            case Checking:
                lyBottom.setVisibility(View.GONE);
                tvLoading.setVisibility(View.VISIBLE);
                tvLoading.setText(R.string.checking_for_updates);
                pgViewFW.setVisibility(View.VISIBLE);
                tvLoadingLyTitle.setVisibility(View.INVISIBLE);
                lyLoading.setVisibility(View.VISIBLE);
                // Checking also runs checkStep, which posts the delayed switch to the result mode.
                checkStep();
                break;
            case Updated:
                lyLoading.setVisibility(View.VISIBLE);
                pgViewFW.setVisibility(View.GONE);
                tvLoading.setVisibility(View.VISIBLE);
                tvLoadingLyTitle.setVisibility(View.GONE);
                tvLoading.setText(R.string.already_updated_fw);
                break;
            case NotUpdated:
                lyBottom.setVisibility(View.GONE);
                lyTop.setVisibility(View.VISIBLE);
                lyLoading.setVisibility(View.INVISIBLE);
                // Title shows the published update version, and the description shows the release
                // text from general data.
                tvTopTitle.setText(getString(R.string.firmware_version, "" + UserDataManager.getInstance().generalData.firmwareUpdateVersion));
                tvTopDesc.setText(UserDataManager.getInstance().generalData.firmwareUpdateText);
                break;
        }
    }

    /**
     * Screen states that firmUpdateView switches over.
     */
    private enum FWScreenMode {
        TroubleShoot,
        Checking,
        Updated,
        NotUpdated,
        Downloading,
    }


    /**
     * Scans for 4000 ms for any device advertising the DFU service; matches are handled in
     * getScanDeviceResult.
     */
    private void scanningDfuTargetDevice() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // A non-zero report delay makes the scanner deliver results in batches every 500 ms
        // through onBatchScanResults.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        try {
            // No filters are passed, so every device is reported and the DFU check is done per
            // result; a failure to start is only logged, and the timeout toast still follows.
            scanner.startScan(null, settings, scanCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Stop scanning after 4 seconds.
        new Handler().postDelayed(() -> {
            // Stopping is scheduled even if startScan threw.
            scanner.stopScan(scanCallback);
            // No device in DFU mode during the whole scan: the user is pointed to support.
            if (!isScanningCompleted && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.support_message), Toast.LENGTH_LONG).show();
            }
        }, 4000);
    }


    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, @NonNull final no.nordicsemi.android.support.v18.scanner.ScanResult result) {

        }

        @Override
        public void onBatchScanResults(@NonNull final List<no.nordicsemi.android.support.v18.scanner.ScanResult> results) {
            for (ScanResult result : results) {
                // Once a device in DFU mode has set isScanningCompleted, the rest of the batch
                // and later batches are ignored.
                if (!isScanningCompleted) {
                    getScanDeviceResult(result);
                }
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // A failed scan is only logged; the 4000 ms timeout still shows the support message.
            Log.e("scan", errorCode + "");

        }
    };

    /**
     * Accepts a result only when its scan record lists the DFU service UUID; it then connects to
     * that device and takes its name and address as the DFU target.
     */
    private void getScanDeviceResult(no.nordicsemi.android.support.v18.scanner.ScanResult result) {
        DiscoveredBluetoothDevice device = new DiscoveredBluetoothDevice(result);
        if (device.getScanResult() != null && device.getScanResult().getScanRecord() != null) {
            List<ParcelUuid> mUuidList = device.getScanResult().getScanRecord().getServiceUuids();
            if (mUuidList != null && mUuidList.contains(FILTER_UUID_DFU_SERVICE)) {
                // Set before anything else so the rest of the batch is skipped.
                isScanningCompleted = true;
                if (getActivity() != null) {
                    RaceManager.getInstance().getMoonRunManagerInstance()
                            .connectWith(true, device);
                    mDeviceName = device.getDevice().getName();
                    mDeviceAddress = device.getDevice().getAddress();
                    // Later taps on the top button skip the battery check, and checkStep goes
                    // straight to NotUpdated after its delay.
                    isFromTroubleShootScreen = true;
                    enableBackButton(isFromTroubleShootScreen);
                    fwScreenMode = FWScreenMode.Checking;
                    firmUpdateView();
                    Toast.makeText(getActivity(), getString(R.string.connect_dfu_target), Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Passes the troubleshoot flag along with the enable state so the activity can handle back
     * navigation for both paths.
     */
    private void enableBackButton(boolean isBackButtonEnable) {
        if (getActivity() != null) {
            ((DisableBackButtonListener) getActivity()).disableBackButton(isBackButtonEnable, isFromTroubleShootScreen);
        }
    }

    /**
     * Relays DFU service events to the status text, progress bar, warning timer and back button.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            tvTopLyLast.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            // A timer is created only when isUploadingStart is false.
            if (!isUploadingStart) {
                warningMessageTimer = new Timer();
                // The first warning comes after 3000 ms, then one every 5000 ms, until the timer
                // is cancelled on completion, error, abort or "No" in the dialog.
                warningMessageTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        showWarningMessage();
                    }
                }, 3000, 5 * 1000);
            }
            isUploadingStart = true;
            tvTopLyLast.setText(R.string.dfu_status_uploading);

        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            tvTopLyLast.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Progress also marks the upload as started, so warnings show even if the start event
            // was missed.
            isUploadingStart = true;
            progressBarState.setVisibility(View.VISIBLE);
            txtProgressPercent.setVisibility(View.VISIBLE);
            progressBarState.setProgress(percent);
            txtProgressPercent.setText(getString(R.string.percent, percent, "%"));
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            // Clearing the flag stops warning toasts while the device disconnects, though the
            // timer keeps ticking.
            isUploadingStart = false;
            tvTopLyLast.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // On success the UI is reset, warnings stop, Back is re-enabled and the screen returns
            // to settings.
            isUploadingStart = false;
            tvTopLyLast.setVisibility(View.GONE);
            progressBarState.setVisibility(View.GONE);
            txtProgressPercent.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.upload_completed), Toast.LENGTH_LONG).show();
            warningMessageTimer.cancel();
            enableBackButton(true);
            DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
            replaceFragment(new SettingFragment(), SettingFragment.class.getSimpleName());

        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Toast.makeText(getActivity(), getString(R.string.cancel_upload), Toast.LENGTH_LONG).show();
            if (warningMessageTimer != null) {
                warningMessageTimer.cancel();
            }
            enableBackButton(true);
            replaceFragment(new SettingFragment(), SettingFragment.class.getSimpleName());
            if (getActivity() != null) {
                // The transfer has ended; a later transfer registers the listener again before it
                // starts.
                DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // The progress views are hidden and the DFU error message is shown in the status line.
            progressBarState.setVisibility(View.GONE);
            tvTopLyLast.setText(getString(R.string.error, message));
            if (warningMessageTimer != null) {
                warningMessageTimer.cancel();
            }
            txtProgressPercent.setVisibility(View.GONE);
            // The DFU service has ended: the top button downloads again and Back works.
            isCancelUploading = false;
            btnTopLayout.setText(getString(R.string.download_update));
            enableBackButton(true);
            DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
        }
    };


    /**
     * Called on the Timer's background thread, so the toast is posted to the UI thread.
     */
    private void showWarningMessage() {
        if (isUploadingStart) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() ->
                        Toast.makeText(getActivity(), getString(R.string.uploading_in_processing), Toast.LENGTH_SHORT).show()
                );
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void onGrantLocationPermissionClicked() {
        if (getActivity() != null) {
            Utils.markLocationPermissionRequested(getActivity());
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1022);
        }
    }

    private void onEnableBluetoothClicked() {
        if (getActivity() != null) {
            // Started without asking for a result, so once Bluetooth is on, the user must tap the
            // troubleshoot button again to scan.
            final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivity(enableIntent);
        }
    }
}
