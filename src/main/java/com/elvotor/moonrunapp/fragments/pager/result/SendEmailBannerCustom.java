/*
 * Fills an included results panel with a finished run's time, distance and average speed, and
 * draws its speed samples as a line chart whose width and time-axis labels fit the run's length.
 * wireUpShareEmail is the entry point: it takes the result from the RaceManager singleton, picks
 * units from the user's imperial setting and the runner option, lays out x-axis labels through
 * setLabelAndTimeInterval, then builds chart points and loads them into a front and a back chart.
 * The label step leaves originalDuration and maxDuration in fields, which a delayed task later
 * uses to shrink the front chart to the run's share of the axis. Chart style flags are fields
 * shared by both chart loads, so the order of those two loads matters.
 */
package com.elvotor.moonrunapp.fragments.pager.result;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class SendEmailBannerCustom {

    /**
     * Seconds at the end of the x axis, set by updateGraphWith; it equals the chosen label count
     * times the label interval.
     */
    float maxDuration;

    private ResultModel resultModel;
    /**
     * Run length in seconds as passed to setLabelAndTimeInterval; with maxDuration it gives the
     * fraction of the row width that the front chart takes.
     */
    float originalDuration;

    View view;
    /**
     * Chart points built by generateValues; both charts' lines are created from this one list, and
     * nothing here clears it.
     */
    List<PointValue> valuesOnMap = new ArrayList<>();
    private static final int maxNumberOfLines = 1;
    private String xAxisName = "";
    private String yAxisName = "";
    /**
     * Style flags read by loadDataOnGraph at each call; generateData switches labels, lines and
     * points off between the front and back loads.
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

    private TextView tvSpeedValue;
    private TextView tvHeartRateValue;
    private TextView tvTimeValue;
    private LineChartView graphView;
    private LineChartView graphFinishScreenBack;
    private View lineVertical;
    private View lineHorizontal;
    private View viewBottomRows;
    private View viewBottomRows2;

    TextView tvValueLeft; // duration of running
    TextView tvValueCenter; // distance
    TextView tvValueRight; // speed or average speed
    String units; // miles or km
    String distanceWithUnit; //5miles or 6km
    String unitSpeed;// miles per hour or k/h
    float averageSpeed; //spped per miles or k/h

    /**
     * Shrinks the trailing unit of a value string to a smaller pixel size from resources, so
     * number must end with unit: for "5.20 km/h" with unit "km/h" the span covers characters 5 to
     * 9, leaving "5.20 " at the view's own size.
     */
    private SpannableString makeSpannable(Context context, String number, String unit) {
        int getSmallTextSize = context.getResources().getDimensionPixelSize(R.dimen.tab_view_device_name_text_size);

        SpannableString ss1=  new SpannableString(number);
        ss1.setSpan(new AbsoluteSizeSpan(getSmallTextSize), number.length() - unit.length(), number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        return ss1;
    }

    public void wireUpShareEmail(Context context, View view) {
        // Every later lookup goes through this included sub-layout, kept in the field, not through
        // the root view passed in.
        this.view = view.findViewById(R.id.includegraph);
        //-----------------------------------------------------------------------------
        resultModel = RaceManager.getInstance().resultModel;
        // With no result nothing is bound and none of the fields below are set.
        if(resultModel == null) return;

        //run preparation---------
        if(RaceManager.getInstance().resultModel!=null) {
            setLabelAndTimeInterval(this.view, RaceManager.getInstance().resultModel.durationInSeconds);
        }

        //-----------------------------------------------------------------------


        tvValueLeft = this.view.findViewById(R.id.tvValueLeft);
        tvValueCenter = this.view.findViewById(R.id.tvValueCenter);
        tvValueRight = this.view.findViewById(R.id.tvValueRight);

        tvValueLeft.setText(resultModel.time);
        // Miles only when the app is imperial and the runner option asks for imperial; the else
        // branch also gives miles when only the runner option asks, and otherwise shows the stored
        // distance string unchanged with the metre unit. The distance is parsed as a double, so a
        // non-numeric string throws NumberFormatException.
        if(UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
            units = context.getString(R.string.unit_miles);
            distanceWithUnit = ConvertHelper.covertMilesFromMeterShowInString(Double.parseDouble(resultModel.travledDistance)) +" "+ units;
        } else {
            units = (!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) ? context.getString(R.string.unit_miles) : context.getString(R.string.unit_m);

            distanceWithUnit = ((!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) ?
                    ConvertHelper.covertMilesFromMeterShowInString(Double.parseDouble(resultModel.travledDistance)) : resultModel.travledDistance) + " "+units;
        }
        tvValueCenter.setText(makeSpannable(context, distanceWithUnit, units));


        // The stored speed is in km/h; it is converted to mph in exactly the two cases where the
        // runner option asks for imperial, matching the distance unit chosen above.
        if(UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
            unitSpeed = context.getString(R.string.miles_per_hour);
            averageSpeed = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.avergageSpeed));
        } else {
            // In the two mixed cases tvValueRight is first written by setAverageSpeedMiOrKM and
            // then overwritten at the end of this method, in the same unit as the distance above.
            // From then on only averageSpeed and unitSpeed count.
            if(!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
                setAverageSpeedMiOrKM(context, tvValueRight, resultModel.avergageSpeed, true);
                unitSpeed = context.getString(R.string.miles_per_hour);
                averageSpeed = ConvertHelper.convertKMToMiles(Float.parseFloat(resultModel.avergageSpeed));
            } else  if(UserDataManager.getInstance().isImperialMode() && !RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
                setAverageSpeedMiOrKM(context, tvValueRight, resultModel.avergageSpeed, false);
                unitSpeed = context.getString(R.string.km_h);
                averageSpeed = (Float.parseFloat(resultModel.avergageSpeed));
            } else {
                unitSpeed = context.getString(R.string.km_h);
                averageSpeed = (Float.parseFloat(resultModel.avergageSpeed));
            }
        }

        // String.format without a Locale uses the device default, so the separator may be a comma;
        // 8.456 becomes "8.46 km/h", with the unit then shrunk by makeSpannable.
        String speed = String.format("%.2f", averageSpeed) + " " + unitSpeed;
        tvValueRight.setText(makeSpannable(context, speed, unitSpeed));

        setLabelAndTimeInterval(this.view, RaceManager.getInstance().resultModel.durationInSeconds);

        graphView = this.view.findViewById(R.id.graphFinishScreen);
        graphFinishScreenBack = this.view.findViewById(R.id.graphFinishScreenBack);
        lineVertical = this.view.findViewById(R.id.lineVertical);
        lineHorizontal = this.view.findViewById(R.id.lineHorizontal);
        tvSpeedValue = this.view.findViewById(R.id.tvSpeedValue);
        tvHeartRateValue = this.view.findViewById(R.id.tvHeartRateValue);
        tvTimeValue = this.view.findViewById(R.id.tvTimeValue);

        viewBottomRows = this.view.findViewById(R.id.viewBottomRows);
        viewBottomRows2 = this.view.findViewById(R.id.viewBottomRows2);
        viewBottomRows.setBackgroundColor(Color.BLACK);


        // Reads the row's width after 200 ms rather than now, since a view reports a width of 0
        // before its first layout pass, then sets the front chart to width times
        // originalDuration/maxDuration; a 250 s run on a 300 s axis in a 900 px row gives 750 px.
        new Handler().postDelayed ( new Runnable()
        {
            @Override
            public void run()
            {
                int calculateWidth = (int)(viewBottomRows.getWidth()*(originalDuration/maxDuration));
                graphView.setLayoutParams(new RelativeLayout.LayoutParams(calculateWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }, 200);


        //-----------------------------------------------------------------------------

        generateValues(context, this.view);
        // Points must exist before this call, since both charts take their single line from
        // valuesOnMap.
        generateData();
    }



    /**
     * Formats the km/h string as mph or km/h with two decimals and writes it into tvValueRight,
     * with the unit shrunk by makeSpannable.
     */
    private void setAverageSpeedMiOrKM(Context context, TextView view, String avergageSpeedInKM, boolean isMIles) {
        float getSpeed = Float.parseFloat(avergageSpeedInKM);
        float finalSpeed;

        if(isMIles) {
            finalSpeed = ConvertHelper.convertKMToMiles(getSpeed);
        } else {
            finalSpeed = getSpeed;
        }

        String unitSpeel = context.getString((isMIles) ? R.string.miles_per_hour : R.string.km_h);
        String speed = String.format("%.2f", finalSpeed) + " " + unitSpeel;
        tvValueRight.setText(makeSpannable(context, speed, unitSpeel));
    }

    /**
     * Picks 3, 4 or 5 x-axis labels: for each count it splits the run into that many parts, rounds
     * one part up to the next step in possibleValues, and keeps the count whose rounding adds the
     * least time, ties going to the larger count. For 100 s the parts 33.3, 25 and 20 round to 60,
     * 30 and 20, adding 26.7, 5 and 0, so five labels 20 s apart.
     */
    private void setLabelAndTimeInterval(View view, long durationInSeconds) {
        originalDuration = durationInSeconds;
        float[] possibleValues = {5f, 10f, 20f, 30f, 60f, 120f, 180f, 300f, 420f, 600f, 1200f, 1800f, 3600f, 7200f, 10800f}; //5,10,20,30, seconds, 1,2, minutes
        float duration1 = durationInSeconds / 1.0f;
        float duration3 = (durationInSeconds / 3f);
        float duration4 = (durationInSeconds / 4f);
        float duration5 = (durationInSeconds / 5f);

        Float addedDuration3 = 0f;
        Float addedDuration4 = 0f;
        Float addedDuration5 = 0f;

        float getSelectedDuration3 = checkNearestGreaterNumber(duration3, possibleValues);
        float getSelectedDuration4 = checkNearestGreaterNumber(duration4, possibleValues);
        float getSelectedDuration5 = checkNearestGreaterNumber(duration5, possibleValues);

        addedDuration3 = getSelectedDuration3 - duration3;
        addedDuration4 = getSelectedDuration4 - duration4;
        addedDuration5 = getSelectedDuration5 - duration5;

        // The last argument is the axis end: k times the padding plus the duration equals k times
        // the chosen interval, e.g. 5 × 0 + 100 = 100 = 5 × 20; for 250 s five labels 60 s apart
        // give 300.
        if (addedDuration4 > addedDuration3 && addedDuration5 > addedDuration3){
            updateGraphWith(view, 3, getSelectedDuration3, 3 * addedDuration3 + duration1);
        } else if (addedDuration5 > addedDuration4){
            updateGraphWith(view, 4, getSelectedDuration4, 4 * addedDuration4 + duration1);
        } else {
            updateGraphWith(view, 5, getSelectedDuration5, 5 * addedDuration5 + duration1);
        }
    }


    /**
     * Stores the axis end, writes all five labels, then hides the fourth and fifth label and grid
     * line for a count of 3, only the fifth for 4; any other count keeps all five visible.
     */
    private void updateGraphWith(View view, int numbersOfLabel, float timeInterval, float maxDuration) {

        this.maxDuration = maxDuration;

        TextView tvX1 = view.findViewById(R.id.tvX1);
        TextView tvX2 = view.findViewById(R.id.tvX2);
        TextView tvX3 = view.findViewById(R.id.tvX3);
        TextView tvX4 = view.findViewById(R.id.tvX4);
        TextView tvX5 = view.findViewById(R.id.tvX5);
        RelativeLayout line1 = view.findViewById(R.id.line1);
        RelativeLayout line2 = view.findViewById(R.id.line2);
        RelativeLayout line3 = view.findViewById(R.id.line3);
        RelativeLayout line4 = view.findViewById(R.id.line4);
        RelativeLayout line5 = view.findViewById(R.id.line5);
        View viewHide1 = view.findViewById(R.id.viewHide1);
        View viewHide2 = view.findViewById(R.id.viewHide2);
        View viewHide3 = view.findViewById(R.id.viewHide3);
        View viewHide4 = view.findViewById(R.id.viewHide4);
        View viewHide5 = view.findViewById(R.id.viewHide5);

        TextView[] textViewsArray = {tvX1, tvX2, tvX3, tvX4, tvX5};
        View[] viewsArray = {viewHide1, viewHide2, viewHide3, viewHide4, viewHide5};
        //Loop all labels
        for (int loop=0; loop<textViewsArray.length; loop++) {
            String getText;
            TextView tvForEdit = textViewsArray[loop];
            // With fewer than 60 speed samples labels are whole seconds, an interval of 20 giving
            // 20, 40, 60, 80, 100; otherwise they use ConvertHelper's mm:ss format and the
            // matching viewHide views are shown. The cast applies to timeInterval before the
            // multiply.
            if(RaceManager.getInstance().speedArray.size() < 60) {
                getText = String.format("%d", (int) timeInterval * (loop + 1));
            } else {
                viewsArray[loop].setVisibility(View.VISIBLE);
                float getTimeValue = (loop + 1) * timeInterval;
                getText = ConvertHelper.covertSecondsToMM_SS_Format(getTimeValue);
            }

            tvForEdit.setText(getText);
        }


        switch (numbersOfLabel) {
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

            default: break;
        }
    }

    /**
     * Returns the first step in the ascending array that is at least num, so 33.3 gives 60 and
     * exactly 30 gives 30; when no step is large enough selectIndex stays 0 and the first step is
     * returned.
     */
    private Float checkNearestGreaterNumber(Float num, float[] possibleValues) {
        int selectIndex = 0;
        for (int loop=0; loop<possibleValues.length; loop++) {
            if (possibleValues[loop] >= num) {
                selectIndex = loop;
                break;
            }
        }

        return possibleValues[selectIndex];
    }


    /**
     * Sets the axis captions and turns the speed samples into chart points.
     */
    private void generateValues(Context context, View view) {
        ArrayList<Double> speedArray = RaceManager.getInstance().speedArray;
        ArrayList<Double> hrArray = RaceManager.getInstance().hrArray;

        //main values------------------
        if(UserDataManager.getInstance().isImperialMode()) {
            yAxisName = context.getString(R.string.speed)+"\n"+context.getString(R.string.miles_per_hour);
        } else {
            yAxisName = context.getString(R.string.speed)+"\n"+context.getString(R.string.km_h);
        }
        // More than 60 samples captions the time axis in minutes, otherwise in seconds.
        xAxisName = speedArray.size()>60 ? context.getString(R.string.time)+"\n"+ context.getString(R.string.in_min) : context.getString(R.string.time)+"\n"+ context.getString(R.string.in_sec);

        TextView tvSpeed = view.findViewById(R.id.tvSpeed);
        TextView tvHR = view.findViewById(R.id.tvHRText);
        TextView tvTime = view.findViewById(R.id.tvTime);

        tvSpeed.setText(yAxisName);
        tvTime.setText(xAxisName);
        tvHR.setVisibility(View.INVISIBLE);
        tvHR.setText(context.getString(R.string.hr_title));
        //-------------------------

        float getMaxValue = 0.0f;

        // keep at most about 200 points on the graph
        int spacer = 1;
        // Thins long runs by an integer step: 450 samples give 450/200.0 = 2.25, truncated to 2,
        // so indices 0, 2, …, 448 make 225 points; up to 399 samples still give a step of 1.
        if (speedArray.size() > 200){
            spacer = new Double(speedArray.size()/200.0).intValue();
        } else {
            spacer = 1;
        }

        for (int i=0; i < speedArray.size(); i+=spacer) {
            // In mph when the axis above says so; the samples are kept in km/h.
            float value  = UserDataManager.getInstance().isImperialMode() ? ConvertHelper.convertKMToMiles(speedArray.get(i).floatValue()) : speedArray.get(i).floatValue();
            if(value > getMaxValue) {
                getMaxValue = value;
            }
            // x is the sample's own index, not the point count, so thinning leaves the x range
            // unchanged.
            valuesOnMap.add(new PointValue(i, value));
        }


        for(int i=0; i< hrArray.size(); i++) {
            int value  = hrArray.get(i).intValue();
        }
    }


    /**
     * The front chart is loaded first with lines drawn; the flags are then switched off so the
     * back chart shows only the fill under the same points, and reversing the order would draw the
     * front chart without lines.
     */
    private void generateData() {

        loadDataOnGraph(graphView, false);
        hasLabels = false;
        hasLabelForSelected = false;
        hasLines = false;
        hasPoints = false;

        loadDataOnGraph(graphFinishScreenBack, true);
    }

    /**
     * Builds one line from valuesOnMap with the current style fields and bottom and left axes,
     * then fixes the viewport from the result's max speed and turns off zoom.
     */
    private void loadDataOnGraph(LineChartView lineChartView, boolean isBack) {
        List<Line> lines = new ArrayList<Line>();
        // maxNumberOfLines is 1, so one line is built, colored with the first entry of
        // ChartUtils.COLORS.
        for (int loop = 0; loop < maxNumberOfLines; ++loop) {
            Line line = new Line(valuesOnMap);
            line.setColor(ChartUtils.COLORS[loop]);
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

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        lineChartView.setLineChartData(data);
        // maxSpeed is parsed as a float and truncated to an int, so "9.8" gives 9 and a top of 11;
        // a non-numeric string throws NumberFormatException.
        setViewPortAccordingMaxValueOfSpeed((int)Float.parseFloat(resultModel.maxSpeed), lineChartView);

        lineChartView.setViewportCalculationEnabled(false);

        lineChartView.setZoomEnabled(false);
    }

    /**
     * Axis formatter that shows each axis value v as (v + sub) / scale with a fixed number of
     * decimals, ignoring the auto-chosen decimal count.
     */
    private static class HeightValueFormatter extends SimpleAxisValueFormatter {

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
            return super.formatValueForAutoGeneratedAxis(formattedValue, (value + sub) / scale,
                    decimalDigits);
        }

    }

    /**
     * Adds an unnamed right axis whose labels go through HeightValueFormatter and fixes the
     * visible range to 50 to 200; with scale 1/7.5 and sub 6.666667 the axis value 50 is labeled
     * (50 + 6.666667) × 7.5 = 425.
     */
    private void addAxisY(LineChartData data, LineChartView lineChartView){
        Axis axisY2 = new Axis()
                .setName("")
                .setFormatter(new HeightValueFormatter(1 / 7.5f, 6.666667f, 0));
        data.setAxisYRight(axisY2);

        final Viewport v2 = new Viewport(lineChartView.getMaximumViewport());
        v2.bottom = 50;
        v2.top = 200;
        lineChartView.setMaximumViewport(v2);
        lineChartView.setCurrentViewport(v2);
    }



    /**
     * Fixes the y range from 0 to a top chosen by bands of the truncated max speed: 9 gives 11, 15
     * gives 20, 18 or more gives 22, and negative values fall in the first band with top 8.
     */
    private void setViewPortAccordingMaxValueOfSpeed(int maxSpeed, LineChartView lineChartView) {
        final Viewport v2 = new Viewport(lineChartView.getMaximumViewport());
        v2.bottom = 0;

        if (maxSpeed < 7) {
            v2.top = 8;
        } else if (maxSpeed < 10) {
            v2.top = 11;
        } else if (maxSpeed < 12) {
            v2.top = 13;
        } else if (maxSpeed < 15) {
            v2.top = 16;
        } else if (maxSpeed < 18) {
            v2.top = 20;
        } else {
            v2.top = 22;
        }

        lineChartView.setMaximumViewport(v2);
        lineChartView.setCurrentViewport(v2);
    }

}
