/*
 * Runs a 3-2-1-go countdown: it plays the countdown sound once and, on a timer ticking every
 * second from the start, shows 3, 2, 1 and then go. After go the timer is stopped, and half a
 * second later the hosting runner activity is told the countdown is done.
 */
package com.elvotor.moonrunapp.race.ready;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;
import com.elvotor.moonrunapp.dev.Dev;

import java.util.Timer;
import java.util.TimerTask;

public class ReadyFragment extends Fragment {

    private View mView;
    private int count = 3;
    private TextView tvState;
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.fragment_ready, container, false);

        onWireUpUI();

        return mView;
    }

    /**
     * Closing the screen before "go" ends the countdown, whose ticks would otherwise go on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void onWireUpUI() {

        tvState = mView.findViewById(R.id.tvState);

        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sound_3_2_1_go);
        // The player releases itself when the sound ends, so no reference to it is kept.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();

        updateTextState();
    }

    private void updateTextState() {

        timer = new Timer();
        StateTask stateTask = new StateTask();
        // The first tick runs at once, so the text reads 3 at 0 s, 2 at 1 s, 1 at 2 s and go at 3
        // s, and the activity is notified at about 3.5 s.
        timer.scheduleAtFixedRate(stateTask, 0, 1000);
    }

    private class StateTask extends TimerTask {

        @Override
        public void run() {
            // Ticks run on the timer's thread, so the work is posted to the UI thread, where count
            // and the text view are touched; it is skipped once the fragment has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // this developer setup skips the countdown
                    if (Dev.devType == Dev.DevType.GhanshyamTomer) {
                        count = 0;
                    }
                    setTextState();
                });
            }
        }
    }

    private void setTextState() {

        if (this.count == 0) {

            tvState.setText(R.string.text_go);
            timer.cancel();
            timer.purge();

            new Handler().postDelayed(() -> {
                if (getActivity() != null) {
                    ((RunnerScreenActivity) getActivity()).readySetGoCompleted();
                }
            }, 500);

        } else {
            tvState.setText(Integer.toString(count));
        }
        count--;
    }
}
