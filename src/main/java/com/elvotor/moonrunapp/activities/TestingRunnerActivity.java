/*
 * A test screen that lists movement counts reported by the sensor, newest first, and lets the
 * tester switch between RSC and raw data reading. onResume registers a listener on the shared
 * manager that turns each event carrying CounterData into a labelled, timestamped entry, and
 * onPause removes the listener. Flipping the switch sets the raw-mode flag in UserDataManager,
 * clears the list and the top labels, and shows a spinner for one second. The adapter reads
 * actionWithTimes directly, so every change to it is followed by notifyDataSetChanged.
 */
package com.elvotor.moonrunapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.CommonCode;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;

public class TestingRunnerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTopAction;
    private TextView tvTopActionTime;
    private TextView tvSpeed;
    private CustomAdapter customAdapter;
    /**
     * Backing list for the adapter, with the most recent action at index 0.
     */
    ArrayList<ActionWithTime> actionWithTimes = new ArrayList<>();
    private KProgressHUD hud = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing_runner);
        findViewById(R.id.imvBack).setOnClickListener(this);
        tvTopAction = findViewById(R.id.tvTopAction);
        tvTopActionTime = findViewById(R.id.tvTopActionTime);
        tvSpeed = findViewById(R.id.tvSpeed);
        ListView lvActions = findViewById(R.id.lvActions);
        tvTopAction.setText("-");
        tvTopActionTime.setText("-");
        tvSpeed.setText("-");
        customAdapter = new CustomAdapter();
        lvActions.setAdapter(customAdapter);
        // Each time the screen is created, raw mode is reset to off, so RSC reading is in use
        // until the switch is turned on.
        UserDataManager.getInstance().isUseRawDataMode = false;
        Toast.makeText(this, "RSC mode will be used by default!", Toast.LENGTH_SHORT).show();
        SwitchCompat switchCompat = findViewById(R.id.swAlgorithm);
        // The switch label follows its state, and both branches empty the list, so counts read in
        // the two modes never mix.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The toggle is enabled
            if (isChecked) {
                changeToRaw();
                switchCompat.setText("RAW Algo");
            } else {
                // The toggle is disabled
                changeToRSC();
                switchCompat.setText("RSC Mode");
            }
        });
    }

    private void changeToRSC() {
        clearData(false);
    }

    private void changeToRaw() {
        clearData(true);
    }

    /**
     * Both modes clear the same state; the flag picks the mode the sensor's data is read in.
     */
    private void clearData(boolean isUseRawMode) {
        UserDataManager.getInstance().isUseRawDataMode = isUseRawMode;
        actionWithTimes.clear();
        tvSpeed.setText("-");
        tvTopAction.setText( "-");
        tvTopActionTime.setText("-");
        customAdapter.notifyDataSetChanged();
        showHud();
        // The spinner only gives a one-second pause on the UI thread; no other code waits for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopHud();
            }
        }, 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Body messages are suppressed while this screen is in front and allowed again when it is
        // left, by Back or otherwise.
        CommonCode.getInstance().willShowBodyMessage = false;
        // The sensor's counted movements (jumps, squats, turns) come into the list.
        RaceManager.getInstance().getMoonRunManagerInstance().setOnBALEEventListeners((event, data) -> {
            // Only events with a CounterData value are listed. The label is the event name with
            // "CounterStatus" removed and "Turns" replaced by "Turn "; for example, a name such as
            // TurnsLeftCounterStatus with a count of 3 would become "Turn Left" and then "TURN
            // LEFT #3".
            if (data.has("CounterData")) {
                addAction(event.name().replace("CounterStatus", "").replace("Turns", "Turn "), data.optInt("CounterData"));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonCode.getInstance().willShowBodyMessage = true;
        // Clearing the listener stops sensor events from reaching this screen's views while it is
        // not in front.
        RaceManager.getInstance().getMoonRunManagerInstance().setOnBALEEventListeners(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonCode.getInstance().willShowBodyMessage = true;
    }

    /**
     * Each action becomes "ACTION #laps" with the current epoch
     * milliseconds as its time, and is added at index 0 so the list shows the newest first.
     */
    private void addAction(String action, int laps) {
        ActionWithTime actionWithTime = new ActionWithTime();
        // If a view is missing, its text is not set, and the entry keeps a null field that shows
        // as an empty row cell.
        if (tvTopAction != null) {
            actionWithTime.actionString =  action.toUpperCase() + " #" + laps;
            tvTopAction.setText(actionWithTime.actionString);
        }

        if (tvTopActionTime != null) {
            actionWithTime.time = System.currentTimeMillis() + "";
            tvTopActionTime.setText(actionWithTime.time);
        }

        // Both branches put the entry first; on an empty list, add(0, x) gives the same result as
        // add(x).
        if (actionWithTimes.size() > 0) {
            actionWithTimes.add(0, actionWithTime);
        } else {
            actionWithTimes.add(actionWithTime);
        }
        customAdapter.notifyDataSetChanged();
    }


    private boolean isImperialModeUser() {
        return UserDataManager.getInstance().isImperialMode();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack) {
            onBackPressed();
        }
    }

    /**
     * One list row: the action label and its time as epoch milliseconds in text form.
     */
    private class ActionWithTime {
        String actionString;
        String time;
    }

    /**
     * Shows actionWithTimes in the ListView, reusing row views through a holder that keeps the
     * row's two TextViews.
     */
    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actionWithTimes.size();
        }

        @Override
        public Object getItem(int i) {
            return actionWithTimes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolderTest holder;

            //if there is no row to recycle
            if (view == null) {
                //inflate record row from xml
                view = LayoutInflater.from(TestingRunnerActivity.this).inflate(R.layout.adapter_testing_activity, viewGroup, false);
                holder = new ViewHolderTest(view);
                // The holder is stored as the view's tag, so a reused row skips findViewById.
                view.setTag(holder);
            } else {
                //get the row to recycle
                holder = (ViewHolderTest) view.getTag();
            }

            ActionWithTime actionWithTime = (ActionWithTime) getItem(i);
            holder.tvAction.setText(actionWithTime.actionString);
            holder.tvTime.setText(actionWithTime.time);
            return view;
        }

        class ViewHolderTest {
            TextView tvAction;
            TextView tvTime;

            ViewHolderTest(View v) {
                tvTime = v.findViewById(R.id.tvTime);
                tvAction = v.findViewById(R.id.tvAction);
            }

        }
    }

    /**
     * Shows a spinner labelled "Updating" that cannot be cancelled and stores it in hud; an
     * exception is only logged.
     */
    public void showHud(){
        try {
            hud = KProgressHUD.create(TestingRunnerActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Updating")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the spinner only if it is showing and always clears hud, so repeated calls do
     * nothing.
     */
    public void stopHud(){
        try {
            if(hud != null && hud.isShowing()){
                hud.dismiss();
            }
            hud = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
