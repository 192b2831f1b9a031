/*
 * Builds a workout setup screen where the user picks a ghost pacer mode and a ghost speed, and can
 * switch into a world-record panel for the chosen distance. wireUp finds the views, restores the
 * stored ghost mode and speed, and attaches click, long-press and touch handlers. Subclasses
 * supply the layout and the start action, and the distance comes through OnDistanceDataSource.
 * Speed lives in the inherited speed field in display units, and every setTextSpeed call also
 * saves it as the last ghost speed. Whether txtWorldRecord is shown acts as the world-record flag:
 * hidden means the record panel is active.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.helper.CustomViewPager;
import com.elvotor.moonrunapp.model.WorldRecord;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;

public abstract class WorkoutBaseClass extends GhostSpeedFragment implements View.OnClickListener {
    /**
     * Set only through sendViewPagerInstance; the touch handlers call it without a null check, so
     * it must be set before the first touch.
     */
    protected CustomViewPager mViewPager;

    public static final int NONE_SELECTION_SLIDER = -1;
    public static final float DEFAULT_GHOST_SPEED = 8;

    protected RaceDataProvider mRaceDataProvider;

    public abstract int getLayoutID();

    private TextView tvSpeedGhost, tvWorldRecordPreFix, tvWorldRecordSuffix,
            txtWorldRecord,
            txtGhostPush, txtGhostIndependent, txtWithoutGhost;
    private ImageView imvFlagRecord;

    private static final long REP_DELAY = 100; // repeat delay while a speed button is held
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared on release or cancel; RptUpdater keeps repeating only while
     * one of these flags is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private LinearLayout llGhost;
    private CardView cardView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(getLayoutID(), container, false); // inflate layout id
        wireUp();

        return mView;
    }

    @Override
    public void wireUp() {
        super.wireUp();

        ImageView btn_plus = mView.findViewById(R.id.imvPlus);
        ImageView btn_minus = mView.findViewById(R.id.imvMinus);
        View btnStartWorkout = mView.findViewById(R.id.btnStartWorkout);
        btnStartWorkout.setOnClickListener(this);
        mView.findViewById(R.id.viewGhost).setBackgroundColor(Color.TRANSPARENT);

        recycleViewSpeed = mView.findViewById(R.id.recycleViewSpeed);
        tvSpeedGhost = mView.findViewById(R.id.tvSpeedGhost);
        tvWorldRecordPreFix = mView.findViewById(R.id.tvWorldRecordPreFix);
        tvWorldRecordSuffix = mView.findViewById(R.id.tvWorldRecordSuffix);
        imvFlagRecord = mView.findViewById(R.id.imvFlagRecord);

        txtWorldRecord = mView.findViewById(R.id.txtWorldRecord);
        txtGhostPush = mView.findViewById(R.id.txtGhostPush);
        txtGhostIndependent = mView.findViewById(R.id.txtGhostIndependent);
        txtWithoutGhost = mView.findViewById(R.id.txtWithoutGhost);
        viewWorldRecord = mView.findViewById(R.id.viewWorldRecord);
        cardView = mView.findViewById(R.id.cardView);
        llGhost = mView.findViewById(R.id.llGhost);
        //world record card is hidden by default
        cardView.setVisibility(View.GONE);
        // Gives the record card its unselected colors, even though the card itself stays hidden
        // here.
        if (isAllowDisplayWorldRecording()) {
            setRecordWorldColor(tvWorldRecordPreFix, tvWorldRecordSuffix, cardView, txtWorldRecord, Color.WHITE, Color.parseColor("#70000000"));
        }


        if (UserDataManager.getInstance().isImperialMode()) {
            TextView tvKM = mView.findViewById(R.id.tvKM);
            tvKM.setText(R.string.miles_per_hour);
        }


        // Restores the stored ghost mode, and each setColor call writes the mode back. An
        // unrecognized value selects without-ghost, which also zeroes and saves the speed, so the
        // restore below reads 0. An absent value defaults to independent.
        if (SharedManager.getInstance().getGhostSelectionOption() != null) {
            String option = SharedManager.getInstance().getGhostSelectionOption();
            if (option.equalsIgnoreCase(CoachSelectionMode.CoachDependent.toString())) {
                setColorOnGhostPush();
            } else if (option.equalsIgnoreCase(CoachSelectionMode.CoachIndependent.toString())) {
                setColorOnGhostIndependent();
            } else {
                setColorGhostWithout(false);
            }
        } else {
            setColorOnGhostIndependent();// default color param
        }

        setHorizontalRecyclerViewSpeed();

        //region --- Buttons Actions ---

        btn_plus.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        txtGhostPush.setOnClickListener(this);
        txtGhostIndependent.setOnClickListener(this);
        txtWithoutGhost.setOnClickListener(this);
        txtWorldRecord.setOnClickListener(this);
        cardView.setOnClickListener(this);
        viewWorldRecord.setOnClickListener(this);
        // A long press starts RptUpdater, which steps the speed every REP_DELAY ms until the touch
        // listener below clears the flag on release or cancel.
        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdater());
                return false;
            }
        });

        // Returns false so the button still handles the touch itself, and its click and long-press
        // detection keep working.
        btn_plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mAutoIncrement) {
                        mAutoIncrement = false;
                    }
                }

                return false;
            }
        });

        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater());
                return false;
            }
        });

        btn_minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mAutoDecrement) {
                        mAutoDecrement = false;
                    }
                }

                return false;
            }
        });
        //endregion

        speed = SharedManager.getInstance().getLastGhostSpeed();
        setTextSpeed();

        TextView tvTouchArea = mView.findViewById(R.id.tvTouchArea);
        if (tvTouchArea != null) {
            tvTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Blocks pager swipes from the press until release or cancel, so drags here do
                    // not turn the page; returning false lets the view go on handling the touch.
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            mViewPager.setSwipeable(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            mViewPager.setSwipeable(true);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Each run does one step and, while its flag holds, posts a fresh instance; once the flag
     * clears, the chain ends on the next run. Holding plus for about a second from 8.0 gives
     * roughly ten steps, reaching about 13.0.
     */
    private class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                incrementSpeed();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrementSpeed();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * Selects without-ghost: it zeroes the speed and saves it through setTextSpeed, leaves
     * world-record mode if it is active, and stores CoachIndependent when isDefaultAction is true,
     * otherwise WithoutCoach.
     */
    private void setColorGhostWithout(boolean isDefaultAction) {

        speed = 0;
        setTextSpeed();
        if (!txtWorldRecord.isShown()) {
            setWorldRecordView();
        }

        String ghostMode = isDefaultAction ? CoachSelectionMode.CoachIndependent.toString() : CoachSelectionMode.WithoutCoach.toString();
        SharedManager.getInstance().setGhostSelectionOption(ghostMode);


        setColor(txtWithoutGhost);
        setColorTransparent(txtGhostPush, llGhost);
        setColorTransparent(txtGhostIndependent, llGhost);
    }

    private void setColorOnGhostIndependent() {

        SharedManager.getInstance().setGhostSelectionOption(CoachSelectionMode.CoachIndependent.toString());
        setColor(txtGhostIndependent);
        setColorTransparent(txtGhostPush, llGhost);
        setColorTransparent(txtWithoutGhost, llGhost);
    }

    private void setColorOnGhostPush() {

        SharedManager.getInstance().setGhostSelectionOption(CoachSelectionMode.CoachDependent.toString());
        setColor(txtGhostPush);
        setColorTransparent(txtGhostIndependent, llGhost);
        setColorTransparent(txtWithoutGhost, llGhost);
    }

    /**
     * Returns the speed in kilometres: in imperial mode the displayed value is taken as miles and
     * converted, otherwise it is returned unchanged.
     */
    protected double getGhostSpeed() {
        double ghostSpeed;
        if (UserDataManager.getInstance().isImperialMode()) {
            ghostSpeed = ConvertHelper.convertMilesToKM(speed);
        } else {
            ghostSpeed = speed;
        }
        return ghostSpeed;
    }

    /**
     * Steps up by 0.5 while below 42.0, so on the 0.5 grid the top value is 42.0. Each step
     * reapplies the ghost mode, leaves world-record mode and saves the new speed.
     */
    public void incrementSpeed() {
        if (speed < 42.0) {
            speed += 0.5;
            manualCustom(speed);

            showPreviousGhostoption();
            //setting world record to default
            if (!txtWorldRecord.isShown()) {
                setWorldRecordView();
            }
            setTextSpeed();
        }
    }

    /**
     * Steps down by 0.5 while above 0; reaching 0 switches the mode to without-ghost through
     * showPreviousGhostoption.
     */
    private void decrementSpeed() {
        if (speed > 0) {
            speed -= 0.5;
            manualCustom(speed);

            showPreviousGhostoption();
            //setting world record to default
            if (!txtWorldRecord.isShown()) {
                setWorldRecordView();
            }
            setTextSpeed();
        }
    }

    /**
     * At speed above 0, a stored CoachDependent keeps push, and any other stored value, including
     * WithoutCoach, becomes independent; at speed 0 it selects without-ghost. For example, 0.5
     * minus 0.5 gives 0 and switches to without-ghost, and then 0 plus 0.5 returns to independent.
     */
    private void showPreviousGhostoption() {
        //return last ghost selection before getting into world record
        if (speed > 0) {
            String ghostMode = SharedManager.getInstance().getGhostSelectionOption();
            if (ghostMode.equalsIgnoreCase(CoachSelectionMode.CoachDependent.toString())) {
                setColorOnGhostPush();
            } else {
                setColorOnGhostIndependent();
            }
        } else {
            setColorGhostWithout(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvPlus:
                incrementSpeed();
                break;
            case R.id.imvMinus:
                decrementSpeed();
                break;
            case R.id.btnStartWorkout:
                onWorkOutStartCall();
                break;
            // Picking a pacer mode also restores a usable speed, unless the record panel is up.
            case R.id.txtGhostPush:
                setColorOnGhostPush();
                setGhostDefaultValue();
                break;
            case R.id.txtGhostIndependent:
                setColorOnGhostIndependent();
                setGhostDefaultValue();
                break;
            case R.id.txtWorldRecord:
                // Runs before the entry is hidden: at speed 0 it picks "without ghost", which
                // closes world-record mode when it finds the entry hidden.
                showPreviousGhostoption();
                txtWorldRecord.setVisibility(View.INVISIBLE);
                viewWorldRecord.setVisibility(View.VISIBLE);
                // Keeps the speed from before the record panel, so that tapping the panel can
                // bring it back.
                SharedManager.getInstance().setLastGhostRecordSpeed(SharedManager.getInstance().getLastGhostSpeed());

                updateWorldRecordText();
                setRecordWorldColor(tvWorldRecordPreFix, tvWorldRecordSuffix, cardView, txtWorldRecord, Color.BLACK, Color.WHITE);
                break;
            case R.id.txtWithoutGhost:
                setColorGhostWithout(false);
                break;
            // Leaves world-record mode: restores the button look, brings back the saved speed, and
            // re-derives the mode from that speed.
            case R.id.viewWorldRecord:
                setWorldRecordView();
                speed = SharedManager.getInstance().getLastGhostRecordSpeed();
                showPreviousGhostoption();
                setTextSpeed();
                break;
        }
    }

    private void setWorldRecordView() {
        txtWorldRecord.setVisibility(View.VISIBLE);
        viewWorldRecord.setVisibility(View.INVISIBLE);
        setRecordWorldColor(tvWorldRecordPreFix, tvWorldRecordSuffix, cardView, txtWorldRecord, Color.WHITE, Color.parseColor("#70000000"));
    }

    private void setRecordWorldColor(TextView prefix, TextView suffix, CardView cardView, TextView worldRecordButton, int textColor, int cardViewColor) {
        prefix.setTextColor(textColor);
        suffix.setTextColor(textColor);
        worldRecordButton.setTextColor(textColor);
        cardView.setCardBackgroundColor(cardViewColor);
    }

    /**
     * Outside world-record mode, reloads the saved speed and uses 0.5 when it is 0, so the chosen
     * pacer mode starts above 0; after without-ghost saved 0, choosing push sets 0.5.
     */
    private void setGhostDefaultValue() {
        if (!viewWorldRecord.isShown()) {
            speed = SharedManager.getInstance().getLastGhostSpeed() != 0 ? SharedManager.getInstance().getLastGhostSpeed() : 0.5; //get Ghost value that was select before
            setTextSpeed();
        }
    }

    /**
     * Highlights the chosen mode label; the background drawable is skipped when the fragment has
     * no activity.
     */
    private void setColor(TextView textView) {
        textView.setTextColor(Color.BLACK);
        if (getActivity() != null)
            textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.layout_bg));
    }

    /**
     * Unhighlights a label and resets the shared row background, which the two calls per mode
     * switch set to the same color.
     */
    private void setColorTransparent(TextView textView, LinearLayout ll) {
        textView.setTextColor(Color.WHITE);
        ll.setBackgroundColor(Color.parseColor("#39000000"));
        textView.setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setTextSpeed() {
        double value = speed;
        SharedManager.getInstance().setLastGhostSpeed(value);
        String displayValue = String.format("%.1f", value);
        tvSpeedGhost.setText(displayValue);
    }

    public void setmRaceDataProvider(RaceDataProvider raceDataProvider) {
        mRaceDataProvider = raceDataProvider;
    }




    interface OnDistanceDataSource {
        int getDistanceForWorldRecord();
    }

    private OnDistanceDataSource onDistanceDataSource;

    @Override
    public WorldRecord isWorldRecordOnDistance() {
        ArrayList<WorldRecord> worldRecords;
        if (UserDataManager.getInstance().userDataModel.isMale()) {
             worldRecords = UserDataManager.getInstance().generalData.worldRecordMaleArray;
        } else {
             worldRecords = UserDataManager.getInstance().generalData.worldRecordFeMaleArray;

        }
        WorldRecord worldRecord = null;

        if (onDistanceDataSource != null) {
            int distance = onDistanceDataSource.getDistanceForWorldRecord();
            if (worldRecords != null) {
                for (WorldRecord wr : worldRecords) {
                    if (distance == wr.distance) {
                        worldRecord = wr;
                        break;
                    }
                }
            }
        }
        return worldRecord;
    }

    @Override
    public void updateWorldRecordText(){
        WorldRecord worldRecord = isWorldRecordOnDistance();
        if(worldRecord != null) {
            onDistanceDataSource.getDistanceForWorldRecord();
            String name = worldRecord.name;
            String year = worldRecord.year;
            double time = worldRecord.time;
            String timeString;
            // Times of a minute or more show as truncated minutes:seconds, so 125.7 gives "2:5 min
            // "; shorter times print the raw value, so 9.58 gives "9.58 sec ".
            if (time >= 60.0) {
                int mins = ((int) (time / 60.0));
                int sec = ((int) (time % 60.0));
                timeString = String.format("%d:%d", mins, sec) + " min ";

            } else {
                timeString = time + " sec ";
            }
            String worldRecordStr = name + " " + year;
            tvWorldRecordPreFix.setText(timeString);
            tvWorldRecordSuffix.setText(worldRecordStr);
            // The flag image is shown only for a non-empty URL; Glide loading also needs the
            // fragment's activity, so without one the image view is visible but nothing is loaded
            // into it.
            if (worldRecord.flagURL != null && !worldRecord.flagURL.isEmpty()) {
                imvFlagRecord.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Glide.with(getActivity()).load(worldRecord.flagURL)
                            .apply((new RequestOptions()).placeholder(R.drawable.app_placeholder))
                            .into(imvFlagRecord);
                }
            } else {
                imvFlagRecord.setVisibility(View.GONE);
            }
        }



        setTextSpeed();
    }

    /**
     * The source decides which distance the record lookup uses; until it is set, no record is
     * found.
     */
    public void setOnDistanceDataSource(OnDistanceDataSource onGetDistanceForWorldRecord) {
        onDistanceDataSource = onGetDistanceForWorldRecord;
    }

    public void sendViewPagerInstance(CustomViewPager mViewPager) {
        this.mViewPager = mViewPager;

    }

    /**
     * Subclass hook run when the start button is tapped.
     */
    protected abstract void onWorkOutStartCall();

    /**
     * Like the touch area, a touch inside the list blocks pager swipes until the finger lifts.
     * Returning false from intercept leaves the list's own scrolling alone, so the list never
     * calls onTouchEvent; intercept, which sees every touch, hands each one on to it.
     */
    void addRecyclerViewTouchListener(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                onTouchEvent(rv, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mViewPager.setSwipeable(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mViewPager.setSwipeable(true);
                        break;
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    void onDistanceValueChange() {
        isWorldRecordOnDistance();
        // When the distance changes while the record panel is active, refreshes the panel for the
        // new distance.
        if(!txtWorldRecord.isShown()) {
            updateWorldRecordText();
        }

    }
}
