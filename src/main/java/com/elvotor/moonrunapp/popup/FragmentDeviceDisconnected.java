/*
 * Shows a reconnect countdown after a device disconnects. Creating the view asks the listener to
 * scan, then a one-second Timer, relayed to the UI thread, counts down from 60. At the limit,
 * scanning stops, the timer is cancelled and the retry and save-and-exit options appear. Retry
 * scans again and restarts the countdown a second later. Save-and-exit stops the timer and hands
 * control to the listener. Destroying the view also cancels the timer.
 */
package com.elvotor.moonrunapp.popup;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public class FragmentDeviceDisconnected extends Fragment implements View.OnClickListener {

    /**
     * Countdown length in ticks; at one tick per second this is 60 seconds.
     */
    private static final int MAX_TIME_LIMIT = 60;
    private TextView tvConnecting;
    private View viewOptions;
    private View mView;
    /**
     * Ticks elapsed in the current countdown; only the retry button resets it.
     */
    private int count = 0;
    private DeviceDisconnectedListener mDeviceDisconnectedListener;
    private Timer timerObj;
    private TimerTask timerTaskObj;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returns no view when there is nothing to attach to.
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.fragment_device_disconnected, container, false);
        onWireUpUI();
        return mView;
    }

    private void onWireUpUI() {

        ImageView imvLoading = mView.findViewById(R.id.imvLoading);
        tvConnecting = mView.findViewById(R.id.tvConnecting);
        Button btnTryReConnect = mView.findViewById(R.id.btnTryReConnect);
        Button btnSaveExit = mView.findViewById(R.id.btnSaveExit);
        viewOptions = mView.findViewById(R.id.viewOptions);

        btnTryReConnect.setOnClickListener(this);
        btnSaveExit.setOnClickListener(this);

        tvConnecting.setText(getString(R.string.trying_to_connect));
        tvConnecting.setTextColor(Color.RED);

        try {
            if(getContext() != null){
                GifDrawable gifFromAssets = new GifDrawable(getContext().getAssets(), "gif_loading_white.gif");
                imvLoading.setImageDrawable(gifFromAssets);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener must already be set here, or the first scan request is never sent.
        if (mDeviceDisconnectedListener != null) {
            mDeviceDisconnectedListener.onScanForDevice();
        }

        startTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are cleared and startTimer
     * builds new ones.
     */
    private void stopTimer() {

        if (timerObj != null) {
            timerObj.cancel();
        }

        if (timerTaskObj != null) {
            timerTaskObj.cancel();
        }

        timerTaskObj = null;
        timerObj = null;
    }

    private void startTimer() {

        // Cancelling any running timer first keeps a single countdown ticking.
        stopTimer();
        viewOptions.setVisibility(View.INVISIBLE);

        timerObj = new Timer();
        timerTaskObj = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view updates are posted to the UI
                // thread; ticks are dropped once the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> onTimeUpdate());
                }
            }
        };

        // Tick once per second
        timerObj.schedule(timerTaskObj, 0, 1000);
    }

    private void onTimeUpdate() {

        // Remaining time is shown before incrementing. The first tick (count 0) shows 60, and the
        // 61st tick (count 60) shows 0 and ends the countdown.
        tvConnecting.setText(getString(R.string.trying_reconnect) + " " + (MAX_TIME_LIMIT - count) + " " + getString(R.string.seconds));
        tvConnecting.setTextColor(Color.RED);

        if (count < MAX_TIME_LIMIT) {
            count++;

        } else if (count == MAX_TIME_LIMIT) {

            if (mDeviceDisconnectedListener != null) {
                mDeviceDisconnectedListener.onStopScanningDevice();
            }
            stopTimer();

            viewOptions.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTryReConnect) {
            viewOptions.setVisibility(View.INVISIBLE);

            if(mDeviceDisconnectedListener != null){
                mDeviceDisconnectedListener.onScanForDevice();
            }

            tvConnecting.setText(getString(R.string.waiting_for_reconnect));
            tvConnecting.setTextColor(Color.GREEN);
            count = 0;

            // startTimer's first tick fires immediately and overwrites the green message. The
            // one-second delay keeps that message visible until then.
            new Handler().postDelayed(this::startTimer, 1000);

        } else if (id == R.id.btnSaveExit) {

            // Stopped before notifying the listener, so no tick runs while the listener leaves the
            // screen.
            stopTimer();

            if(mDeviceDisconnectedListener != null){
                mDeviceDisconnectedListener.onSaveAndBackToHomeClicked();
            }
        }
    }

    /**
     * Set this before the view is created so the initial scan request reaches the listener.
     */
    public void setDeviceDisconnectedListener(DeviceDisconnectedListener listener) {
        mDeviceDisconnectedListener = listener;
    }

    public interface DeviceDisconnectedListener {
        void onScanForDevice();

        void onStopScanningDevice();

        void onSaveAndBackToHomeClicked();
    }
}
