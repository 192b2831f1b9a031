/*
 * Starts an open-ended free-style workout. When onWorkOutStartCall runs, it builds a
 * RunnerOptionBuilder with only the ghost mode, ghost speed and workout type set, and stores it in
 * RaceManager. It then registers Mixpanel super properties and asks mRaceDataProvider to open the
 * race screen. There is no input to check, so a start is never refused.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFreeStyle extends WorkoutBaseClass {


    MixpanelAPI mixpanel;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_free_style;
    }

    @Override
    public boolean isAllowDisplayWorldRecording() {
        return false;
    }

    @Override
    protected void onWorkOutStartCall() {
        // The Mixpanel instance is fetched here on each start; no duration property is sent for
        // this workout type.
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.token));
        final RunnerOptionBuilder builder = new RunnerOptionBuilder();
        // With no ghost option stored, the independent ghost is taken, the page's default.
        builder.coachRunningSelectedMode = CoachSelectionMode.valueOf(SharedManager.getInstance().getGhostSelectionOption() != null ? SharedManager.getInstance().getGhostSelectionOption() : CoachSelectionMode.CoachIndependent.toString());
        builder.coachSpeed = getGhostSpeed();
        builder.workoutType = WorkoutType.FreeStyle;
        builder.calculate();
        RaceManager.getInstance().runnerOptionBuilder = builder;

        //mixpeal
        String sessionName = SharedManager.getInstance().
                getStudioandPersonalMode();
        // This is the raw stored value, null when no ghost option is saved, unlike the defaulted
        // mode set above.
        String coachType = SharedManager.getInstance().getGhostSelectionOption();


        JSONObject toReg = new JSONObject();
        try {
            toReg.put("session_type", sessionName);
            toReg.put("coach_type", coachType);
            toReg.put("workout_type", "freeStyle");
            mixpanel.registerSuperProperties(toReg);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The builder stays in RaceManager even when no provider is attached.
        if (mRaceDataProvider != null) {
            mRaceDataProvider.openRaceScreenWithModel(builder);
        }
    }
}
