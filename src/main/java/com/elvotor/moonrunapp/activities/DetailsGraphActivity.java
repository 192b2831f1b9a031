/*
 * Draws one stored session as a line chart. The speed samples from RaceManager become the filled
 * main line, converted to miles per hour in imperial mode. Non-zero heart-rate samples are mapped
 * onto the same speed scale as a second line, with a right axis labelled back in bpm. Both lines
 * share an x axis in seconds, or in minutes past 60 samples, and the viewport is fixed from the
 * largest values found while the points are built.
 */
package com.elvotor.moonrunapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * The speed and heart-rate graph of a stored session. WorkoutHistoryAdapter puts the session's
 * per-second samples in RaceManager.speedArray/hrArray and the session in RaceManager.sessionModel
 * before starting this screen.
 */
public class DetailsGraphActivity extends LocalActivity {

    // Heart rate is drawn on the speed scale as FragmentFinishGraph does: 50 bpm at 0, 200 bpm at 20.
    private static final float HR_SCALE = 0.13333334f;
    private static final float HR_SUB = 6.666667f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_graph);
        wireUpUI();
    }

    private void wireUpUI() {
        TextView tvGraphDate = findViewById(R.id.tvGraphDate);
        TextView tvSpeedAxis = findViewById(R.id.tvSpeedAxis);
        TextView tvHRAxis = findViewById(R.id.tvHRAxis);
        TextView tvTimeAxis = findViewById(R.id.tvTimeAxis);
        LineChartView graphView = findViewById(R.id.graphDetails);

        // Without a session the date label keeps its layout text.
        SessionModel sessionModel = RaceManager.getInstance().sessionModel;
        if (sessionModel != null) {
            tvGraphDate.setText(sessionModel.getDatetime());
        }

        // Both lists are used without a null check, so they must be set before this screen starts.
        ArrayList<Double> speedList = RaceManager.getInstance().speedArray;
        ArrayList<Double> hrList = RaceManager.getInstance().hrArray;
        boolean imperial = UserDataManager.getInstance().isImperialMode();
        // One sample per second; longer sessions are shown in minutes.
        boolean inMinutes = speedList.size() > 60;

        tvSpeedAxis.setText(getString(R.string.speed) + "\n" + getString(imperial ? R.string.miles_per_hour : R.string.km_h));
        tvTimeAxis.setText(getString(R.string.time) + " " + getString(inMinutes ? R.string.in_min : R.string.in_sec));

        List<PointValue> speedValues = new ArrayList<>();
        float maxY = 0;
        // maxX starts at 1 so that an empty or one-sample session still gives the chart a non-zero
        // width.
        float maxX = 1;
        for (int i = 0; i < speedList.size(); i++) {
            // In minutes, sample 90 is drawn at x = 1.5.
            float x = inMinutes ? i / 60f : i;
            float y = speedList.get(i).floatValue();
            if (imperial) y = ConvertHelper.convertKMToMiles(y);
            if (y > maxY) maxY = y;
            if (x > maxX) maxX = x;
            speedValues.add(new PointValue(x, y));
        }

        List<PointValue> hrValues = new ArrayList<>();
        for (int i = 0; i < hrList.size(); i++) {
            float hr = hrList.get(i).floatValue();
            // 0 means no heart-rate reading at that second.
            if (hr > 0) {
                float x = inMinutes ? i / 60f : i;
                if (x > maxX) maxX = x;
                // 140 bpm becomes 140 × 0.13333334 − 6.666667 = 12 on the speed scale.
                hrValues.add(new PointValue(x, hr * HR_SCALE - HR_SUB));
            }
        }
        // The right-axis caption is hidden when there is no heart-rate data; INVISIBLE keeps its
        // space in the layout.
        tvHRAxis.setVisibility(hrValues.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        List<Line> lines = new ArrayList<>();
        Line speedLine = new Line(speedValues);
        speedLine.setColor(ChartUtils.COLORS[0]);
        // Cubic smooths the per-second line; only speed is filled, so heart rate stays a plain
        // line over it.
        speedLine.setCubic(true);
        speedLine.setFilled(true);
        speedLine.setHasPoints(false);
        lines.add(speedLine);
        if (!hrValues.isEmpty()) {
            Line hrLine = new Line(hrValues);
            hrLine.setColor(CommonClass.getColor(this, R.color.hr_color));
            hrLine.setCubic(true);
            hrLine.setHasPoints(false);
            lines.add(hrLine);
        }

        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis().setHasLines(false));
        data.setAxisYLeft(new Axis().setHasLines(true));
        if (!hrValues.isEmpty()) {
            data.setAxisYRight(new Axis().setFormatter(new HeartRateValueFormatter()));
        }
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        graphView.setLineChartData(data);

        Viewport v = new Viewport(graphView.getMaximumViewport());
        v.left = 0;
        v.right = maxX;
        v.bottom = 0;
        // At least up to 200 bpm when heart rate shows, and some room above the top speed.
        v.top = Math.max((float) Math.ceil(maxY) + 2, hrValues.isEmpty() ? 8 : 200 * HR_SCALE - HR_SUB);
        graphView.setMaximumViewport(v);
        graphView.setCurrentViewport(v);
        // Without this the chart would recompute its viewport from the data and drop the bounds
        // set above.
        graphView.setViewportCalculationEnabled(false);
        graphView.setZoomEnabled(false);
    }

    /**
     * Labels the right axis in bpm by undoing the heart-rate scaling.
     */
    private static class HeartRateValueFormatter extends SimpleAxisValueFormatter {
        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
            // An axis mark at 12 reads (12 + 6.666667) / 0.13333334 = 140 bpm; passing 0 digits
            // prints whole beats.
            return super.formatValueForAutoGeneratedAxis(formattedValue, (value + HR_SUB) / HR_SCALE, 0);
        }
    }
}
