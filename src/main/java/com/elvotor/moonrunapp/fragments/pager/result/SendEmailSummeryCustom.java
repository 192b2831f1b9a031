/*
 * Fills a run-result summary layout from the result held by RaceManager and draws a speed chart
 * for it. The text rows are time, distance, average and maximum speed, heart rate and calories,
 * each with its unit suffix resized by a span. wireUpShareEmailSummery is the entry point and
 * fixes the order of steps. First setLabelAndTimeInterval picks 3, 4 or 5 time sections and
 * records originalDuration and maxDuration. Then the text views are filled, a delayed callback
 * narrows the chart to originalDuration/maxDuration of the row width, generateValues turns
 * RaceManager's speed samples into valuesOnMap, and generateData draws those points into a front
 * and a back chart. LocationHelper holds touch handling that maps a chart point back to a time and
 * moves crosshair views.
 */
package com.elvotor.moonrunapp.fragments.pager.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.helper.CustomViewPager;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Plain holder of view references and chart settings for one summary screen. The fields are
 * assigned inside wireUpShareEmailSummery, so generateData and loadDataOnGraph rely on that call
 * having found the chart views and resultModel first.
 */
public class SendEmailSummeryCustom {


    /**
     * graphView is drawn with the current style flags. graphFinishScreenBack is drawn from the
     * same points after generateData clears the line and point flags.
     */
    private LineChartView graphView, graphFinishScreenBack;
    private Activity activity;
    private ResultModel resultModel;

    /**
     * Loop bound in loadDataOnGraph. With 1, each chart gets a single Line coloured
     * ChartUtils.COLORS[0].
     */
    private static final int maxNumberOfLines = 1;
    /**
     * Points of (speed sample index, speed) appended by generateValues. Every Line built in
     * loadDataOnGraph wraps this same list, so both charts show identical data.
     */
    List<PointValue> valuesOnMap = new ArrayList<>();


    /**
     * Its touch and value listeners are attached only when getLocationOnClick is called with a
     * chart.
     */
    private LocationHelper mlocationHelper = new LocationHelper();

    private View lineVertical, lineHorizontal;
    private TextView tvSpeedValue, tvHeartRateValue, tvTimeValue;

    private View viewBottomRows, viewBottomRows2;
    /**
     * Axis titles built in generateValues and shown in text views. They reach the chart axes only
     * if hasAxesNames is true.
     */
    private String xAxisName = "";
    private String yAxisName = "";


    /**
     * Style flags read by loadDataOnGraph on every call. generateData changes some of them between
     * its two calls, and they stay changed for this instance.
     */
    boolean hasAxes = true;
    boolean hasAxesNames = false;
    boolean hasLines = true;
    boolean hasPoints = false;
    ValueShape shape = ValueShape.CIRCLE;
    boolean isFilled = true;
    boolean hasLabels = false;
    boolean isCubic = true;
    boolean hasLabelForSelected = false;
    boolean AxisHasLineY = true;
    boolean AxisHasLineX = false;

    /**
     * originalDuration is the run length in seconds and maxDuration the time at the last axis
     * tick. Their ratio sets the chart width in the delayed callback below.
     */
    float maxDuration,originalDuration;

    LinearLayout linearinclude;
    RelativeLayout relativepager;

    TextView tvValueLeft;
    TextView tvValueCenter;
    TextView tvValueRight;
    TextView tvCal;
    TextView tvMaxHr;
    TextView tvMaxSpeed;

    CustomViewPager mViewPager;

    View view;
    String units;
    String unitSpeed;
    float averageSpeed;
    String distanceWithUnit;

    /**
     * Expects v to contain every id looked up here and in the helpers. resultModel's speed and
     * distance strings must parse as numbers, or Float.parseFloat / Double.parseDouble throws
     * NumberFormatException.
     */
    public void wireUpShareEmailSummery(Context context, View v){
        resultModel = RaceManager.getInstance().resultModel;
        // Everything below needs resultModel.
        if (resultModel == null)
            return;

        if (RaceManager.getInstance().resultModel != null){
            // Sets originalDuration and maxDuration, which the delayed width callback divides. It
            // also fills the tick labels before any text or chart work.
            setLabelAndTimeInterval(v,RaceManager.getInstance().resultModel.durationInSeconds);
        }

        tvValueLeft = v.findViewById(R.id.tvValueLeft);
        tvValueCenter = v.findViewById(R.id.tvValueCenter);
        tvValueRight = v.findViewById(R.id.tvValueRight);
        tvCal = v.findViewById(R.id.cal);
        tvMaxHr = v.findViewById(R.id.hr);
        tvMaxSpeed = v.findViewById(R.id.speed);

        // The time is shown exactly as stored, with no span.
        tvValueLeft.setText(resultModel.time);
        // Distance is shown in miles whenever showRunningScreenInImperial is set, whatever the
        // user's imperial setting; the nested branches below give the same result for that case.
        // When the option is off, the raw travledDistance is shown with the metre label.
        if (UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
            units = context.getString(R.string.unit_miles);
            distanceWithUnit = ConvertHelper.covertMilesFromMeterShowInString(Double.parseDouble(resultModel.travledDistance)) + " " + units;
        }else{

            if (!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
                units = context.getString(R.string.unit_miles);
            }else {
                units = context.getString(R.string.unit_m);
            }

            if (!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
                distanceWithUnit = ConvertHelper.covertMilesFromMeterShowInString(Double.parseDouble(resultModel.travledDistance))  + " " + units;
            }else{
                distanceWithUnit = resultModel.travledDistance  + " " + units;
            }


        }
        // makeSpannable resizes only the trailing units text. The number keeps the view's own
        // size.
        tvValueCenter.setText(makeSpannable(context, distanceWithUnit, units));





        // Speeds are stored in km/h; convertKMToMiles is applied only when
        // showRunningScreenInImperial is set. An imperial user without that option sees km/h, the
        // same as a metric user.
        if (UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
            unitSpeed = context.getString(R.string.miles_per_hour);
            averageSpeed = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.avergageSpeed));
        } else {

            if (!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {

                // The helper writes tvValueRight here, but the setText after this block replaces
                // that text, in the same unit as the distance above.
                setAverageSpeedMiOrKM(context, tvValueRight, resultModel.avergageSpeed, true);
                unitSpeed = context.getString(R.string.miles_per_hour);
                averageSpeed = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.avergageSpeed));

            } else if (UserDataManager.getInstance().isImperialMode() && !RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {

                setAverageSpeedMiOrKM(context, tvValueRight, resultModel.avergageSpeed, false);
                unitSpeed = context.getString(R.string.km_h);
                averageSpeed = Float.parseFloat(resultModel.avergageSpeed);

            } else {
                unitSpeed = context.getString(R.string.km_h);
                averageSpeed = Float.parseFloat(resultModel.avergageSpeed);
            }
        }

        // %.2f uses the default locale, so the decimal separator may be a comma. For example, 7.5
        // becomes "7.50" followed by the unit.
        String averageWithUnit = String.format("%.2f", averageSpeed) + " " + unitSpeed;
        tvValueRight.setText(makeSpannable(context, averageWithUnit, unitSpeed));



        // Same three-way unit choice as average speed, so max speed and average speed always share
        // a unit.
        float max;
        if (UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
            unitSpeed = context.getString(R.string.miles_per_hour);
            max = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.maxSpeed));
        } else {

            if (!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {

                // As with average speed, the helper's text on tvMaxSpeed is replaced by the
                // setText after this block, in the same unit as the distance.
                setMaxSpeedMiOrKM(context, tvMaxSpeed, resultModel.maxSpeed, true);
                unitSpeed = context.getString(R.string.miles_per_hour);
                max = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.maxSpeed));

            } else if (UserDataManager.getInstance().isImperialMode() && !RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {

                setMaxSpeedMiOrKM(context, tvMaxSpeed, resultModel.maxSpeed, false);
                unitSpeed = context.getString(R.string.km_h);
                max = Float.parseFloat(resultModel.maxSpeed);

            } else {
                unitSpeed = context.getString(R.string.km_h);
                max = Float.parseFloat(resultModel.maxSpeed);
            }
        }


        String maxWithUnit = String.format("%.2f", max) + " " + unitSpeed;
        tvMaxSpeed.setText(makeSpannable(context, maxWithUnit, unitSpeed));

        // A heartBeat of exactly "0" is treated as no reading and shown as a dash before the unit.
        String unitHr = context.getString(R.string.unit_hr_bmp);
        String hr = "- " + unitHr;
        if (!resultModel.heartBeat.equals("0")) {
            hr = resultModel.heartBeat + " " + unitHr;
        }
        tvMaxHr.setText(makeSpannable(context, hr, unitHr));


        tvMaxHr.setText(makeSpannable(context, hr, unitHr));
        // Calories are shown as stored, followed by the kcal unit.
        String unitKcal = context.getString(R.string.unit_kcal);
        String kculWithUnit = resultModel.callories + " " + unitKcal;
        tvCal.setText(makeSpannable(context, kculWithUnit, unitKcal));

        graphView = v.findViewById(R.id.graphFinishScreen);
        graphFinishScreenBack = v.findViewById(R.id.graphFinishScreenBack);
        lineVertical = v.findViewById(R.id.lineVertical);
        lineHorizontal = v.findViewById(R.id.lineHorizontal);
        tvSpeedValue = v.findViewById(R.id.tvSpeedValue);
        tvHeartRateValue = v.findViewById(R.id.tvHeartRateValue);
        tvTimeValue = v.findViewById(R.id.tvTimeValue);


        // viewBottomRows supplies the full width that the chart is scaled against.
        viewBottomRows = v.findViewById(R.id.viewBottomRows);
        viewBottomRows2 = v.findViewById(R.id.viewBottomRows2);
        viewBottomRows.setBackgroundColor(Color.BLACK);

        // Scale the graph width to the share of the axis range the run actually covers
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getWidth reports 0 until the row has been laid out, so the width is read in a
                // callback posted 200 ms later on this thread's Handler. Example: a 4000 s run
                // with a 4800 s axis gets 4000/4800 of the row width.
                int width = (int)(viewBottomRows.getWidth() * (originalDuration / maxDuration));
                graphView.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        },200);


        // generateValues must run first, because generateData builds its Lines from valuesOnMap.
        generateValues(context,v);
        generateData();


    }

    /**
     * When inMiles is true, the value is converted to miles and labeled in mph. When false, it
     * is shown unchanged with a km/h label.
     */
    private void setMaxSpeedMiOrKM(Context context, TextView tvSpeed, String maxSpeed, boolean inMiles) {
        // Unlike the average-speed helper, this one also makes the view visible.
        tvSpeed.setVisibility(View.VISIBLE);
        float speedFloat = Float.parseFloat(maxSpeed);
        if (inMiles) {
            speedFloat = ConvertHelper.convertKMToMiles(speedFloat);
        }
        String unitSpeed = context.getString(inMiles ? R.string.miles_per_hour : R.string.km_h);
        String speed = String.format("%.2f", speedFloat) + " " + unitSpeed;

        tvSpeed.setText(makeSpannable(context, speed, unitSpeed));
    }

    /**
     * Applies an AbsoluteSizeSpan of the dimension's pixel size to the last segmetnOfText.length()
     * characters, using lengths only. With "12.50 km/h" and "km/h" the span covers characters 6 to
     * 10. If the segment is longer than fullText, the start goes negative and setSpan throws.
     */
    private SpannableString makeSpannable(Context cotext, String fullText, String segmetnOfText) {
        int defaultFontSize =cotext.getResources().getDimensionPixelSize(R.dimen.tab_view_device_name_text_size);
        SpannableString spannable = new SpannableString(fullText);
        spannable.setSpan(new AbsoluteSizeSpan(defaultFontSize), fullText.length() - segmetnOfText.length(), fullText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Same conversion and formatting as setMaxSpeedMiOrKM, but it leaves visibility unchanged.
     */
    private void setAverageSpeedMiOrKM(Context context, TextView tvValueRight, String avergageSpeed, boolean inMiles) {
        float speedFloat = Float.parseFloat(avergageSpeed);
        if (inMiles) {
            speedFloat = ConvertHelper.convertKMToMiles(speedFloat);
        }
        String unitSpeed = context.getString(inMiles ? R.string.miles_per_hour : R.string.km_h);
        String speed = String.format("%.2f", speedFloat) + " " + unitSpeed;

        tvValueRight.setText(makeSpannable(context, speed, unitSpeed));
    }



    /**
     * Tries splitting the duration into 3, 4 or 5 sections, rounds each section up to an allowed
     * tick length, and keeps the split with the least slack. That slack is the gap between the
     * last tick and the end of the run.
     */
    public void setLabelAndTimeInterval(View v, long duration) {
        originalDuration = duration;
        float remainSecIfDividedBy3;
        float remainSecIfDividedBy5;


        // Allowed tick lengths in seconds. They must stay ascending, because
        // checkNearestGreaterNumber returns the first entry that is at least the section length.
        float numArray[] = {5, 10, 20, 30, 60, 120, 180, 300, 420, 600, 1200, 1800, 3600, 7200, 10800};
        float durationDevidedBy3 = duration / 3f;
        float durationDevidedBy4 = duration / 4f;
        float durationDevidedBy5 = duration / 5f;

        float secondWithdurationDevideBy3 = checkNearestGreaterNumber(durationDevidedBy3, numArray);
        float secondWithdurationDevideBy4 = checkNearestGreaterNumber(durationDevidedBy4, numArray);
        float secondWithdurationDevideBy5 = checkNearestGreaterNumber(durationDevidedBy5, numArray);

        // Slack per section for each split. Multiplied by the section count, it is the time the
        // axis extends past the run.
        float remainSecIfDividedBy4 = secondWithdurationDevideBy4 - durationDevidedBy4;
        remainSecIfDividedBy3 = secondWithdurationDevideBy3 - durationDevidedBy3;
        remainSecIfDividedBy5 = secondWithdurationDevideBy5 - durationDevidedBy5;

        // Pick the number of x-axis sections that wastes the least time past the end of the run
        if (remainSecIfDividedBy4 > remainSecIfDividedBy3 && remainSecIfDividedBy5 > remainSecIfDividedBy3) {
            float remainSec = remainSecIfDividedBy3 * 3;
            updateGraphWith(v, 3, secondWithdurationDevideBy3, remainSec + duration);

        } else if (remainSecIfDividedBy5 > remainSecIfDividedBy4) {
            // remainSec + duration equals sectionCount × tick length whenever the tick was found
            // in numArray.
            float remainSec = remainSecIfDividedBy4 * 4;
            updateGraphWith(v, 4, secondWithdurationDevideBy4, remainSec + duration);

        } else {
            float remainSec = remainSecIfDividedBy5 * 5;
            updateGraphWith(v, 5, secondWithdurationDevideBy5, remainSec + duration);
        }

    }

    /**
     * Sets maxDuration, the time at the last tick, and fills the five tick labels with multiples
     * of the tick length. Sections beyond sectionCount are hidden; with 5 sections nothing is
     * hidden.
     */
    private void updateGraphWith(View v, int sectionCount, float tickLength, float finalDuration) {

        // Read later by the delayed width callback in wireUpShareEmailSummery.
        maxDuration = finalDuration;
        final TextView tvX1 = v.findViewById(R.id.tvX1);
        final TextView tvX2 = v.findViewById(R.id.tvX2);
        final TextView tvX3 = v.findViewById(R.id.tvX3);
        final TextView tvX4 = v.findViewById(R.id.tvX4);
        final TextView tvX5 = v.findViewById(R.id.tvX5);
        RelativeLayout line1 = v.findViewById(R.id.line1);
        RelativeLayout line2 = v.findViewById(R.id.line2);
        RelativeLayout line3 = v.findViewById(R.id.line3);
        RelativeLayout line4 = v.findViewById(R.id.line4);
        RelativeLayout line5 = v.findViewById(R.id.line5);
        final View viewHide1 = v.findViewById(R.id.viewHide1);
        final View viewHide2 = v.findViewById(R.id.viewHide2);
        final View viewHide3 = v.findViewById(R.id.viewHide3);
        final View viewHide4 = v.findViewById(R.id.viewHide4);
        final View viewHide5 = v.findViewById(R.id.viewHide5);

        TextView tvArrays[] ={tvX1,tvX2,tvX3,tvX4,tvX5};
        View viewHideArray[] = {viewHide1,viewHide2,viewHide3,viewHide4,viewHide5};

        for (int index =0;index<tvArrays.length;index++){
            TextView currentTv = tvArrays[index];

            String value = "";

            // Below 60 speed samples the labels are whole seconds. Otherwise they are formatted by
            // covertSecondsToMM_SS_Format and the matching viewHide view is made visible.
            if (RaceManager.getInstance().speedArray.size()<60){
                // The cast applies to tickLength before the multiplication, so the tick length is
                // truncated first. For example, 20.0 gives 20, 40, 60 and so on.
                value = String.format("%d", (int) tickLength * (index + 1));
            }else{
                viewHideArray[index].setVisibility(View.VISIBLE);
                // Label n is n × tickLength. For example, 1200 s ticks give labels for 1200, 2400,
                // 3600, 4800 and 6000 s before sections 4 and 5 are hidden.
                value = ConvertHelper.covertSecondsToMM_SS_Format(tickLength * (index + 1));
            }
            currentTv.setText(value);
        }
        // With 5 sections there is no case, so all five labels and lines keep their current
        // visibility.
        switch (sectionCount) {
            case 3:
                tvX4.setVisibility(View.GONE);
                tvX5.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);
                break;
            case 4:
                tvX5.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Returns the first entry that is at least number. If none is, the loop never matches, index
     * stays 0, and the smallest entry (5) is returned. Example: 33.3 gives 60.
     */
    private Float checkNearestGreaterNumber(Float number, float[] possibleValues) {
        int index = 0;
        for (int i = 0; i < possibleValues.length; i++) {
            if (possibleValues[i] >= number) {
                index = i;
                break;
            }
        }
        return possibleValues[index];
    }

    /**
     * The x value of each point is the sample's index in speedArray, not a time. LocationHelper
     * turns it back into seconds using speedArray's size.
     */
    public void generateValues(Context context, View v)
    {
        ArrayList<Double> speedArray = RaceManager.getInstance().speedArray;
        ArrayList<Double> hrArray = RaceManager.getInstance().hrArray;

        if (UserDataManager.getInstance().isImperialMode()){
            yAxisName = context.getString(R.string.speed) + "\n" + context.getString(R.string.miles_per_hour);
        }else{
            yAxisName = context.getString(R.string.speed) + "\n" + context.getString(R.string.km_h);
        }

        // The axis title switches to minutes only above 60 samples.
        if (speedArray.size()>60){
           xAxisName = context.getString(R.string.time) + "\n" + context.getString(R.string.in_min);
        }else{
            xAxisName = context.getString(R.string.time) + "\n" + context.getString(R.string.in_sec);
        }

        TextView tvSpeedText = v.findViewById(R.id.tvSpeed);
        TextView tvHRText = v.findViewById(R.id.tvHRText);
        TextView tvTimeText = v.findViewById(R.id.tvTime);
        tvSpeedText.setText(yAxisName);
        tvTimeText.setText(xAxisName);
        // The heart-rate title is set but kept invisible; only speed is plotted.
        tvHRText.setVisibility(View.INVISIBLE);
        tvHRText.setText(context.getString(R.string.hr_title));
        int samplesToTake = 1;
        float maxValue = 0;

        // Keep at most about 200 points on the graph
        if (speedArray.size()> 200){
            // Integer division gives the step. 450 samples gives step 2 and 225 points. 399
            // samples gives step 1, so all 399 points are kept. Skipped samples keep their
            // original index as x.
            samplesToTake = speedArray.size()/200;
        }

        for (int i = 0;i<speedArray.size();i+=samplesToTake){
            // In mph when the axis title above says so; the samples are kept in km/h.
            float value = UserDataManager.getInstance().isImperialMode() ? ConvertHelper.convertKMToMiles(speedArray.get(i).floatValue()) : speedArray.get(i).floatValue();

            if (value>maxValue){
                maxValue = value;
            }
            valuesOnMap.add(new PointValue(i, value));
        }

        for (int i = 0;i<hrArray.size();i++){
            float value = hrArray.get(i).intValue();

        }



    }

    public void generateData()
    {
        // The front chart uses the flags as initialised: lines on, points off, filled, cubic.
        loadDataOnGraph(graphView, false);

        hasLabels = false;
        hasLabelForSelected = false;
        // These stay false after this call, so any later loadDataOnGraph on this instance also
        // draws without lines or points.
        hasLines = false;
        hasPoints = false;
        loadDataOnGraph(graphFinishScreenBack, false);

    }


    /**
     * Builds one Line per maxNumberOfLines over valuesOnMap, adds unnamed axes unless hasAxesNames
     * is set, then fixes the vertical range from resultModel.maxSpeed.
     */
    public void loadDataOnGraph(LineChartView graphView, boolean isFirstTimeLoad)
    {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < maxNumberOfLines; ++i) {
            Line line = new Line(valuesOnMap);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setPointRadius(3);
            lines.add(line);
        }
        LineChartData data = new LineChartData(lines);

        if (hasAxes) {
            Axis axisX = new Axis().setHasLines(AxisHasLineX);
            Axis axisY = new Axis().setHasLines(AxisHasLineY);
            if (hasAxesNames) {
                axisY.setName(yAxisName);
                axisX.setName(xAxisName);
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        }

        // Negative infinity makes the filled area reach down to the bottom edge of the viewport
        // instead of stopping at zero.
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        graphView.setLineChartData(data);
        // The viewport is set after the data because setting data recalculates it while
        // calculation is enabled. Turning calculation off afterwards keeps the manual range.
        // maxSpeed is truncated, so "9.9" becomes 9.
        setViewPortAccordingMaxValueOfSpeed((int)Float.parseFloat(resultModel.maxSpeed), graphView);
        graphView.setViewportCalculationEnabled(false);
        graphView.setZoomEnabled(false);

    }

    /**
     * Puts a right-hand axis whose labels go through HeightValueFormatter and fixes the vertical
     * range to 50–200 on this chart.
     */
    private void addAxisY(LineChartData data, LineChartView graphView)
    {
        Axis axisY = new Axis()
                .setName("")
                .setFormatter(new HeightValueFormatter(1f / 7.5f, 6.666667f, 0));
        data.setAxisYRight(axisY);
        Viewport v = new Viewport(graphView.getMaximumViewport());
        v.bottom = 50;
        v.top = (50) + 150;
        graphView.setMaximumViewport(v);
        graphView.setCurrentViewport(v);
    }

    /**
     * Rescales axis label values before formatting. It always uses its own decimalDigits and
     * ignores the automatic digit count.
     */
    private static class HeightValueFormatter extends SimpleAxisValueFormatter
    {

        private float scale;
        private float sub;
        private int decimalDigits;

        public HeightValueFormatter(float scale, float sub, int decimalDigits) {
            this.scale = scale;
            this.sub = sub;
            this.decimalDigits = decimalDigits;
        }

        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
            // Label value is (value + sub) / scale. With scale 1/7.5 and sub 6.666667, a value of
            // 50 is shown as 425.
            float v = (value + sub) / scale;
            return super.formatValueForAutoGeneratedAxis(formattedValue, v, decimalDigits);
        }

    }


    /**
     * Copies the current maximum viewport so the x range from the data is kept, then sets bottom
     * to 0 and top by tier. For example, maxSpeed 9 gives a top of 11, and 16 gives 20.
     */
    private void setViewPortAccordingMaxValueOfSpeed(int maxSpeed, LineChartView graphView) {
        Viewport v = new Viewport(graphView.getMaximumViewport());
        v.bottom = 0;
        if (maxSpeed<7)
            v.top = 8;
        else if (maxSpeed < 10)
            v.top = 11;
        else if (maxSpeed < 12)
            v.top = 13;
        else if (maxSpeed < 15)
            v.top = 16;
        else if (maxSpeed < 18)
            v.top = 20;
        else
            v.top = 22 ;
        graphView.setMaximumViewport(v);
        graphView.setCurrentViewport(v);
    }


    /**
     * Touch handling for a chart. A selected point fills the time and speed or heart-rate
     * readouts, and a finger-down moves the crosshair lines.
     */
    private class LocationHelper{
        void getLocationOnClick(LineChartView graphView){

            graphView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
                @Override
                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                    tvTimeValue.setVisibility(View.VISIBLE);
                    float timeStamp = value.getX();
                    // Maps the sample index back to seconds. With 101 samples and a 600 s run, x =
                    // 50 gives 50/100 × 600 = 300. With one sample the divisor is 0, and the float
                    // division yields NaN or infinity rather than throwing.
                    timeStamp = (timeStamp/(RaceManager.getInstance().speedArray.size()-1))*originalDuration;
                    String time = String.format("%.2f",timeStamp);
                    tvTimeValue.setText(time);
                    if (lineIndex==0){
                        tvHeartRateValue.setVisibility(View.GONE);
                        tvSpeedValue.setVisibility(View.VISIBLE);
                        tvSpeedValue.setText(String.format("%.2f",value.getY()));
                    }else{
                        tvHeartRateValue.setVisibility(View.VISIBLE);
                        tvSpeedValue.setVisibility(View.GONE);
                        tvHeartRateValue.setText(String.format("%.2f",value.getY()));
                    }


                }

                @Override
                public void onValueDeselected() {

                }


            });

            graphView.setOnTouchListener(touchListener);
        }

        /**
         * On finger-down it records the touch position. Returning false lets the chart still
         * handle the event, so value selection keeps working.
         */
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN){
                // X is in screen coordinates, while Y is relative to the touched chart.
                float x = event.getRawX();
                float y = event.getY();
                processData(x,y);
            }
                return false;
            }
        };

        /**
         * Shows both crosshair lines and animates them to the touch position over one second.
         */
        private void processData(float x, float y) {
            lineVertical.setVisibility(View.VISIBLE);
            lineHorizontal.setVisibility(View.VISIBLE);
            lineVertical.animate().x(x).setDuration(1000).start();
            lineHorizontal.animate().y(y).setDuration(1000).start();
        }

    }

}
