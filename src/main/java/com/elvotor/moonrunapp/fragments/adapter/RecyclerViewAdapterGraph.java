/*
 * Renders a list of ModelGraph entries as mirrored bar rows, each with up to three progress bars
 * for distance, speed and duration plus a value label. Wherever the list holds null, a spinner row
 * is shown instead. Units and number formats depend on the imperial setting captured when the
 * adapter is built. When exactly one metric is shown in a row, its value is written with the unit
 * suffix drawn smaller and tinted; with none or several, the value label stays empty.
 */
package com.elvotor.moonrunapp.fragments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;

public class RecyclerViewAdapterGraph extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type codes: a non-null model gives an item row and a null entry gives a
     * loading row. getItemViewType and onCreateViewHolder must agree on them.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    /**
     * The pixel size of the smaller text dimension is read once and applied to unit suffixes.
     */
    private int textSizeSmall;
    private ArrayList<ModelGraph> arrayList;
    /**
     * Read once from UserDataManager, so a later change to the unit setting shows only in adapters
     * built after it.
     */
    private boolean isImperialMode;

    public RecyclerViewAdapterGraph(Context context, ArrayList<ModelGraph> arrayList) {
        this.context = context;
        this.textSizeSmall = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller);
        this.arrayList = arrayList;
        this.isImperialMode = UserDataManager.getInstance().isImperialMode();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries mark where loading rows go, so a caller can append null to show a spinner
        // and remove it when data arrives.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_graph, parent, false);
            return new RecyclerViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewHolder) {
            // Uses the bind position directly. The entry here is non-null, because this position's
            // view type was VIEW_TYPE_ITEM.
            ModelGraph model = arrayList.get(position);
            ((RecyclerViewHolder) holder).updateData(model);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    /**
     * Loading rows carry no model, so nothing from the position is bound.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        viewHolder.progressBar.getProgress();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View view) {
            super(view);

            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitleItem, tvTitleSingleItem;
        public ProgressBar progressBarSpeed, progressBarDuration, progressBarDistance;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // Each bar row is mirrored horizontally, so positions inside item_row_graph appear
            // flipped on screen.
            itemView.setScaleX(-1f);
            itemView.setScaleY(1f);

            tvTitleItem = itemView.findViewById(R.id.tvTitleItem);
            tvTitleSingleItem = itemView.findViewById(R.id.tvTitleSingleItem);
            progressBarSpeed = itemView.findViewById(R.id.progressBarSpeed);
            progressBarDuration = itemView.findViewById(R.id.progressBarDuration);
            progressBarDistance = itemView.findViewById(R.id.progressBarDistance);

            // The bars start empty, so a newly created row shows no value before updateData runs.
            progressBarDistance.setProgress(0);
            progressBarDuration.setProgress(0);
            progressBarSpeed.setProgress(0);
        }

        void updateData(ModelGraph modelGraph) {
            // A null title is cleared so a recycled row never keeps an old title. Otherwise,
            // concatenating with "" turns any value into text.
            if (modelGraph.titleGrid == null) {
                tvTitleItem.setText("");
            } else {
                tvTitleItem.setText("" + modelGraph.titleGrid);
            }

            // Each shown metric in turn overwrites tempContent and lastIndex, and countIsShow
            // counts them. The two values only matter when exactly one metric is shown, and then
            // they belong to it.
            String tempContent = null;
            int lastIndex = 0, countIsShow = 0;
            if (modelGraph.isShowDistance) {
                String unit;
                if (!isImperialMode)
                    unit = context.getString(R.string.unit_km);
                else
                    unit = context.getString(R.string.unit_miles);

                // Fewer decimals are shown as the value grows: 123.4 gives "123", 12.34 gives
                // "12.3" and 1.234 gives "1.23", each followed by the unit.
                if (!isImperialMode) {
                    if (modelGraph.progressDistanceTemp >= 100.0f)
                        tempContent = String.format("%.0f%s", modelGraph.progressDistanceTemp, unit);
                    else if (modelGraph.progressDistanceTemp >= 10.0f)
                        tempContent = String.format("%.1f%s", modelGraph.progressDistanceTemp, unit);
                    else
                        tempContent = String.format("%.2f%s", modelGraph.progressDistanceTemp, unit);
                } else {
                    // Converts kilometres to miles with the standard factor. For example, 16.0934
                    // km becomes about 10.0 miles, which hits the one-decimal branch as "10.0".
                    float milesDistance = (float) (modelGraph.progressDistanceTemp * 0.621371);
                    if (milesDistance >= 100.0f)
                        tempContent = String.format("%.0f%s", milesDistance, unit);
                    else if (milesDistance >= 10.0f)
                        tempContent = String.format("%.1f%s", milesDistance, unit);
                    else
                        tempContent = String.format("%.2f%s", milesDistance, unit);
                }
                // This is where the unit suffix starts in the label. For example, "12.3" plus a
                // two-character unit gives 4 in a 6-character string.
                lastIndex = tempContent.length() - unit.length();
                countIsShow++;
                progressBarDistance.setProgress((int) modelGraph.progressDistance);
            } else {
                progressBarDistance.setProgress(0);
            }

            if (modelGraph.isShowSpeed) {
                String unit;

                if (!isImperialMode)
                    unit = context.getString(R.string.km_h);
                else
                    unit = context.getString(R.string.miles_per_hour);

                // At 10 and above no decimals are shown. Below 10 both remaining branches give one
                // decimal, so 9.46 becomes "9.5".
                if (!isImperialMode) {
                    if (modelGraph.progressSpeedTemp >= 10.0f)
                        tempContent = String.format("%.0f%s", modelGraph.progressSpeedTemp, unit);
                    else if (modelGraph.progressSpeedTemp >= 1.0f)
                        tempContent = String.format("%.1f%s", modelGraph.progressSpeedTemp, unit);
                    else
                        tempContent = String.format("%.1f%s", modelGraph.progressSpeedTemp, unit);
                } else {
                    float milesSpeed = (float) (modelGraph.progressSpeedTemp * 0.621371);
                    if (milesSpeed >= 10.0f)
                        tempContent = String.format("%.0f%s", milesSpeed, unit);
                    else if (milesSpeed >= 1.0f)
                        tempContent = String.format("%.1f%s", milesSpeed, unit);
                    else
                        tempContent = String.format("%.1f%s", milesSpeed, unit);
                }
                lastIndex = tempContent.length() - unit.length();
                countIsShow++;
                // The speed is cut to an int before the division by 3.6, then cut again. So 36.7
                // becomes 36, then 10.0, then a bar value of 10.
                progressBarSpeed.setProgress((int) ((int) modelGraph.progressSpeed / 3.6));
            } else {
                progressBarSpeed.setProgress(0);
            }

            if (modelGraph.isShowDuration) {

                String unitM = context.getString(R.string.unit_m);
                String unitH = context.getString(R.string.unit_h);

                // Under 60 the value is printed as minutes and seconds. For example, 2.5 times 60
                // rounds to 150, which gives "02:30" with the minute unit.
                if (modelGraph.progressDurationTemp < 60) {
                    // Math.round on a float returns an int, so the division and remainder are
                    // integer operations before the result widens to float.
                    float m = Math.round(modelGraph.progressDurationTemp * 60) / 60;
                    float s = Math.round(modelGraph.progressDurationTemp * 60) % 60;
                    tempContent = String.format("%02.0f:%02.0f%s", m, s, unitM);
                    lastIndex = tempContent.length() - unitM.length();
                    countIsShow++;
                    progressBarDuration.setProgress((int) modelGraph.progressDuration);
                } else if (modelGraph.progressDurationTemp >= 60 && modelGraph.progressDurationTemp < 6000) {
                    float m = (float) Math.floor((modelGraph.progressDurationTemp / 60));
                    float s = (float) Math.floor(modelGraph.progressDurationTemp) % 60;
                    tempContent = String.format("%02.0f:%02.0f%s", m, s, unitH);
                    lastIndex = tempContent.length() - unitH.length();
                    countIsShow++;
                    progressBarDuration.setProgress((int) modelGraph.progressDuration);
                } else if (modelGraph.progressDurationTemp >= 6000) {
                    // At 6000 and above only whole hours are shown, padded to three digits. For
                    // example, 6000 gives "100" and 7259 gives "120".
                    float h = (float) Math.floor(modelGraph.progressDurationTemp / 60);
                    tempContent = String.format("%03.0f%s", h, unitH);
                    lastIndex = tempContent.length() - unitH.length();
                    countIsShow++;
                    progressBarDuration.setProgress((int) modelGraph.progressDuration);
                }
            } else {
                progressBarDuration.setProgress(0);
            }


            // The span runs from lastIndex to the end of the text, which covers just the unit
            // suffix.
            if (tempContent != null && countIsShow == 1) {
                SpannableString spanText = new SpannableString(tempContent);
                setColorAndSize(spanText, lastIndex, tempContent.length());
                tvTitleSingleItem.setText(spanText);
            } else
                tvTitleSingleItem.setText("");

        }

        /**
         * Both spans cover the same range. SPAN_INCLUSIVE_INCLUSIVE means text inserted at either
         * edge takes the style too.
         */
        private void setColorAndSize(SpannableString spanText, int start, int end) {
            spanText.setSpan(new AbsoluteSizeSpan(textSizeSmall), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ddffffff")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
