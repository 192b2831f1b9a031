/*
 * Same pause screen as PauseWorkoutFragment but inflated from the upside layout, with continue and
 * stop buttons whose codes reach the hosting runner activity through closeFragment.
 */
package com.elvotor.moonrunapp.race.ready;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;

public class PauseWorkoutFragmentUpside extends Fragment implements View.OnClickListener {

    private View mView;

    /**
     * Stop and continue use the same values as PauseWorkoutFragment, 959 and 960, so the
     * activity's handler gets identical codes from either screen.
     */
    public static final int WORKOUT_STOP_ACTION = 959;
    public static final int WORKOUT_CONTINUE_ACTION = 960;
    public static final int WORKOUT_CLOSE_UPSIDE_ONLY = 962;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.fragment_pause_workout_state_upside, container, false);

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
        // Clicks from any other view id fall through and send nothing.
        if (id == R.id.btnContinueWorkout) {
            closeFragment(WORKOUT_CONTINUE_ACTION);
        } else if (id == R.id.btnStopWorkout) {
            closeFragment(WORKOUT_STOP_ACTION);
        }
    }

    void closeFragment(int action) {
        // With no activity, or a host that is not RunnerScreenActivity, the action is dropped
        // without notice.
        if (getActivity() != null && getActivity() instanceof RunnerScreenActivity) {
            ((RunnerScreenActivity) getActivity()).workoutPauseFragmentCloseWithAction(action);
        }
    }
}
