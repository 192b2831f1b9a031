/*
 * Shows the pause screen of a workout with continue and stop buttons, each reporting a numeric
 * action code to the hosting runner activity. Both buttons share one click handler, which maps the
 * clicked view's id to a code and passes it to closeFragment.
 */
package com.elvotor.moonrunapp.race.ready;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;

public class PauseWorkoutFragment extends Fragment implements View.OnClickListener {

    private View mView;

    public static final int WORKOUT_STOP_ACTION = 959;
    public static final int WORKOUT_CONTINUE_ACTION = 960;
    public static final int WORKOUT_CLOSE_ONLY = 961;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container no view is made, so no buttons get wired.
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.fragment_pause_workout_state, container, false);

        onWireUpUI();

        return mView;
    }

    private void onWireUpUI() {

        mView.findViewById(R.id.btnContinueWorkout).setOnClickListener(this);
        mView.findViewById(R.id.btnStopWorkout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btnContinueWorkout) {
            closeFragment(WORKOUT_CONTINUE_ACTION);
        } else if (id == R.id.btnStopWorkout) {
            closeFragment(WORKOUT_STOP_ACTION);
        }
    }

    void closeFragment(int action) {
        // Only a RunnerScreenActivity host receives the code; when the fragment is detached or
        // hosted elsewhere, the click has no effect.
        if (getActivity() != null && getActivity() instanceof RunnerScreenActivity) {
            ((RunnerScreenActivity) getActivity()).workoutPauseFragmentCloseWithAction(action);
        }
    }

}
