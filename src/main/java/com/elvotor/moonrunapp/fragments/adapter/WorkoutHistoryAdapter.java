/*
 * Binds a list of workout sessions to RecyclerView rows, showing duration, distance, average and
 * max speed, max heart rate, calories and date, converted to miles and mph when the user's system
 * unit is "imperial". A row's option icon opens a popup menu, and its share or remove choice goes
 * to WorkoutHistoryListener for the session saved in selectedDataModel. The share button calls the
 * same listener directly. The graph button loads the session's speed and heart-rate JSON arrays
 * from the database, parses them, stores them with the session on the RaceManager singleton and
 * then starts DetailsGraphActivity. Unit suffixes are shrunk and tinted by a static span helper
 * that needs the static text size set in the constructor.
 */
package com.elvotor.moonrunapp.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.DetailsGraphActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.base.OnBaseFragmentListener;
import com.elvotor.moonrunapp.listners.OpenPlayStoreAppWithUrlListener;
import com.elvotor.moonrunapp.listners.WorkoutHistoryListener;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also acts as the popup menu's click listener, so the menu callback cannot see a row and relies
 * on the session that showMenu saved.
 */
public class WorkoutHistoryAdapter extends RecyclerView.Adapter<WorkoutHistoryAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener {
    /**
     * Static, so every adapter instance shares it and each new adapter overwrites it; the static
     * makeSpannable reads it, which is why an adapter must be constructed before any row is bound.
     */
    private static int textSizeSmall;
    private OpenPlayStoreAppWithUrlListener appWithUrlListener;
    public OnBaseFragmentListener onBaseFragmentListener;
    private PopupMenu popup;
    /**
     * Holds the session picked last by the option icon or the share button; onMenuItemClick acts
     * on whatever this holds when the menu item is tapped.
     */
    private SessionModel selectedDataModel;
    private Context mContext;
    /**
     * The caller's list reference is kept as is, so later changes to that list show up here and
     * need the usual RecyclerView notify calls.
     */
    private ArrayList<SessionModel> resultModels;
    private WorkoutHistoryListener workoutHistoryListener;


    public WorkoutHistoryAdapter(Context mContext, ArrayList<SessionModel> resultModels,WorkoutHistoryListener listener ) {
        this.mContext = mContext;
        this.resultModels = resultModels;
        this.workoutHistoryListener = listener;

        // Resolves the dimension to pixels once per adapter, for the unit spans.
        textSizeSmall = mContext.getResources().getDimensionPixelSize(R.dimen.text_size_small);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvWorkoutDate;
        ImageView imvOption;
        TextView tvValueTime;
        TextView tvExternal;
        TextView tvValueMaxSpeed;
        TextView tvValueCal;
        TextView tvValueDistance;
        TextView tvValueAvgSpeed;
        TextView tvValueBeat;
        Button btnViewGraph;
        Button btnShare;


        public ViewHolder(View itemView) {
            super(itemView);
            tvWorkoutDate = itemView.findViewById(R.id.tvWorkoutDate);
            imvOption = itemView.findViewById(R.id.imvOption);
            tvValueTime = itemView.findViewById(R.id.tvValueTime);
            tvExternal = itemView.findViewById(R.id.tvExternal);
            tvValueMaxSpeed = itemView.findViewById(R.id.tvValueMaxSpeed);
            tvValueCal = itemView.findViewById(R.id.tvValueCal);
            tvValueDistance = itemView.findViewById(R.id.tvValueDistance);
            tvValueAvgSpeed = itemView.findViewById(R.id.tvValueAvgSpeed);
            tvValueBeat = itemView.findViewById(R.id.tvValueBeat);
            btnViewGraph = itemView.findViewById(R.id.btnViewGraph);
            btnShare = itemView.findViewById(R.id.btnShare);
            tvExternal.setVisibility(View.VISIBLE);
            imvOption.setVisibility(View.VISIBLE);


            imvOption.setOnClickListener(this);

        }

        /**
         * An external row shows its label in place of the option icon, which leaves that row
         * without a popup menu.
         */
        void showExternal(boolean isExternal) {
            if (isExternal) {
                tvExternal.setVisibility(View.VISIBLE);
                imvOption.setVisibility(View.INVISIBLE);
            } else {
                tvExternal.setVisibility(View.INVISIBLE);
                imvOption.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imvOption:
                    // The row's current adapter position is read at click time, so the menu acts
                    // on the item shown now even after list changes since binding; a row the list
                    // is removing or updating has none.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        break;
                    SessionModel selectedModel = resultModels.get(getAdapterPosition());
                    if(selectedModel != null) {
                        showMenu(v, selectedModel);
                    }
                    break;
            }
        }
    }

    @NonNull
    @Override
    public WorkoutHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_workout_history, parent, false);
        return new WorkoutHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutHistoryAdapter.ViewHolder holder, int position) {
        // Reads the holder's adapter position rather than the position argument, and binds the
        // session found there.
        SessionModel model = resultModels.get(holder.getAdapterPosition());
        showValeWithModel(model, holder);
    }

    @Override
    public int getItemCount() {
        return resultModels.size();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_item:
                workoutHistoryListener.shareWorkout(selectedDataModel);
                return true;
            case R.id.remove_item:
                workoutHistoryListener.removeSession(selectedDataModel);
                return true;

            default:
                return false;
        }
    }


    /**
     * The session is saved before the menu is shown, because the menu's callback reads this field
     * and receives only the MenuItem.
     */
    private void showMenu(View v, SessionModel selectedDataModel) {
        this.selectedDataModel = selectedDataModel;
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.setOnMenuItemClickListener(this);
        // Removed sessions can only be shared
        if (selectedDataModel.isRemoved()) {
            popup.inflate(R.menu.pop_up_menu_share);
        } else {
            popup.inflate(R.menu.popup_menu);
        }
        popup.show();
    }


    /**
     * Shrinks and tints the last unit.length() characters, so value must end with unit: for "12.5
     * km/h" with unit "km/h", characters 5 to 9 are styled.
     */
    private static SpannableString makeSpannable(String value, String unit, int unitColor) {
        SpannableString s = new SpannableString(value);
        s.setSpan(new AbsoluteSizeSpan(textSizeSmall), value.length() - unit.length(), value.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new ForegroundColorSpan(unitColor), value.length() - unit.length(), value.length(), 0);
        return s;
    }

    private void showValeWithModel(SessionModel resultModel, final ViewHolder viewHolder) {
        // duration is in seconds
        long duration = resultModel.getDuration();
        double seconds = duration;
        // Whole minutes and whole hours are derived from the total seconds, and the format call
        // below takes each remainder.
        double minutes = Math.floor(seconds / 60);
        double hour = Math.floor(seconds / 3600);

        // For 3725 seconds: hour is 1, minutes is 62 and 62 % 60 is 2, and 3725 % 60 is 5, giving
        // "01:02:05".
        String time = String.format("%02.0f:%02.0f:%02.0f", hour, (minutes % 60), (duration % 60.0F));
        viewHolder.tvValueTime.setText(time);

        String unit_str = mContext.getString(R.string.unit_m);
        // The metric distance is the raw value followed by the metre unit, with no rounding.
        String distance = resultModel.getDistance() + " " + unit_str;
        double distKm = (resultModel.getDistance() / 1000.0);
        if (UserDataManager.getInstance().userDataModel.getSystemUnit().equals("imperial")) {
            unit_str = mContext.getString(R.string.unit_miles);
            float distMi = (float) (distKm * 0.621371);
            // The number of decimals falls as the value grows: 5000 m is 5 km, which is 3.106855
            // mi and prints as "3.11"; 15 mi prints as "15.0"; 120 mi prints as "120".
            distance = (distMi >= 100 ? String.format("%.0f", distMi) : (distMi >= 10 ? String.format("%.1f", distMi) : String.format("%.2f", distMi))) + " " + unit_str;
        }
        viewHolder.tvValueDistance.setText(makeSpannable(distance, unit_str, mContext.getResources().getColor(R.color.light_text_white_unit)));

        String unitKmh = mContext.getString(R.string.km_h);
        // unitSpeed must be exactly the suffix appended below, or makeSpannable would style the
        // wrong characters.
        String unitSpeed = UserDataManager.getInstance().userDataModel.getSystemUnit().equals("imperial") ? mContext.getString(R.string.miles_per_hour) : unitKmh;
        String avgSpeed = resultModel.getAverageSpeed() + " " + unitKmh;
        if (UserDataManager.getInstance().userDataModel.getSystemUnit().equals("imperial")) {
            String unitMph = mContext.getString(R.string.miles_per_hour);
            // Converts km/h to mph: 12.5 km/h times 0.6214 is 7.7675, which prints as "7.77".
            double avg = resultModel.getAverageSpeed() * 0.6214;
            avgSpeed = (avg >= 100 ? String.format("%.0f", avg) : (avg >= 10 ? String.format("%.1f", avg) : String.format("%.2f", avg))) + " " + unitMph;
        } else
            avgSpeed = (resultModel.getAverageSpeed() >= 100 ? String.format("%.0f", resultModel.getAverageSpeed()) : (resultModel.getAverageSpeed() >= 10 ? String.format("%.1f", resultModel.getAverageSpeed()) : String.format("%.2f", resultModel.getAverageSpeed()))) + " " + unitKmh;
        viewHolder.tvValueAvgSpeed.setText(makeSpannable(avgSpeed, unitSpeed, mContext.getResources().getColor(R.color.light_text_white_unit)));


        String maxSpeed = resultModel.getMaxSpeed() + " " + unitKmh;
        if (UserDataManager.getInstance().userDataModel.getSystemUnit().equals("imperial")) {
            String unitMph = mContext.getString(R.string.miles_per_hour);
            // Uses the same km/h to mph factor and the same precision tiers as the average speed.
            double max = resultModel.getMaxSpeed() * 0.6214;
            maxSpeed = (max >= 100 ? String.format("%.0f", max) : (max >= 10 ? String.format("%.1f", max) : String.format("%.2f", max))) + " " + unitMph;

        } else {
            maxSpeed = (resultModel.getMaxSpeed() >= 100 ? String.format("%.0f", resultModel.getMaxSpeed()) : (resultModel.getMaxSpeed() >= 10 ? String.format("%.1f", resultModel.getMaxSpeed()) : String.format("%.2f", resultModel.getMaxSpeed()))) + " " + unitKmh;

        }


        viewHolder.tvValueMaxSpeed.setText(makeSpannable(maxSpeed, unitSpeed, mContext.getResources().getColor(R.color.light_text_white_unit)));


        unit_str = mContext.getString(R.string.unit_hr_bmp);
        // Max heart rate and calories are shown unconverted, each followed by its own unit string.
        String hr = resultModel.getMaxHr() + " " + unit_str;
        viewHolder.tvValueBeat.setText(makeSpannable(hr, unit_str, mContext.getResources().getColor(R.color.light_text_white_unit)));

        unit_str = mContext.getString(R.string.unit_kcal);
        String kcal = resultModel.getCalories() + " " + unit_str;
        viewHolder.tvValueCal.setText(makeSpannable(kcal, unit_str, mContext.getResources().getColor(R.color.light_text_white_unit)));
        viewHolder.tvWorkoutDate.setText(resultModel.getDatetime());
        // Hides the external label on every bind, overriding the VISIBLE state set in the
        // ViewHolder constructor.
        viewHolder.tvExternal.setVisibility(View.GONE);
        // A new listener is attached on each bind, so a recycled holder always calls back with the
        // current row.
        viewHolder.btnShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // The session is looked up at click time, not captured at bind time, so the share
                // targets the row shown now.
                selectedDataModel = resultModels.get(viewHolder.getAdapterPosition());
                workoutHistoryListener.shareWorkout(selectedDataModel);

            }
        });

        viewHolder.btnViewGraph.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
                // The session list is fetched from the database for the current user and indexed
                // by the row's adapter position; the heart-rate line below repeats the same
                // lookup.
                String speeds = databaseHelper.findSession(SharedManager.getInstance().getUser_Id()).get(viewHolder.getAdapterPosition()).getSpeedArray();
                String hr = databaseHelper.findSession(SharedManager.getInstance().getUser_Id()).get(viewHolder.getAdapterPosition()).getHrArray();
                 try {
                     JSONArray jsonArray = new JSONArray(speeds);
                     JSONArray hrJsonArray = new JSONArray(hr);

                     // Each JSON element is read with getDouble, which throws JSONException for a
                     // value that is not numeric and lands in the catch below.
                     Double[] tempArr = new Double[jsonArray.length()];
                     Double[] hrTempArr = new Double[hrJsonArray.length()];
                     for (int i = 0; i < jsonArray.length(); i++) {
                         tempArr[i] = jsonArray.getDouble(i);
                     }

                     for (int j = 0; j < hrJsonArray.length(); j++) {
                         hrTempArr[j] = hrJsonArray.getDouble(j);
                     }

                     ArrayList<Double> sessionSpeeds = new ArrayList<>();
                     ArrayList<Double> hrArrayList = new ArrayList<>();
                     sessionSpeeds.addAll(Arrays.asList(tempArr));
                     hrArrayList.addAll(Arrays.asList(hrTempArr));

                     // The graph data reaches the next screen through these singleton fields, so
                     // they are set before startActivity is called.
                     RaceManager.getInstance().speedArray = sessionSpeeds;
                     RaceManager.getInstance().hrArray = hrArrayList;
                     RaceManager.getInstance().sessionModel = resultModel;
                     Intent intent = new Intent(mContext, DetailsGraphActivity.class);
                     mContext.startActivity(intent);

                 } catch (JSONException e) {
                     // On a parse failure the stack trace is printed and no activity is started.
                     e.printStackTrace();
                 }

            }
        });

    }


}
