/*
 * Fills the post-run results screen with time, distance, max and average speed, max heart rate and
 * calories, all read from the result held by RaceManager. onCreateView inflates the layout and
 * then calls wireUpUI. wireUpUI wraps three included rows in holders and picks each unit from the
 * user's imperial setting combined with the runner option flag. makeSpannable then shrinks the
 * trailing unit of every value. The result must be set on RaceManager before this view is created,
 * or the rows keep their layout defaults.
 */
package com.elvotor.moonrunapp.fragments.pager.result;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

public class FragmentFinishData extends Fragment {

    /**
     * Root of the inflated layout; wireUpUI resolves every row from it, so it must be assigned
     * first.
     */
    private View mView ;

    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater_.inflate(R.layout.fragment_finish_data, container, false);
        // Runs only after mView is assigned, because the holders look their views up inside it.
        wireUpUI();
        return mView;
    }

    private void wireUpUI() {

        // Each holder searches the same child ids, but only inside its own included row, so the
        // repeated ids resolve to different TextViews per row.
        HolderViewResult timeDistanceHolder = new HolderViewResult(mView.findViewById(R.id.timeDistanceView));
        HolderViewResult avergageHolder = new HolderViewResult(mView.findViewById(R.id.speedView));
        HolderViewResult heartCalHolder = new HolderViewResult(mView.findViewById(R.id.heartCalView));
        ResultModel resultModel = RaceManager.getInstance().resultModel;

        // Returns before any title or value is set, so with no result the screen shows whatever
        // the layout defines.
        if (resultModel==null)
            return ;


        timeDistanceHolder.tvTitleLeft.setText(R.string.time);
        timeDistanceHolder.tvTitleRight.setText(R.string.totol_distance);
        avergageHolder.tvTitleLeft.setText(R.string.max_speed);
        avergageHolder.tvTitleRight.setText(R.string.avg_speed);
        heartCalHolder.tvTitleRight.setText(R.string.callories);
        heartCalHolder.tvTitleLeft.setText(R.string.max_heartbeat);
        timeDistanceHolder.tvValueLeft.setText(resultModel.time);

        String unit_present = "";
        String value_present_to_set_in_text = "";
        // Distance has four cases. Imperial user with the flag on gets miles. Imperial user with
        // the flag off gets the raw value in metres. Metric user with the flag on gets miles. Both
        // off gets metres. Only the miles cases parse travledDistance as a double, so a
        // non-numeric string throws there.
        if(UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
            unit_present = getString(R.string.unit_miles);
            value_present_to_set_in_text = ConvertHelper.covertMilesFromMeterShowInString(Double.parseDouble(resultModel.travledDistance))+" "+unit_present;
        } else {
            if(UserDataManager.getInstance().isImperialMode()&&!RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
                unit_present = getString(R.string.unit_m);
            } else {
                if(!UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
                    unit_present = getString(R.string.unit_miles);
                } else {
                    unit_present = getString(R.string.unit_m);
                }
            }
            // Inside this branch only the metric-user-with-flag case converts; the
            // imperial-user-without-flag case shows the stored distance text unchanged.
            value_present_to_set_in_text = (!UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) ?
                    ConvertHelper.covertMilesFromMeterShowInString(Double.parseDouble(resultModel.travledDistance))+" "+unit_present :
                    resultModel.travledDistance+" "+unit_present;
        }
        // The unit passed here must be exactly the suffix of the text, since makeSpannable locates
        // it by length alone.
        timeDistanceHolder.tvValueRight.setText(makeSpannable(value_present_to_set_in_text,unit_present));

        String unit_present_avgSpeed = "";
        float  numberMpsAvg = 0 ;

        // When the user mode and the flag disagree, the main value uses the user's unit. The extra
        // tvAvgSpeedRight view is made visible with the other unit: mph for a metric user, km/h
        // for an imperial user. When they agree, the extra view is left as the layout defines it.
        if (UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
            unit_present_avgSpeed = getString(R.string.miles_per_hour);
            numberMpsAvg = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.avergageSpeed));
        } else {
            if(!UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
                setAverageSpeedMiOrKM(avergageHolder.tvAvgSpeedRight,resultModel.avergageSpeed,true);
                unit_present_avgSpeed = getString(R.string.km_h);
                numberMpsAvg = Float.parseFloat(resultModel.avergageSpeed);
            } else {
                if(UserDataManager.getInstance().isImperialMode()&&!RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
                    setAverageSpeedMiOrKM(avergageHolder.tvAvgSpeedRight,resultModel.avergageSpeed,false);
                    unit_present_avgSpeed = getString(R.string.miles_per_hour);
                    numberMpsAvg = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.avergageSpeed));
                } else {
                    unit_present_avgSpeed = getString(R.string.km_h);
                    numberMpsAvg = Float.parseFloat(resultModel.avergageSpeed);
                }
            }
        }
        // Formats with the default locale to two decimals, e.g. 7.5 becomes "7.50 km/h".
        String value_avgSpeed_str = String.format("%.2f", numberMpsAvg) + " "+unit_present_avgSpeed ;
        avergageHolder.tvValueRight.setText(makeSpannable(value_avgSpeed_str,unit_present_avgSpeed));

        String unit_present_maxSpeed = "" ;
        float numberMpsMax = 0;
        // Same four-way choice as average speed, but the secondary value goes to tvMaxSpeed.
        if(UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
            unit_present_maxSpeed = getString(R.string.miles_per_hour);
            numberMpsMax = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.maxSpeed));
        } else {
            if(!UserDataManager.getInstance().isImperialMode()&&RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
                setMaxSpeedMiOrKM(avergageHolder.tvMaxSpeed,resultModel.maxSpeed,true);
                unit_present_maxSpeed = getString(R.string.km_h);
                numberMpsMax = Float.parseFloat(resultModel.maxSpeed);
            } else {
                if(UserDataManager.getInstance().isImperialMode()&&!RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial){
                    setMaxSpeedMiOrKM(avergageHolder.tvMaxSpeed,resultModel.maxSpeed,false);
                    unit_present_maxSpeed = getString(R.string.miles_per_hour);
                    numberMpsMax = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.maxSpeed));
                } else {
                    unit_present_maxSpeed = getString(R.string.km_h);
                    numberMpsMax = Float.parseFloat(resultModel.maxSpeed);
                }
            }
        }
        String value_str = String.format("%.2f", numberMpsMax) + " "+unit_present_maxSpeed ;
        // Max speed fills the left value, matching the max_speed title set on this row's left
        // side.
        avergageHolder.tvValueLeft.setText(makeSpannable( value_str,unit_present_maxSpeed ));

        // Heart rate and calories are shown as stored, with no parsing or unit switch.
        String unit_present_bpm = getString(R.string.unit_hr_bmp);
        String after_adding_unit_bpm = resultModel.heartBeat +" "+unit_present_bpm;
        heartCalHolder.tvValueLeft.setText(makeSpannable(after_adding_unit_bpm,unit_present_bpm));

        String unit_present_cal = getString(R.string.unit_kcal);
        String value_str_cal = resultModel.callories + " "+unit_present_cal ;
        heartCalHolder.tvValueRight.setText(makeSpannable(value_str_cal,unit_present_cal));

    }

    /**
     * Shows the secondary average-speed view and fills it with the speed converted to mph when
     * imprialMode is true, otherwise the km/h value unchanged; a non-numeric speedValue throws.
     */
    private void setAverageSpeedMiOrKM(TextView toSet, String speedValue, boolean imprialMode) {
        toSet.setVisibility(View.VISIBLE);
        float speed = Float.parseFloat(speedValue);

        float newValue = imprialMode ? ConvertHelper.convertKMToMiles(speed) : speed ;
        String unit = (imprialMode)? getString(R.string.miles_per_hour) : getString(R.string.km_h);

        toSet.setText(makeSpannable((String.format("%.2f", newValue) + " "+unit), unit));
    }

    /**
     * Same steps as setAverageSpeedMiOrKM, targeting the max-speed view.
     */
    private void setMaxSpeedMiOrKM(TextView toSet, String speedValue, boolean imprialMode) {
        toSet.setVisibility(View.VISIBLE);
        float speed = Float.parseFloat(speedValue);

        float newValue = imprialMode ? ConvertHelper.convertKMToMiles(speed) : speed ;
        String unit = (imprialMode)? getString(R.string.miles_per_hour) : getString(R.string.km_h);
        toSet.setText(makeSpannable((String.format("%.2f", newValue) + " "+unit), unit));
    }

    /**
     * Applies the small text size from text_size_small to the last unitString.length() characters.
     * For "7.50 km/h" with "km/h" the span is 5 to 9, so only the unit shrinks. If the unit is
     * longer than the text, start is negative and setSpan throws.
     */
    private SpannableString makeSpannable(String valueToSetInTextView,String unitString) {
        int valueDimMiddle = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        SpannableString mSpannableStringUnit = new SpannableString(valueToSetInTextView);
        int start_ = valueToSetInTextView.length()-unitString.length() ;
        int end_ = valueToSetInTextView.length();
        // INCLUSIVE_INCLUSIVE means text later inserted at either end of the unit would also take
        // the small size.
        mSpannableStringUnit.setSpan(new AbsoluteSizeSpan(valueDimMiddle), start_, end_, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return mSpannableStringUnit;
    }


    //internal holder for setting name of unit and value of each Top LeftRight
    private class HolderViewResult {

        /**
         * Left and right title/value pairs exist on every row; tvMaxSpeed and tvAvgSpeedRight are
         * used only through the speed row.
         */
        TextView tvTitleLeft;
        TextView tvValueLeft;
        TextView tvTitleRight;
        TextView tvValueRight;
        TextView tvMaxSpeed;
        TextView tvAvgSpeedRight;

        /**
         * Searches only within the passed row view, which keeps rows that reuse the same ids
         * apart.
         */
        HolderViewResult(View view_) {
            tvTitleLeft = view_.findViewById(R.id.tvTitleLeft);
            tvValueLeft = view_.findViewById(R.id.tvValueLeft);
            tvMaxSpeed = view_.findViewById(R.id.tvMaxSpeed);
            tvTitleRight = view_.findViewById(R.id.tvTitleRight);
            tvValueRight = view_.findViewById(R.id.tvValueRight);
            tvAvgSpeedRight = view_.findViewById(R.id.tvAvgSpeed);
        }

    }


}
