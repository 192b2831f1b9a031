/*
 * Lets the user choose a distance-workout target, either from a horizontal slider of preset track
 * distances or by typing a custom value in meters or, in the user's imperial mode, in tenths of a
 * mile. wireUp builds the preset list, sets up the text field and slider, and restores the last
 * saved goal from SharedManager. Slider taps and typing both update currentDistanceSelected and
 * the saved goal; NONE_SELECTION_SLIDER means the typed value is the one used. On start,
 * validateDistance turns the choice into runDistance and isImperialModeSelected, and
 * openRunnerScreen packs them into a RunnerOptionBuilder that is stored on RaceManager and passed
 * to the race data provider.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDistance extends WorkoutBaseClass {

    public static final int DEFAULT_DISTANCE = 200;

    /**
     * Index into distanceData of the chosen preset, or NONE_SELECTION_SLIDER when the text field's
     * value is in use; validateDistance branches on this.
     */
    private int currentDistanceSelected = NONE_SELECTION_SLIDER;
    private ArrayList<DistanceModel> distanceData;
    private SliderRecycleAdapter sliderRecycleAdapterDistance;
    private RecyclerView recycleViewDistance;
    private boolean isCreated = false;
    /**
     * Target distance in meters handed to RunnerOptionBuilder. Only validateDistance sets it; it
     * holds 100 until then.
     */
    private int runDistance = 100;
    private EditText etDistance ;
    /**
     * True when the saved last goal equals a preset's meters. The delayed restore then scrolls the
     * slider to that preset instead of filling the text field.
     */
    private boolean foundInOld;
    /**
     * Whether the running screen shows imperial units. For a preset it follows the preset's mile
     * label; for typed input it follows the user's imperial mode.
     */
    private boolean isImperialModeSelected = false;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_distance;
    }

    /**
     * Meters of the last slider selection, set by onUpdateInputView. It stays 0 until a preset is
     * selected, and typed values never change it.
     */
    private int distanceInMeterForWorldRecord = 0;

    /**
     * The lambda reads the field on every call, so callers always get the latest slider distance
     * rather than a copy taken here.
     */
    private OnDistanceDataSource onDistanceDataSource = () -> distanceInMeterForWorldRecord;

    MixpanelAPI mixpanel;

    @Override
    public void wireUp() {
        super.wireUp();
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.token));

        setOnDistanceDataSource(onDistanceDataSource);

        // The preset list must exist before the slider and the text watcher are set up, because
        // both index into it.
        distanceData = getTrackData();
        etDistance = mView.findViewById(R.id.etDistance);
        // Imperial input allows decimals such as 0.3 miles; metric input takes whole numbers.
        // Range and step checks happen later in validateDistance.
        if (UserDataManager.getInstance().isImperialMode()){
            TextView tvMDistance = mView.findViewById(R.id.tvMDistance);
            tvMDistance.setText(R.string.unit_miles);
            etDistance.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        }else{
            etDistance.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);
        }

        // The watcher is attached before the delayed restore in setHorizontalRecyclerView, so a
        // restored setText passes through it like typed text.
        addEditTextListeners();
        recycleViewDistance = mView.findViewById(R.id.recycleViewDistance);
        addRecyclerViewTouchListener(recycleViewDistance);

            setHorizontalRecyclerView();
    }

    @Override
    public boolean isAllowDisplayWorldRecording(){
         return true;
    }

    /**
     * Returns true and sets runDistance when the choice is usable. A preset is taken as is.
     * Otherwise the text is parsed: empty text returns false with no toast. Imperial input must be
     * 0.1–10 miles in whole tenths, each tenth counted as 160 m, so 1.5 gives 15 × 160 = 2400 m.
     * Metric input must be 100–10000 and a multiple of 100, so 250 fails. Each failure shows a
     * toast and returns false.
     */
    public boolean validateDistance() {
        String errorMsg = null;
        if (currentDistanceSelected == NONE_SELECTION_SLIDER){
            int meterInt = 0; double meterDouble = 0; int inMile = 0;
            if (etDistance.getText() == null || etDistance.getText().length() <= 0) {
                return false;
            } else {
                // The generic message is set before parsing, so a parse failure caught below still
                // ends in a toast.
                errorMsg = getString(R.string.msg_distance_not_valid);
                try {
                    meterDouble = Double.parseDouble(etDistance.getText().toString());
                    Log.e("Distance","Input Distance value = " + meterDouble/100);
                    if (UserDataManager.getInstance().isImperialMode()){
                        isImperialModeSelected = true;
                        // Range check in miles, before the tenths check below.
                        if (meterDouble < 0.1 | meterDouble > 10){
                            errorMsg =  getString(R.string.msg_distance_range);
                        }else{
                            // input must be whole tenths of a mile, 160 m each; the division's
                            // floating-point error is rounded off first (0.3 / 0.1 is 2.9999999999999996)
                            double mileage = Math.round(meterDouble / 0.1 * 1000000) / 1000000.0;
                            // mileage counts tenths of a mile, so a fractional part means the
                            // input is not a whole tenth; 0.25 gives 2.5 and is rejected.
                            if (mileage % 1 == 0.0){
                                inMile = (int)mileage;
                                meterInt = inMile * 160;
                                errorMsg = null;
                            }else{
                                errorMsg = getString(R.string.msg_distance_must_mile);
                            }
                        }
                    }else{
                        isImperialModeSelected = false;
                        // The cast truncates, so 300.5 becomes 300 and passes, while 250.7 becomes
                        // 250 and fails the multiple-of-100 check.
                        meterInt = (int) meterDouble;
                        if (meterInt < 100 | meterInt > 10000) {

                            errorMsg = getString(R.string.msg_distance_between) + "100 ~ 10000";
                        } else {

                            if (meterInt % 100 == 0) {

                                errorMsg = null;
                            } else {

                                errorMsg = getString(R.string.msg_distance_must_divide);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In both modes meterInt is already in meters, because the imperial branch converted
            // tenths to meters above.
            if (errorMsg == null) {
                if (UserDataManager.getInstance().isImperialMode()){
                    runDistance =  meterInt;
                }else{
                    runDistance =  meterInt;
                }
                return true;
            } else {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            // For a preset, the unit follows the label rather than the user's mode, so "1mi" runs
            // in imperial even in metric mode.
            DistanceModel model = distanceData.get(currentDistanceSelected);
            isImperialModeSelected = model.isMileType;
            runDistance = model.value;
            return true;
        }
    }

    protected void onWorkOutStartCall(){
        // The screen opens only for a valid choice; validateDistance shows its own toast when a
        // typed value fails.
        if (validateDistance()){
            openRunnerScreen();
        }
    }

    /**
     * Builds the runner options from the validated fields, publishes them, tags analytics super
     * properties, and asks the provider to open the race screen.
     */
    private void openRunnerScreen(){
        RunnerOptionBuilder runnerOptionBuilder = new RunnerOptionBuilder();
        // With no ghost option stored, the independent ghost is taken, the page's default.
        CoachSelectionMode coachSelectionMode =
                CoachSelectionMode.valueOf(SharedManager.getInstance().getGhostSelectionOption() !=null
                        ?SharedManager.getInstance().getGhostSelectionOption() :CoachSelectionMode.CoachIndependent.toString());
        runnerOptionBuilder.coachRunningSelectedMode = coachSelectionMode ;
        runnerOptionBuilder.coachSpeed = this.getGhostSpeed();
        runnerOptionBuilder.showRunningScreenInImperial = isImperialModeSelected;
        runnerOptionBuilder.workoutType = WorkoutType.DistanceRunning;
        runnerOptionBuilder.targetDistance = runDistance;
        // calculate is called after every field is assigned and before the builder is published on
        // RaceManager.
        runnerOptionBuilder.calculate();
        RaceManager.getInstance().runnerOptionBuilder = runnerOptionBuilder;

        String selectedRaceType = SharedManager.getInstance().getStudioandPersonalMode();
        String selectedCoach = SharedManager.getInstance().getGhostSelectionOption();
        JSONObject properties = new JSONObject();
        try {
            properties.put("session_type", selectedRaceType);
            properties.put("coach_type",selectedCoach);
            properties.put("workout_type","distance");
            // The distance is sent as a string of meters, even for imperial runs.
            properties.put("distance",runDistance +"");
            mixpanel.registerSuperProperties(properties);
        } catch (JSONException exception) {
            exception.printStackTrace();

        }
        // With no provider, the builder is still stored on RaceManager but no screen opens.
        if (mRaceDataProvider != null)
        mRaceDataProvider.openRaceScreenWithModel(runnerOptionBuilder);

    }

    private void setHorizontalRecyclerView() {

        // At this point currentDistanceSelected is still NONE_SELECTION_SLIDER, so no item starts
        // highlighted until the restore below.
        sliderRecycleAdapterDistance = new SliderRecycleAdapter(currentDistanceSelected, distanceData,true,getActivity());
        recycleViewDistance.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycleViewDistance.setLayoutManager(layoutManager);
        recycleViewDistance.setAdapter(sliderRecycleAdapterDistance);

        // The saved goal is a preset's meters after a slider tap, or the typed whole number after
        // an edit.
        int lastGoal = SharedManager.getInstance().getLastDistanceGoalScreen();

        foundInOld= false;
        // Matching uses preset meters, so a saved 1600 selects "1mi".
        if (lastGoal > 0) {
            if (distanceData != null && distanceData.size() > 0) {
                for (int i = 0; i < distanceData.size(); i++) {
                    if (distanceData.get(i).value == lastGoal) {
                        currentDistanceSelected = i;
                        foundInOld = true;
                        sliderRecycleAdapterDistance.updateSelectedItem(currentDistanceSelected);
                        break;
                    }
                }
            }
        }

        // This runs after a delay, and only while the fragment is attached, because it uses
        // getActivity and the laid-out width of the slider.
        recycleViewDistance.postDelayed(() -> {

            if (isAdded() && getActivity() != null) {
                Paint paint = new Paint();
                Resources resources = getActivity().getResources();
                final float scale = resources.getDisplayMetrics().density;
                // The label width is estimated by measuring its text at 17 × display density
                // pixels.
                paint.setTextSize(17 * scale);

                if (foundInOld && recycleViewDistance.getLayoutManager() != null) {
                    if (currentDistanceSelected != NONE_SELECTION_SLIDER) {
                        String text = distanceData != null && distanceData.size() > 0 ? distanceData.get(currentDistanceSelected).valueInString:"";
                        int length = (int) paint.measureText(text, 0, text.length());
                        // The offset centers the item: half the slider width minus half the
                        // estimated item width (text plus 20 × density of padding). With width
                        // 1080 and item 200, the offset is 440.
                        length = length + (int) (20 * scale);
                        ((LinearLayoutManager) recycleViewDistance.getLayoutManager()).scrollToPositionWithOffset(currentDistanceSelected, recycleViewDistance.getWidth() / 2 - length / 2);
                        onUpdateInputView();
                    }
                }else{
                    // Reached when no preset matched the saved goal, including when lastGoal is
                    // not positive.
                    String value ;
                    if(UserDataManager.getInstance().isImperialMode()){
                        // In imperial mode the stored value is shown with three decimals. lastGoal is an
                        // int, so a custom metric goal restored here appears as meters formatted
                        // like miles.
                        value = String.format("%.3f", (float)lastGoal);
                    }else{
                        value = String.format("%d", lastGoal);
                    }
                    // setText goes through the text watcher, which deselects the slider when the
                    // value matches no preset.
                    etDistance.setText(value);
                }

            }
        }, 500);

        // On a tap the item is centered and the whole list rebound, then the preset becomes the
        // selection, is saved as the last goal, and is written to the text field.
        sliderRecycleAdapterDistance.setOnItemClickListener((position, item) -> {
            hideKeyboard();

            if (recycleViewDistance.getLayoutManager() == null)
                return;

            ((LinearLayoutManager) recycleViewDistance.getLayoutManager()).scrollToPositionWithOffset(position, recycleViewDistance.getWidth() / 2 - item.getWidth() / 2);

            if (recycleViewDistance.getAdapter() == null)
                return;

            recycleViewDistance.getAdapter().notifyDataSetChanged();

            if (position != currentDistanceSelected && isCreated) {
                return;
            }

            if (position == currentDistanceSelected && isCreated) {
                isCreated = false;
                currentDistanceSelected = position;
            } else {
                isCreated = false;
                currentDistanceSelected = position;
            }

            if (distanceData != null && distanceData.size() > 0)
                if (position >= 0 && position < distanceData.size()) {
                    // Saving preset meters lets the next wireUp find and reselect this preset.
                    SharedManager.getInstance().setLastDistanceGoalScreen(distanceData.get(position).value);
                }
            // Writing the preset into the field fires the text watcher; isCustomValueInEditText
            // finds the match, so the selection is kept.
            onUpdateInputView();
        });

    }
    /**
     * Hides the soft keyboard only when some view has focus, using the text field's window token;
     * any exception is printed and ignored.
     */
    private void hideKeyboard() {
        try {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(etDistance.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addEditTextListeners() {
        etDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count > 0 skips deletions, and a lone "." is ignored. Integer.parseInt throws on
                // decimal text such as "1.5", so imperial decimal input is not kept as the last
                // goal; the slider deselection comes first, so it still clears the slider.
                if (s.length() > 0 && count > 0 && !s.toString().equalsIgnoreCase(".")) {
                    try {
                        String value = s.toString();
                        // True when the typed value matches no preset, which switches the workout
                        // to the custom value.
                        boolean isValueInEditText = isCustomValueInEditText(value);
                        if (isValueInEditText) {
                            currentDistanceSelected = NONE_SELECTION_SLIDER;
                            sliderRecycleAdapterDistance.updateSelectedItem(currentDistanceSelected);
                            sliderRecycleAdapterDistance.notifyDataSetChanged();
                        }
                        int meter = Integer.parseInt(value);
                        SharedManager.getInstance().setLastDistanceGoalScreen(meter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // IME Done or Search, or an Enter key-down without Shift, hides the keyboard and consumes
        // the event; anything else falls through to default handling.
        etDistance.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (event == null || !event.isShiftPressed()) {
                    hideKeyboard();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Copies the selected preset into the text field and world-record distance, then calls
     * onDistanceValueChange. It does nothing while no preset is selected.
     */
    private void onUpdateInputView() {
        if (distanceData != null && distanceData.size() > 0) {

            if (currentDistanceSelected != NONE_SELECTION_SLIDER) {
                DistanceModel distanceModel = distanceData.get(currentDistanceSelected);
                distanceInMeterForWorldRecord = distanceModel.value;
                String value;
                if(UserDataManager.getInstance().isImperialMode()){
                    // Imperial mode shows the preset in miles: "1mi" becomes "1.000" and 400 m
                    // becomes 0.249 → "0.249".
                    value = String.format("%.3f", distanceModel.valueInMiles);
                }else{
                    value = String.format("%d", distanceModel.value);
                }
                etDistance.setText(value);
                onDistanceValueChange();
            }

        }

    }

    /**
     * Returns false when the value equals a preset: the integer part against meters in metric
     * mode, or the exact value against valueInMiles in imperial mode, so "3.107" matches 5000 m. A
     * parse exception goes to the caller's catch.
     */
    private boolean isCustomValueInEditText(String value) {
        double meter = Double.parseDouble(value);

        if (!UserDataManager.getInstance().isImperialMode()){
            meter = (int ) meter;
        }

        for (int i = 0; i < distanceData.size(); i++) {
            if (!UserDataManager.getInstance().isImperialMode()){

                if (distanceData.get(i).value == meter) {
                    return false;
                }
            }else{
                if (distanceData.get(i).valueInMiles == meter) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Presets are listed in slider order, and value is always meters. The mile presets count 1600
     * m per mile, which matches the 160 m per tenth used in validateDistance.
     */
    private ArrayList<DistanceModel> getTrackData() {
        ArrayList<DistanceModel> distanceModels = new ArrayList<>();

        distanceModels.add(new DistanceModel(100, "100m"));
        distanceModels.add(new DistanceModel(200, "200m"));
        distanceModels.add(new DistanceModel(400, "400m"));
        distanceModels.add(new DistanceModel(800, "800m"));
        distanceModels.add(new DistanceModel(1000, "1000m"));
        distanceModels.add(new DistanceModel(1500, "1500m"));
        distanceModels.add(new DistanceModel(1600, "1mi"));
        distanceModels.add(new DistanceModel(2000, "2000m"));
        distanceModels.add(new DistanceModel(3000, "3000m"));
        distanceModels.add(new DistanceModel(4000, "4000m"));
        distanceModels.add(new DistanceModel(5000, "5000m"));
        distanceModels.add(new DistanceModel(10000, "10000m"));
        distanceModels.add(new DistanceModel(16000, "10mi"));
        distanceModels.add(new DistanceModel(21100, "half marathon"));
        distanceModels.add(new DistanceModel(42200, "marathon"));

        return distanceModels;
    }

    /**
     * isMileType is true only when the label contains "mi". For those presets valueInMiles is
     * parsed from the label, so "10mi" gives 10.0; other presets compute it from meters.
     */
    public class DistanceModel {

        DistanceModel(int value, String vInS) {
            this.value = value;
            this.valueInString = vInS;
            this.isMileType = vInS.contains("mi");
            if (isMileType){
                String v = valueInString.replace("mi","");
                valueInMiles = Double.parseDouble(v);
            }else {
                // Meters are converted to miles and rounded to three decimals. For example, 5000 m
                // × 0.000621371 gives "3.107". The format uses a fixed locale, so the decimal
                // separator is always the point that parseDouble reads.
                String milesText = String.format(Locale.ENGLISH, "%.3f" , (this.value*0.000621371));
                try {
                    valueInMiles = Double.parseDouble(milesText);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

        }

        /**
         * Meters; used for validation, for restoring the last goal and for the world-record
         * distance.
         */
        public int value;
        String valueInString;
        /**
         * Stays 0 if the formatted text cannot be parsed.
         */
        double valueInMiles;
        boolean isMileType;
    }
}
