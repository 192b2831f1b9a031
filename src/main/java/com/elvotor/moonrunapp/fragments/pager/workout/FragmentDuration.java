/*
 * Lets the user pick a running duration, either by tapping one of eight preset minute values in a
 * horizontal slider or by setting hours and minutes in a bottom-sheet picker, and then starts a
 * duration workout with it. Both paths end in setUpdateValueOfTime. That method stores the choice
 * in selectedHour and selectedMinute, shows it as HH:MM in tvTimeInput and saves the total minutes
 * to SharedManager. When the slider is built again it restores its highlight from that saved
 * total. currentTimeSelected holds the highlighted preset index, and the picker's Done button
 * keeps it in step with a typed value. onWorkOutStartCall turns the stored hour and minute into a
 * RunnerOptionBuilder, registers analytics properties and hands the builder to mRaceDataProvider.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.popup.BasePopUp;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDuration extends WorkoutBaseClass {


    /**
     * Upper bounds for the picker's minute and hour counters; the decrement methods stop at 0, so
     * minutes run from 0 to 59 and hours from 0 to 25.
     */
    public static final int MAX_MINUT = 59;
    public static final int MAX_HOUR = 25;
    public static final int DEFAULT_TIME = 5;
    ;
    /**
     * Shared with the picker popup, which updates its highlight when Done is tapped.
     */
    SliderRecycleAdapter sliderRecycleAdapterTime;
    private int selectedHour = 0;
    private int selectedMinute = 0;
    /**
     * The picker dialog that is currently open, or null; openTimePickerPopUp dismisses it before
     * building a new one.
     */
    private BaseBottomDialog baseBottomDialog;
    private RecyclerView recycleViewTime;
    private ArrayList<String> timeData;
    /**
     * Rebuilt each time the dialog binds its view and set back to null by close().
     */
    private PopUpInputTime popUpInputTime;
    /**
     * Index in timeData of the highlighted preset, or NONE_SELECTION_SLIDER when no preset is
     * chosen.
     */
    private int currentTimeSelected = NONE_SELECTION_SLIDER;
    /**
     * Checked by the slider's tap handler and by moveSliderManually; in this class it is only ever
     * assigned false.
     */
    private boolean isCreated = false;
    MixpanelAPI mixpanel;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_duration;
    }

    TextView tvTimeInput;

    /**
     * Runs after the base wiring has set mView. timeData must be filled before
     * setHorizontalRecyclerView, because the adapter is built from that list. The label starts
     * empty, and the delayed update that the slider schedules fills it.
     */
    @Override
    public void wireUp() {
        super.wireUp();
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.token));

        tvTimeInput = mView.findViewById(R.id.tvTimeInput);
        tvTimeInput.setText("");
        tvTimeInput.setOnClickListener(v -> {
            openTimePickerPopUp();
        });

        recycleViewTime = mView.findViewById(R.id.recycleViewTime);
        addRecyclerViewTouchListener(recycleViewTime);
        addTimeReadyMadeData();
        setHorizontalRecyclerView();

    }

    @Override
    public boolean isAllowDisplayWorldRecording() {
        return false;
    }

    /**
     * Each preset must stay a whole number followed by "min", because onUpdateInputView parses the
     * number back to minutes and setHorizontalRecyclerView matches the saved total against these
     * exact strings.
     */
    private void addTimeReadyMadeData() {
        timeData = new ArrayList<>();
        timeData.add("10min");
        timeData.add("15min");
        timeData.add("20min");
        timeData.add("30min");
        timeData.add("45min");
        timeData.add("60min");
        timeData.add("90min");
        timeData.add("120min");
    }


    /**
     * A zero duration is rejected with a toast and nothing is built. Otherwise every builder field
     * is set before calculate() runs, and the builder is stored in RaceManager even when no
     * mRaceDataProvider is attached.
     */
    @Override
    protected void onWorkOutStartCall() {
        if (selectedHour == 0 && selectedMinute == 0) {
            Toast.makeText(getActivity(), "Minimum time should be 1", Toast.LENGTH_SHORT).show();
            return;
        }
        final RunnerOptionBuilder builder = new RunnerOptionBuilder();
        // With no ghost option stored, the independent ghost is taken, the page's default.
        builder.coachRunningSelectedMode = CoachSelectionMode.valueOf(SharedManager.getInstance().getGhostSelectionOption() != null ? SharedManager.getInstance().getGhostSelectionOption() : CoachSelectionMode.CoachIndependent.toString());
        builder.coachSpeed = getGhostSpeed();
        builder.workoutType = WorkoutType.DurationRunning;
        builder.hour = selectedHour;
        builder.minute = selectedMinute;
        builder.showRunningScreenInImperial = UserDataManager.getInstance().isImperialMode();
        builder.calculate();
        RaceManager.getInstance().runnerOptionBuilder = builder;

        //mixpeal
        String sessionName = SharedManager.getInstance().getStudioandPersonalMode();
        // This is the raw stored option, which is null when none is saved; org.json's put removes
        // the key for a null value, so coach_type is then left out.
        String coachType = SharedManager.getInstance().getGhostSelectionOption();
        // Duration in seconds: 1 h 30 min gives 30*60 + 1*60*60 = 5400.
        long duration = (selectedMinute * 60) + ((selectedHour * 60) * 60);


        JSONObject toReg = new JSONObject();
        try {
            toReg.put("session_type", sessionName);
            toReg.put("coach_type", coachType);
            toReg.put("workout_type", "duration");
            toReg.put("duration", duration);
            // Super properties are not sent as an event; Mixpanel attaches them to every later
            // event this instance tracks.
            mixpanel.registerSuperProperties(toReg);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (mRaceDataProvider != null) {
            mRaceDataProvider.openRaceScreenWithModel(builder);
        }
    }


    /**
     * Any dialog still showing is dismissed first, and an exception from that dismiss is printed
     * and ignored, so the fresh picker replaces the old one.
     */
    private void openTimePickerPopUp() {
        if (baseBottomDialog != null) {
            try {
                baseBottomDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            baseBottomDialog = null;
        }
        baseBottomDialog = BottomDialog.create(getFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        // The constructor copies the current selectedHour and selectedMinute, so
                        // each opening starts from the duration shown in the label.
                        popUpInputTime = null;
                        popUpInputTime = new PopUpInputTime(v);
                        Log.d("s", "s" + popUpInputTime.minut);
                    }
                })
                .setLayoutRes(R.layout.pop_up_input_time)
                .setCancelOutside(false)
                .show();
        // The dialog is also made non-cancelable, so it closes through the popup's close(), which
        // clears the references held here.
        baseBottomDialog.setCancelable(false);
    }

    /**
     * This is the single commit point for a duration. For example, 2 hours and 5 minutes give a
     * total of 125 minutes, which is saved to SharedManager and shown as 02:05. The return value
     * is that total, which the Done handler matches against the presets.
     */
    private int setUpdateValueOfTime(int selectedHour, int selectedMinute) {
        this.selectedHour = selectedHour;
        this.selectedMinute = selectedMinute;
        int totalTimeInputInMinutes = this.selectedHour * 60 + this.selectedMinute;
        SharedManager.getInstance().setLastTimeGoalScreen(totalTimeInputInMinutes);
        String time = String.format("%02d:%02d", this.selectedHour, this.selectedMinute);
        tvTimeInput.setText(time);
        return totalTimeInputInMinutes;
    }

    /**
     * Builds the preset slider, restores the highlight from the saved total and schedules the
     * first label update. A saved 45 matches "45min" at index 4 and is highlighted. A saved 50
     * matches no preset, so no highlight is set. A total of 0 or less skips the lookup, and
     * currentTimeSelected keeps its prior value.
     */
    public void setHorizontalRecyclerView() {

        sliderRecycleAdapterTime = new SliderRecycleAdapter(currentTimeSelected, timeData, getActivity());
        recycleViewTime.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycleViewTime.setLayoutManager(layoutManager);
        recycleViewTime.setAdapter(sliderRecycleAdapterTime);
        int value = SharedManager.getInstance().getLastTimeGoalScreen();
        if (value > 0 && timeData != null && timeData.size() > 0) {
            String timeToCompare = value + "min";
            if (timeData.contains(timeToCompare)) {
                currentTimeSelected = timeData.indexOf(timeToCompare);
                sliderRecycleAdapterTime.updateSelectedItem(currentTimeSelected);
            } else {
                currentTimeSelected = NONE_SELECTION_SLIDER;
            }
        }
        // Runs 500 ms later. The centering reads recycleViewTime.getWidth(), and the isAdded and
        // getActivity checks skip the work if the fragment has been detached in the meantime.
        recycleViewTime.postDelayed(() -> {
            if (isAdded() && getActivity() != null) {
                Paint paint = new Paint();
                float scale = getActivity().getResources().getDisplayMetrics().density;
                paint.setTextSize(17 * scale);
                String textSelectedTemp = "";
                if (timeData != null && timeData.size() > 0 && currentTimeSelected != NONE_SELECTION_SLIDER) {
                    textSelectedTemp = timeData.get(currentTimeSelected).replace("min", "");
                }
                // This estimates the width of the highlighted cell as its number drawn at 17 times
                // the density plus 20 times the density. At density 3, that is the width of "45"
                // at 51 px plus 60 px.
                int widthOfItemSelected = (int) paint.measureText(textSelectedTemp, 0, textSelectedTemp.length()) + ((int) (scale * 20));
                // An offset of half the list width minus half the cell width puts the cell in the
                // middle; a 1080 px list and a 200 px cell give 440.
                if (currentTimeSelected != NONE_SELECTION_SLIDER && recycleViewTime.getLayoutManager() != null) {
                    ((LinearLayoutManager) recycleViewTime.getLayoutManager()).scrollToPositionWithOffset(currentTimeSelected, (recycleViewTime.getWidth() / 2) - (widthOfItemSelected / 2));
                }
                // This also runs with no preset highlighted, and the label then shows the saved
                // total, for example 50 as 00:50.
                onUpdateInputView();
            }
        }, 500);

        sliderRecycleAdapterTime.setOnItemClickListener(new SliderRecycleAdapter.CustomClickListener() {
            @Override
            public void onCustomItemClick(int position, View v) {
                // The tapped cell's width is stored on the adapter; moveSliderManually reads it
                // and returns at once while it is 0 or less.
                sliderRecycleAdapterTime.cellWidth = v.getWidth();
                ((LinearLayoutManager) recycleViewTime.getLayoutManager()).scrollToPositionWithOffset(position, (recycleViewTime.getWidth() / 2) - (v.getWidth() / 2));
                recycleViewTime.getAdapter().notifyDataSetChanged();
                // While isCreated is false, a tap on a new preset becomes the selection, and a tap
                // on the highlighted one keeps it. In both cases the label is refreshed
                // afterwards.
                if (position != currentTimeSelected && isCreated) {
                    return;
                }
                if (position != currentTimeSelected || isCreated) {
                    isCreated = false;
                    currentTimeSelected = position;
                }
                onUpdateInputView();
            }
        });
    }

    /**
     * Turns the selection into hours and minutes. The "90min" preset gives 90, which is 1 hour 30
     * minutes. With no preset chosen, it falls back to the saved total.
     */
    private void onUpdateInputView() {
        int value;
        if (currentTimeSelected != NONE_SELECTION_SLIDER) {
            value = Integer.parseInt(timeData.get(currentTimeSelected).replace("min", ""));
        } else {
            value = SharedManager.getInstance().getLastTimeGoalScreen();
        }
        selectedHour = value / 60;
        selectedMinute = value % 60;
        setUpdateValueOfTime(selectedHour, selectedMinute);
    }

    /**
     * Bottom-sheet picker with plus and minus buttons for hours and minutes. It edits its own hour
     * and minut copies and commits them to the fragment only when Done is tapped. A long press on
     * any of the four buttons repeats the step every REP_DELAY ms until the finger lifts.
     */
    private class PopUpInputTime extends BasePopUp implements View.OnClickListener {

        private TextView tvHour;
        private TextView tvMinut;

        private int hour;
        private int minut;

        PopUpInputTime(View view) {
            super(view);
            tvHour = view.findViewById(R.id.tvHour);
            tvMinut = view.findViewById(R.id.tvMinut);
            view.findViewById(R.id.btnDoneTime).setOnClickListener(this);
            ImageView imvMinusHour = view.findViewById(R.id.imvMinusHour);
            imvMinusHour.setOnClickListener(this);
            ImageView imvPlusHour = view.findViewById(R.id.imvPlusHour);
            imvPlusHour.setOnClickListener(this);
            ImageView imvMinusMnt = view.findViewById(R.id.imvMinusMnt);
            ImageView imvPlusMnt = view.findViewById(R.id.imvPlusMnt);
            imvMinusMnt.setOnClickListener(this);
            imvPlusMnt.setOnClickListener(this);
            // Starting from the fragment's current duration makes the picker show the same value
            // as the label.
            hour = selectedHour;
            minut = selectedMinute;
            setTextHour();
            setTextMinute();
            // Returning false leaves the long press unconsumed, so Android still delivers a click
            // on release, which adds one more step after the repeats.
            imvPlusHour.setOnLongClickListener(v -> {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdaterHour());
                return false;
            });
            // Clears the repeat flag on lift or cancel, which ends the runnable chain at its next
            // run. Returning false lets the button keep its normal click and long-click handling.
            imvPlusHour.setOnTouchListener((v, event) -> {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            });

            // Decreasing hours works the same way. Both hour directions share repeatUpdateHandler
            // and RptUpdaterHour, which tells them apart by the flags.
            imvMinusHour.setOnLongClickListener(v -> {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdaterHour());
                return false;
            });
            imvMinusHour.setOnTouchListener((v, event) -> {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            });
            // The minute buttons use their own handler and flags, so a repeat on hours and a
            // repeat on minutes run independently.
            imvPlusMnt.setOnLongClickListener(v -> {
                mAutoIncrementMnt = true;
                repeatUpdateHandlerMnt.post(new RptUpdaterMnt());
                return false;
            });
            imvPlusMnt.setOnTouchListener((v, event) -> {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrementMnt) {
                    mAutoIncrementMnt = false;
                }
                return false;
            });

            imvMinusMnt.setOnLongClickListener(v -> {
                mAutoDecrementMnt = true;
                repeatUpdateHandlerMnt.post(new RptUpdaterMnt());
                return false;
            });
            imvMinusMnt.setOnTouchListener((v, event) -> {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrementMnt) {
                    mAutoDecrementMnt = false;
                }
                return false;
            });
        }

        /**
         * Hours stay within 0 to MAX_HOUR. At a bound the call changes nothing, so a held button
         * stops there while its chain keeps running.
         */
        private void decrementHour() {
            if (hour > 0) {
                hour--;
                setTextHour();
            }
        }

        private void incrementHour() {
            if (hour < MAX_HOUR) {
                hour++;
                setTextHour();
            }
        }

        /**
         * Minutes stay within 0 to MAX_MINUT with no carry into hours: 59 plus one stays 59.
         */
        private void incrementMnt() {
            if (minut < MAX_MINUT) {
                minut++;
                setTextMinute();
            }
        }

        private void decrementMnt() {
            if (minut > 0) {
                minut--;
                setTextMinute();
            }
        }


        @Override
        public void onClosePopUp() {
            close();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDoneTime:
                    // A typed time moves the slider highlight to the preset it matches, or clears
                    // it when it matches none, so slider and label never disagree.
                    int timeSet = setUpdateValueOfTime(hour, minut);
                    // The slider sync after this reads only the fragment's fields and the local
                    // timeSet, which close() leaves in place.
                    close();
                    if (timeData != null && timeData.size() > 0) {
                        String timeToCompare = timeSet + "min";
                        // The adapter is redrawn only when the matching index differs from the
                        // current one. For example, 1 h 0 min gives 60, which matches "60min" at
                        // index 5; indexOf gives -1 when nothing matches.
                        if (timeData.indexOf(timeToCompare) != currentTimeSelected) {
                            currentTimeSelected = timeData.indexOf(timeToCompare);
                            sliderRecycleAdapterTime.updateSelectedItem(currentTimeSelected);
                            sliderRecycleAdapterTime.notifyDataSetChanged();
                        }
                    }
                    break;

                case R.id.imvMinusHour:
                    decrementHour();
                    break;
                case R.id.imvPlusHour:
                    incrementHour();
                    break;
                case R.id.imvMinusMnt:
                    decrementMnt();
                    break;
                case R.id.imvPlusMnt:
                    incrementMnt();
                    break;

            }
        }

        /**
         * Created while the popup is built and bound to that thread's looper; it runs the
         * RptUpdaterHour repeats.
         */
        private Handler repeatUpdateHandler = new Handler();
        /**
         * Delay in milliseconds between repeated steps, so a held button changes its value about
         * ten times a second.
         */
        private static final long REP_DELAY = 100;
        private boolean mAutoIncrement = false;
        private boolean mAutoDecrement = false;

        /**
         * Each run does one step in the direction whose flag is set, with increment checked first,
         * and then posts a fresh copy of itself. Once both flags are false it posts nothing and
         * the chain ends.
         */
        class RptUpdaterHour implements Runnable {
            public void run() {
                if (mAutoIncrement) {
                    incrementHour();
                    repeatUpdateHandler.postDelayed(new RptUpdaterHour(), REP_DELAY);
                } else if (mAutoDecrement) {
                    decrementHour();
                    repeatUpdateHandler.postDelayed(new RptUpdaterHour(), REP_DELAY);
                }
            }
        }

        private Handler repeatUpdateHandlerMnt = new Handler();

        private boolean mAutoIncrementMnt = false;
        private boolean mAutoDecrementMnt = false;

        /**
         * Works like RptUpdaterHour, but for minutes, with repeatUpdateHandlerMnt and the minute
         * flags.
         */
        private class RptUpdaterMnt implements Runnable {
            public void run() {
                if (mAutoIncrementMnt) {
                    incrementMnt();
                    repeatUpdateHandlerMnt.postDelayed(new RptUpdaterMnt(), REP_DELAY);
                } else if (mAutoDecrementMnt) {
                    decrementMnt();
                    repeatUpdateHandlerMnt.postDelayed(new RptUpdaterMnt(), REP_DELAY);
                }
            }
        }

        /**
         * Highlights and centers preset index value using the cell width that the last tap stored.
         * It then applies the same isCreated rule as the slider's tap handler to update
         * currentTimeSelected.
         */
        private void moveSliderManually(int value) {
            if (sliderRecycleAdapterTime.cellWidth <= 0) {
                return;
            }
            sliderRecycleAdapterTime.updateSelectedItem(value);
            if (recycleViewTime != null && recycleViewTime.getAdapter() != null && recycleViewTime.getLayoutManager() != null) {

                ((LinearLayoutManager) recycleViewTime.getLayoutManager()).scrollToPositionWithOffset(value, (recycleViewTime.getWidth() / 2) - (sliderRecycleAdapterTime.cellWidth / 2));
                recycleViewTime.getAdapter().notifyDataSetChanged();
            }
            if (value != currentTimeSelected && isCreated) {
                return;
            }
            if (value != currentTimeSelected || isCreated) {
                isCreated = false;
                currentTimeSelected = value;
            }
        }

        /**
         * Zero-pads to two digits, so 5 shows as "05"; setTextHour does the same for hours.
         */
        private void setTextMinute() {
            String formattedTimeMnt = String.format("%02d", minut);
            tvMinut.setText(formattedTimeMnt);
        }

        private void setTextHour() {
            String formattedTimeHour = String.format("%02d", hour);
            tvHour.setText(formattedTimeHour);
        }

        /**
         * Dismisses the dialog and drops both references held by the fragment. It is guarded on
         * the dialog, so a second call does nothing.
         */
        private void close() {
            if (baseBottomDialog != null) {
                baseBottomDialog.dismiss();
                baseBottomDialog = null;
                popUpInputTime = null;
            }
        }
    }
}
