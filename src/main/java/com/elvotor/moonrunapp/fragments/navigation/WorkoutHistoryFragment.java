/*
 * Lists the signed-in user's stored workout sessions in a recycler view and lets the user share or
 * delete each one through the WorkoutHistoryListener callbacks that the adapter receives. wireUp
 * picks a one-column list on phones or a two-column grid on tablets, creates the database helper,
 * then calls load, which reads the sessions and attaches the adapter after a one-second delay. A
 * deletion goes from removeSession, which shows a confirmation dialog, to
 * removeSessionFromFirebase. That method deletes the session row and subtracts the session from
 * the user's running totals. Through removeStatics it also subtracts the session from the year,
 * week, month, quarter and day statistics rows, then reloads the list.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.adapter.WorkoutHistoryAdapter;
import com.elvotor.moonrunapp.fragments.base.BaseListFragment;
import com.elvotor.moonrunapp.helper.CommonCode;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.listners.WorkoutHistoryListener;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WorkoutHistoryFragment extends BaseListFragment implements WorkoutHistoryListener
{
    MixpanelAPI mixpanel;

    private static int textSizeSmall;
    private static final String TAG = "HistoryData";

    private ArrayList<SessionModel> resultModels;

    private WorkoutHistoryAdapter historyAdapter;

    /**
     * Prefixes joined with numbers to build statistics keys; a row is updated only when
     * findStatistics finds its exact key, so these spellings decide which rows a deletion reaches.
     */
    String YEAR = "Year";
    String MONTH = "Month";
    String QUARTER = "Quarter";
    String WEEK = "Week";
    String DAY = "Day";

    /**
     * Created in wireUp and used by load and every removal path, so wireUp must run before any of
     * them.
     */
    DatabaseHelper db ;
    @Override
    public void wireUp()
    {
        super.wireUp();
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.token));
        textSizeSmall = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        super.trackScreenWithName("WorkoutHistoryFragment");
        showRecyclerView();
        hideListView();
        isShowOrHideBackIcon(true,true);

        db = new DatabaseHelper(getActivity());
        // Tablets get a two-column grid; everything else gets a single vertical list.
        if(!CommonClass.getInstance().isTablet(getActivity())) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewBase.setLayoutManager(layoutManager);

        }else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerViewBase.setLayoutManager(layoutManager);

        }

        load();



    }

    /**
     * Rebuilds from scratch on each call: a new list and adapter replace the old ones, so calling
     * it again after a deletion shows the current database contents.
     */
    public void load() {
        showHud();
        resultModels = new ArrayList<>();

        resultModels.addAll(db.findSession(SharedManager.getInstance().getUser_Id()));

        historyAdapter = new WorkoutHistoryAdapter(getActivity(),resultModels,this);
        // Binding waits one second; the activity check skips setting the adapter if the fragment
        // was detached meanwhile, while the empty-state and progress calls still run.
        new Handler().postDelayed(new Runnable() {
            public void run() {


                if (getActivity() != null) {
                    recyclerViewBase.setAdapter(historyAdapter);
                }


                // An empty query result swaps in the no-data view.
                if (resultModels.size() <= 0) {
                    // No data
                    showNoData();
                }
                stopHud();
            }
        }, 1000);

    }

    /**
     * Runs only from the confirmation dialog. The session row is deleted first, and the user
     * totals and statistics rows are then reduced by this session's distance and duration.
     */
    private void removeSessionFromFirebase(SessionModel sessionModel) {

        int USER_ID = SharedManager.getInstance().getUser_Id();
        db.removeSession(sessionModel.getSessionID(),true);

        // These totals come from the cached user model before any date parsing, so they are still
        // written at the end even when parsing throws and removeStatics is skipped.
        int sessionCounter = UserDataManager.getInstance().userDataModel.getSessionCounter() - 1;
        int duration = sessionModel.getDuration();
        int distance = sessionModel.getDistance();
        int totalDistance = UserDataManager.getInstance().userDataModel.getTotalDistance() - distance;
        int totalDuration = UserDataManager.getInstance().userDataModel.getTotalDuration() - duration;
        String datetime = sessionModel.getDatetime();

        // The stored datetime must match this 12-hour pattern with an English AM/PM marker;
        // otherwise parse throws and the catch below skips every statistics update.
        SimpleDateFormat ddMMyyyyHHmm12 = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
        SimpleDateFormat ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dd = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat MM = new SimpleDateFormat("MM", Locale.ENGLISH);
        SimpleDateFormat yyyy = new SimpleDateFormat("yyyy", Locale.ENGLISH);



        try {
            Date date = ddMMyyyyHHmm12.parse(datetime);
            int day = Integer.parseInt(dd.format(date));
            int month = Integer.parseInt(MM.format(date));
            int year = Integer.parseInt(yyyy.format(date));

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // WEEK_OF_YEAR follows the default locale's Calendar rules for the first day of the
            // week, so the week key depends on the device locale.
            int week = cal.get(Calendar.WEEK_OF_YEAR);

            Date edited = new Date();
            String lastEditedFormat = "dd/MM/yyyy hh:mm a";
            SimpleDateFormat lastEdited = new SimpleDateFormat(lastEditedFormat);
            String timeEdited = lastEdited.format(edited);

            String weekString;
            // Weeks below 10 get a leading zero: week 7 gives the suffix _Week07, while week 12
            // gives _Week12.
            if(week < 10){
                weekString = YEAR + year + "_" + WEEK + "0" + week;
            }else{
                weekString = YEAR + year + "_"+ WEEK + week ;
            }

            String monthString;
            if(month < 10){
                monthString = "0" + month;
            }else{
                monthString = "" + month;
            }

            String yearMonthUpdateString = YEAR + year + "_" + MONTH + monthString ;
            String yearUpdateString =  YEAR + year;
            // Unlike week and month, the day is not zero-padded: day 5 gives the suffix _Day5.
            String yearMonthDayUpdateString = YEAR + year + "_" + MONTH + monthString + "_" + DAY + day;
            int monthCheck = cal.get(Calendar.MONTH) + 1;
            // Integer division groups months in threes: for month 8, (8 - 1) / 3 = 2, plus 1 gives
            // Quarter3; months 1 to 3 give Quarter1.
            int quarter = ((monthCheck - 1) / 3) + 1;
            String yearQuarter = YEAR + year + "_" + QUARTER + quarter ;



            removeStatics(USER_ID, timeEdited,distance,duration,yearMonthDayUpdateString, weekString, yearMonthUpdateString, yearQuarter, yearUpdateString);


        }

        catch(Exception e) {
            e.printStackTrace();
        }

        // Replaces the cached user model with the reduced totals, writes it, then reads the row
        // back so the cache holds what the database stored.
        UserDataManager.getInstance().userDataModel = new UserDataModel(USER_ID, totalDuration, totalDistance, sessionCounter);
        db.UpdateUserRemoveSession(UserDataManager.getInstance().userDataModel);

        UserDataManager.getInstance().userDataModel = db.findUser(USER_ID);
        historyAdapter.notifyDataSetChanged();
        // Reloading re-queries the sessions, so the deleted one disappears from the list.
        load();

        // The toast waits one second, matching the delay load uses before rebinding.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.removed_success, Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }

    /**
     * Builds a plain-text summary of one session and hands it to the shared text helper; nothing
     * happens for a null session or a detached fragment.
     */
    @Override
    public void shareWorkout(SessionModel sessionModel)
    {
        if (sessionModel != null && getActivity() != null)
        {
            mixpanel.track("WorkoutHistoryTextShared");
            String shareTxt = getString(R.string.successfully_workout) +
                    getString(R.string.distance) + sessionModel.getDistance() + "m" + "\n";
            shareTxt += getString(R.string.time_colon) + sessionModel.getDuration() + "\n";
            shareTxt += getString(R.string.avg_speed_colon) + sessionModel.getAverageSpeed() + "km/h" + "\n";
            shareTxt += getString(R.string.max_speed_colon) + sessionModel.getMaxSpeed() + "km/h" + "\n";

            // Imperial mode reassigns the whole first block rather than appending to it. Speeds
            // are multiplied by 0.6214 to turn km/h into mi/h, so 10 km/h becomes 6.21 mi/h.
            if (UserDataManager.getInstance().isImperialMode()) {
                shareTxt = getString(R.string.successfully_workout) +
                        getString(R.string.distance) + ConvertHelper.covertMilesFromMeterShowInString(sessionModel.getDistance()) + "miles" + "\n";
                shareTxt += getString(R.string.time_colon) + sessionModel.getDuration() + "\n";
                shareTxt += getString(R.string.avg_speed_colon) + String.format("%.2f", sessionModel.getAverageSpeed() * 0.6214) + "mi/h" + "\n";
                shareTxt += getString(R.string.max_speed_colon) + String.format("%.2f", sessionModel.getMaxSpeed() * 0.6214) + "mi/h" + "\n";
            }
            // Calories and maximum heart rate are appended in both unit modes.
            shareTxt += getString(R.string.calories_colon) + sessionModel.getCalories() + "\n";
            shareTxt += getString(R.string.heart_beat_colon) + sessionModel.getMaxHr() + "\n";
            CommonCode.getInstance().shareSimpleText(shareTxt, getActivity());
        }
    }

    /**
     * Only asks for confirmation; nothing is deleted unless the remove button is pressed, and a
     * null session shows no dialog.
     */
    @Override
    public void removeSession(SessionModel sessionModel)
    {
        if (sessionModel != null)
        {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.are_sure_session)
                    .setPositiveButton(R.string.btn_remove, (dialog, id) -> {
                        mixpanel.track("WorkoutRemoved");
                        removeSessionFromFirebase(sessionModel);
                    })
                    .setNegativeButton(R.string.btn_keep, null);

            // Display
            builder.create().show();
        }
    }

    // Subtracts the removed session from the stored year, week, month, quarter and day statistics
    public void removeStatics(int user_id,String edited, int distance, int duration, String yearMonthDayUpdateString,String weekString, String yearMonthUpdateString, String yearQuarter, String yearUpdateString) {
        // Each block below reads the stored row for one key, subtracts this session's distance and
        // duration, recomputes the average and writes the row back; keys with no stored row are
        // skipped.
        double totalDistance, totalDuration;
        // One ModelGraph is reused for all five writes; every block sets all six fields before
        // UpdateStatistics, so no value from an earlier key carries into a later one.
        ModelGraph update = new ModelGraph();
        //year db
        if(db.findStatistics(yearUpdateString, user_id) == null ) {

        }else {

            // The stored total is cast to int before subtracting, which drops any fraction: a
            // stored 1200.7 minus 200 gives 1000.
            totalDistance = (int) db.findStatistics(yearUpdateString, user_id).getTotalDistance() - distance;
            totalDuration = (int) db.findStatistics(yearUpdateString, user_id).getTotalDuration() - duration;

            double avgSpeed = 0d;
            // A remaining duration of zero leaves the average at 0 instead of dividing; otherwise,
            // for example, 3000 over 600 gives 5.0.
            if (totalDuration != 0d) {
                avgSpeed = totalDistance / totalDuration;
            }
            update.setTotalDistance((int)totalDistance);
            update.setTotalDuration((int)totalDuration);
            update.setAvgSpeed(avgSpeed);
            update.setTypeDate(yearUpdateString);
            update.setLastEdited(edited);
            update.setUserID(user_id);
            db.UpdateStatistics(update);
        }

        //week db
        if(db.findStatistics(weekString, user_id) == null) {

        }else {
            // Same steps as the year row, applied to the week key.
            totalDistance = (int) db.findStatistics(weekString, user_id).getTotalDistance() - distance;

            totalDuration = (int) db.findStatistics(weekString, user_id).getTotalDuration() - duration;

            double avgSpeed = 0d;
            if (totalDuration != 0d) {
                avgSpeed = totalDistance / totalDuration;
            }
            update.setTotalDistance((int)totalDistance);
            update.setTotalDuration((int)totalDuration);
            update.setAvgSpeed(avgSpeed);
            update.setTypeDate(weekString);
            update.setLastEdited(edited);
            update.setUserID(user_id);
            db.UpdateStatistics(update);
        }

        //month db

        if(db.findStatistics(yearMonthUpdateString, user_id) == null) {
        }else {
            // Same steps, applied to the month key.
            totalDistance = (int) db.findStatistics(yearMonthUpdateString, user_id).getTotalDistance() - distance;
            totalDuration = (int) db.findStatistics(yearMonthUpdateString, user_id).getTotalDuration() - duration;

            double avgSpeed = 0d;
            if (totalDuration != 0d) {
                avgSpeed = totalDistance / totalDuration;
            }

            update.setTotalDistance((int)totalDistance);
            update.setTotalDuration((int)totalDuration);
            update.setAvgSpeed(avgSpeed);
            update.setTypeDate(yearMonthUpdateString);
            update.setLastEdited(edited);
            update.setUserID(user_id);
            db.UpdateStatistics(update);
        }

        //quarter db
        if(db.findStatistics(yearQuarter, user_id) == null) {

        }else {
            // Same steps, applied to the quarter key.
            totalDistance = (int) db.findStatistics(yearQuarter, user_id).getTotalDistance() - distance;
            totalDuration = (int) db.findStatistics(yearQuarter, user_id).getTotalDuration() - duration;

            double avgSpeed = 0d;
            if (totalDuration != 0d) {
                avgSpeed = totalDistance / totalDuration;
            }

            update.setTotalDistance((int)totalDistance);
            update.setTotalDuration((int)totalDuration);
            update.setAvgSpeed(avgSpeed);
            update.setTypeDate(yearQuarter);
            update.setLastEdited(edited);
            update.setUserID(user_id);
            db.UpdateStatistics(update);
        }

        //day db
        if(db.findStatistics(yearMonthDayUpdateString, user_id) == null) {

        }else {
            // Same steps, applied to the day key, the last of the five rows.
            totalDistance = (int) db.findStatistics(yearMonthDayUpdateString, user_id).getTotalDistance() - distance;
            totalDuration = (int) db.findStatistics(yearMonthDayUpdateString, user_id).getTotalDuration() - duration;

            double avgSpeed = 0d;
            if (totalDuration != 0d) {
                avgSpeed = totalDistance / totalDuration;
            }
            update.setTotalDistance((int)totalDistance);
            update.setTotalDuration((int)totalDuration);
            update.setAvgSpeed(avgSpeed);
            update.setTypeDate(yearMonthDayUpdateString);
            update.setLastEdited(edited);
            update.setUserID(user_id);
            db.UpdateStatistics(update);
        }


    }


}
