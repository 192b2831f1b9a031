/*
 * Feeds a horizontal slider list whose rows are either plain string labels or distance entries,
 * depending on which constructor built the adapter. Binding localizes unit text when the stored
 * locale is not English, and paints the row at select_item in inverse colors. A row tap stores its
 * position as the selection and passes it on to the registered CustomClickListener.
 * updateSelectedItem lets the host move the selection from outside.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.LocaleManager;
import com.elvotor.moonrunapp.singltons.SharedManager;

import java.util.ArrayList;

public class SliderRecycleAdapter extends RecyclerView.Adapter<SliderRecycleAdapter.RadioViewHolder> {
    private CustomClickListener customClickListener;
    /**
     * Position drawn as selected; it is compared with each bound position, so a value outside the
     * list, such as -1, leaves every row unselected.
     */
    private int select_item;
    private ArrayList<String> data;
    private ArrayList<FragmentDistance.DistanceModel> dataDistance;
    private Activity activity;
    /**
     * Width of the first bound row; it stays 0 until the posted measurement has run after layout.
     */
    int cellWidth;
    private boolean loadedOnce = false;


    /**
     * SliderRecycleAdapter constructor for a list of plain string entries.
     */
    SliderRecycleAdapter(int position, ArrayList<String> data, Activity activity) {
        this.select_item = position;
        this.data = data;
        this.activity = activity;
    }

    /**
     * Builds the adapter over distance entries; data stays null, which makes binding and counting
     * use dataDistance instead.
     */
    SliderRecycleAdapter(int position, ArrayList<FragmentDistance.DistanceModel> data, boolean x, Activity activity) {
        this.select_item = position;
        this.dataDistance = data;
        this.activity = activity;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slider_entry, parent, false);

        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, final int position) {

        try {

            // loadedOnce makes only the first bound row schedule a width read, because getWidth
            // returns a real size only after layout.
            if (!loadedOnce) {
                loadedOnce = true;

                // width is only known after the item has been laid out
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        cellWidth = holder.itemView.getWidth();
                    }
                });
            }

            String label;
            // Plain-string mode: in non-English locales each "min" in the label becomes the
            // localized minute unit, so "30 min" turns into "30 " followed by R.string.unit_min.
            if(data != null) {
                label = data.get(position);

                if (!SharedManager.getInstance().getLocale().equalsIgnoreCase(LocaleManager.Languages.English.toString())) {
                    if (label.contains("min")) {
                        label = label.replace("min", activity.getString(R.string.unit_min));
                    }
                }



                holder.textView.setText(label);
            } else {
                label = dataDistance.get(position).valueInString;

                if (!SharedManager.getInstance().getLocale().equalsIgnoreCase(LocaleManager.Languages.English.toString())) {
                    // Whole-name matches are tested first, then "mi" before "m", so "5 mi" gets
                    // the miles unit rather than having only its "m" swapped; "400 m" becomes "400
                    // " followed by R.string.unit_m.
                    if(label.equalsIgnoreCase("marathon"))
                        label = activity.getString(R.string.marathon);
                    else if(label.equalsIgnoreCase("half marathon"))
                        label = activity.getString(R.string.half_marathon);
                    else if (label.contains("mi")) {
                        label = label.replace("mi", activity.getString(R.string.unit_miles));
                    }
                    else if (label.contains("m")){
                        label = label.replace("m", activity.getString(R.string.unit_m));
                    }
                }

                holder.textView.setText(label);
            }

            // Both branches set text and background because a recycled row may still carry the
            // other state.
            if (select_item == position) {
                holder.textView.setTextColor(Color.BLACK);
                holder.textView.setBackgroundColor(Color.WHITE);
            } else {
                holder.textView.setTextColor(Color.WHITE);
                holder.textView.setBackgroundColor(Color.parseColor("#70000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the distance list when one was given, otherwise the string list.
        if(dataDistance != null) {
            return dataDistance.size();
        } else {
            return data.size();
        }
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        RadioViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.radioTextView);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Only updates the field, so the colors change the next time rows are bound; the
            // listener receives the same adapter position.
            select_item = getAdapterPosition();
            if (customClickListener != null) {
                customClickListener.onCustomItemClick(getAdapterPosition(), v);
            }

        }
    }

    void setOnItemClickListener(CustomClickListener listener) {
        this.customClickListener = listener;
    }

    public interface CustomClickListener {
        void onCustomItemClick(int pos, View v);
    }

    /**
     * Changes only the stored selection; rows repaint when they are next bound.
     */
    void updateSelectedItem(int pos) {
        select_item = pos;
    }

}
