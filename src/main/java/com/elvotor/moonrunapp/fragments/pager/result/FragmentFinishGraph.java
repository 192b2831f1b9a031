/*
 * Draws a finished race's speed and heart-rate samples from RaceManager as a line chart, with the
 * time-axis labels laid out by hand. onCreateView calls wireUpUI, which finds the views, builds
 * the point lists in generateValues and loads them into two stacked charts in generateData. Only
 * after that does setLabelAndTimeInterval pick a tick count and step, setting originalDuration and
 * maxDuration. A pre-draw listener registered in wireUpUI reads those two fields later, at the
 * first draw, to shrink the front chart to the share of the axis the race really used. The has*
 * flags are shared state that generateData changes between its two chart loads.
 */
package com.elvotor.moonrunapp.fragments.pager.result;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.singltons.CommonClass;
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

public class FragmentFinishGraph extends Fragment{
	private LineChartView graphView, graphFinishScreenBack;
	/**
	 * Speed points keep the original sample index as x. Heart-rate points are rescaled into the
	 * speed axis range.
	 */
	List<PointValue> valuesOnMap = new ArrayList<PointValue>(), valuesOnMapHR = new ArrayList<PointValue>();
	/**
	 * With a value of 1, each loop in loadDataOnGraph adds one line, so the speed line is always
	 * line index 0 and heart rate is index 1.
	 */
	private static final int maxNumberOfLines = 1;
	private String xAxisName ="", yAxisName = "";
	private View mView, lineVertical, lineHorizontal, viewBottomRows, viewBottomRows2;
	private TextView tvSpeedValue,tvHeartRateValue,tvTimeValue;
	/**
	 * originalDuration is the race length in seconds. maxDuration is the axis span after rounding
	 * the ticks up. Both are set in setLabelAndTimeInterval.
	 */
	float originalDuration, maxDuration;
	private ResultModel resultModel;
	private LocationHelper mlocationHelper = new LocationHelper();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    mView = inflater.inflate(R.layout.fragment_finish_graph, container,false);
	    wireUpUI();
		// Without a result nothing is labelled, and wireUpUI has already returned before building
		// any charts.
		if(RaceManager.getInstance().resultModel != null){
			setLabelAndTimeInterval(RaceManager.getInstance().resultModel.durationInSeconds);
		}

		return mView;
	}

	private void wireUpUI() {
		graphView = mView.findViewById(R.id.graphFinishScreen);
		graphFinishScreenBack = mView.findViewById(R.id.graphFinishScreenBack);
		lineVertical = mView.findViewById(R.id.lineVertical);
		lineHorizontal = mView.findViewById(R.id.lineHorizontal);
		tvSpeedValue = mView.findViewById(R.id.tvSpeedValue);
		tvHeartRateValue = mView.findViewById(R.id.tvHeartRateValue);
		tvTimeValue = mView.findViewById(R.id.tvTimeValue);

		resultModel = RaceManager.getInstance().resultModel;
		// Returning here also skips the pre-draw listener and both chart loads.
		if(resultModel == null) return;
		
		viewBottomRows = mView.findViewById(R.id.viewBottomRows);
		viewBottomRows2 = mView.findViewById(R.id.viewBottomRows2);
		
		viewBottomRows.getViewTreeObserver().addOnPreDrawListener( 
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Remove the listener so the graph width is set only once
						if (viewBottomRows.getViewTreeObserver().isAlive()) {
							viewBottomRows.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						
						// The ratio is taken when the first draw happens, so both durations are
						// set by then. Example: a 90 s race on a 100 s axis gives the front graph
						// 90% of the bottom row's width.
						int widthOfGraph = (int) (viewBottomRows.getWidth() * (originalDuration/maxDuration));
						
						viewBottomRows.setBackgroundColor(Color.BLACK);
	
						graphView.setLayoutParams(new RelativeLayout.LayoutParams(widthOfGraph , ViewGroup.LayoutParams.MATCH_PARENT));
	
			
						// Returning true lets this first draw go ahead with the new layout params.
						return true;
	
					}
				});
		generateValues();
		generateData();
	}
	
	/*
	 * We need to adjust graph view to real values. 
	 */
	private void setLabelAndTimeInterval(long durationInSeconds) {
		this.originalDuration = durationInSeconds;
		// Candidate tick steps in seconds, in ascending order. The first step at or above the raw
		// interval is the one used.
		float tickSteps[] =  {5f,10f,20f,30f,60f,120f,180f,300f,420f,600f,1200f,1800f,3600f,7200f,10800f};
		float currentInterval3 = originalDuration / 3;
		float currentInterval4 = originalDuration / 4;
		float currentInterval5 = originalDuration / 5;
		// Each diff is how far one step overshoots the exact interval. Example: 100 s gives
		// 33.3→60 (diff 26.7), 25→30 (diff 5) and 20→20 (diff 0), so five ticks of 20 s are
		// chosen.
		float diff3 = checkNearestGreaterNumber(currentInterval3, tickSteps) -currentInterval3;

		float diff4 = checkNearestGreaterNumber(currentInterval4, tickSteps) -currentInterval4;
		float diff5 = checkNearestGreaterNumber(currentInterval5, tickSteps) -currentInterval5;
		// Three ticks win only when their overshoot is strictly smallest. If diff5 equals diff4,
		// five ticks are used.
		if(diff4 > diff3 && diff5 > diff3){
			// duration + n·diff equals n·step, so the axis ends exactly on the last tick.
			updateGraphWith(3,checkNearestGreaterNumber(currentInterval3, tickSteps), originalDuration+ 3*diff3);
		}else if (diff5 > diff4){
			updateGraphWith(4,checkNearestGreaterNumber(currentInterval4, tickSteps), originalDuration + 4*diff4);
		} else{
			updateGraphWith(5,checkNearestGreaterNumber(currentInterval5, tickSteps), originalDuration+ 5*diff5);
		}
	}
	
	/*
	 * Does the update of the time axis labels
	 */
	private void updateGraphWith(int tickCount, float increment, float duration) {
		// Read later by the pre-draw listener in wireUpUI.
		this.maxDuration = duration;
		TextView x1 = mView.findViewById(R.id.tvX1);
		TextView x2 = mView.findViewById(R.id.tvX2);
		TextView x3 = mView.findViewById(R.id.tvX3);
		TextView x4 = mView.findViewById(R.id.tvX4);
		TextView x5 = mView.findViewById(R.id.tvX5);
		
		RelativeLayout line1 = mView.findViewById(R.id.line1);
		RelativeLayout line2 = mView.findViewById(R.id.line2);
		RelativeLayout line3 = mView.findViewById(R.id.line3);
		RelativeLayout line4 = mView.findViewById(R.id.line4);
		RelativeLayout line5 = mView.findViewById(R.id.line5);

		View viewHide1 = mView.findViewById(R.id.viewHide1);
		View viewHide2 = mView.findViewById(R.id.viewHide2);
		View viewHide3 = mView.findViewById(R.id.viewHide3);
		View viewHide4 = mView.findViewById(R.id.viewHide4);
		View viewHide5 = mView.findViewById(R.id.viewHide5);
		
		TextView[] textViews = {x1,x2,x3,x4,x5};
		View[] viewsToHide = {viewHide1,viewHide2,viewHide3,viewHide4,viewHide5};
		
		String timeLabel;
		// All five labels are filled in. The switch below hides the ones beyond tickCount.
		for(int i =0 ; i < textViews.length ; i++){
			// Under 60 samples the labels are whole seconds. The cast binds to increment before
			// the multiply, so a step of 20 gives 20, 40 … 100. From 60 samples up, the labels use
			// MM:SS and the viewHide overlays are shown.
			if(RaceManager.getInstance().speedArray.size() < 60){
				timeLabel = String.format("%d", (int)increment*(i+1)); // in seconds
			}else{
				viewsToHide[i].setVisibility(View.VISIBLE);
				timeLabel = ConvertHelper.covertSecondsToMM_SS_Format((i+1)*increment);  // in MM:SS format
			}
			textViews[i].setText(timeLabel);
		}
		
		// Only 3, 4 or 5 are passed in. Four hides the fifth label and line, and three hides the
		// fourth and fifth.
		switch(tickCount){
		case 5:break;
		case 4:
			{
				x5.setVisibility(View.GONE);
				line5.setVisibility(View.GONE);
				break;
			}
		case 3:
			{
				x4.setVisibility(View.GONE);
				x5.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				line5.setVisibility(View.GONE);
				break;
			}
		}
		
	}
	
	// Returns the first number not smaller than interval, or the first number if none is
	private Float checkNearestGreaterNumber(Float interval, float[] numbers){
		int index = 0;
		for(int i = 0; i < numbers.length ; i++){
			if(numbers[i] >= interval){
				index = i;
				break;
			}

		}
		return numbers[index];
	}


	
	/*
	 * Init the axis names and the speed and heart rate points
	 */
	private void generateValues() {
		
		// Per the comment below, the speed samples are stored in km/h.
		ArrayList<Double> speedList = RaceManager.getInstance().speedArray;
		ArrayList<Double> hrList = RaceManager.getInstance().hrArray;
		
		if(UserDataManager.getInstance().isImperialMode())
			yAxisName = getString(R.string.speed) + "\n" + getString(R.string.miles_per_hour);
		else
			yAxisName = getString(R.string.speed) + "\n" + getString(R.string.km_h);
		
		if(speedList.size() > 60)
			xAxisName = getString(R.string.time) + "\n" + getString(R.string.in_min);
		else	xAxisName = getString(R.string.time) + "\n" + getString(R.string.in_sec);
		
		TextView tvSpeedAxisName = mView.findViewById(R.id.tvSpeed);
		TextView tvHRAxisName = mView.findViewById(R.id.tvHRText);
		TextView tvTimeAxisName = mView.findViewById(R.id.tvTime);
		tvSpeedAxisName.setText(yAxisName);
		tvTimeAxisName.setText(xAxisName);
		// Stays hidden unless at least one heart-rate sample is non-negative (see the end of this
		// method).
		tvHRAxisName.setVisibility(View.INVISIBLE);
		tvHRAxisName.setText(getString(R.string.hr_title));
		tvHRAxisName.setTextColor(CommonClass.getColor(getActivity(), R.color.hr_color));
		
		int jump = 1;
		// Integer division makes this inexact. For example, 500 samples give a jump of 2 and so
		// 250 points. x stays the original index, so the thinned line still spans the full range.
		if(speedList.size() > 200){ // 200 is the maximum number points to graph. if we have more then that - do jumps
			jump = (int) (speedList.size() / 200d);
		}

		float maxY = 0;
		for(int i = 0 ; i < speedList.size() ; i+= jump){
			// In mph when the axis name above says so; the samples are kept in km/h.
			float y = UserDataManager.getInstance().isImperialMode() ? ConvertHelper.convertKMToMiles(speedList.get(i).floatValue()) : speedList.get(i).floatValue();
			if(y > maxY)
				maxY = y;
			valuesOnMap.add(new PointValue(i , y));
		}
		
		/// HR values follow speed values to the same graph but different axe
		for(int i = 0 ; i < hrList.size() ; i++){
			// Negative heart-rate samples are skipped. The rest are not thinned and use their own
			// index as x.
			int hr = hrList.get(i).intValue();
			// This equals (hr − 50)·2/15, so 50 bpm maps to 0 and 200 bpm maps to 20. For example,
			// 140 maps to 12, which fits the speed viewport.
			if(hr >=0)
				valuesOnMapHR.add(new PointValue(i , hr * 0.13333334f - 6.666667f));
		}
		if(valuesOnMapHR.size() > 0)
			tvHRAxisName.setVisibility(View.VISIBLE);
	}


	/**
	 * The flags are fields read by loadDataOnGraph. The front chart is loaded first with lines
	 * drawn. The flags are then cleared so the background chart draws only its axes. Swapping the
	 * order would leave the front chart with no lines. The flags stay cleared afterwards.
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
	 * These settings are read by loadDataOnGraph and shared by both chart loads.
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

	private void loadDataOnGraph(LineChartView graphView, boolean isBackgroundGraph ) {
		List<Line> lines = new ArrayList<Line>();

		// speed
		for (int i = 0; i < maxNumberOfLines; ++i) {

			// The line is built directly on the field list, not on a copy made here.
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

		// heart rate
		for (int i = 0; i < maxNumberOfLines; ++i) {
			
			Line lineHR = new Line(valuesOnMapHR);
			// Speed uses COLORS[0] and heart rate uses COLORS[1], so the two lines differ even
			// though they share every other setting.
			lineHR.setColor(ChartUtils.COLORS[1]);
			lineHR.setShape(shape);
			lineHR.setCubic(isCubic);
			lineHR.setFilled(isFilled);
			lineHR.setHasLabels(hasLabels);
			lineHR.setHasLabelsOnlyForSelected(hasLabelForSelected);
			lineHR.setHasLines(hasLines);
			lineHR.setHasPoints(hasPoints);
			lineHR.setPointRadius(3);
			
			lines.add(lineHR);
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
			
		// Only the background chart gets the right-hand heart-rate axis, and only when there are
		// heart-rate points.
		if(isBackgroundGraph && valuesOnMapHR.size() > 0)
			addAxisY(data, graphView);
		
		
		data.setBaseValue(Float.NEGATIVE_INFINITY);

		graphView.setLineChartData(data);
		// maxSpeed is parsed from a String and truncated to int. A value that isn't numeric throws
		// NumberFormatException.
		setViewPortAccordingMaxValueOfSpeed((int)Float.parseFloat(resultModel.maxSpeed), graphView);

		// This keeps the viewport set above, and with zoom off it stays fixed.
		graphView.setViewportCalculationEnabled(false);
		graphView.setZoomEnabled(false);			

	}

	
	
	
	private void setViewPortAccordingMaxValueOfSpeed(int value, LineChartView graphView) {
		// Fit the viewport height range to the max speed
		Viewport v = new Viewport(graphView.getMaximumViewport());
		v.bottom = 0;
		// The top is the first band above the max speed. For example, 9 gives 11 and 20 gives 22.
		// The bottom is always 0.
		if(value < 7)
			v.top = 8;
		else if (value < 10)
			v.top = 11;
		else if (value < 12)
			v.top = 13;
		else if (value < 15)
			v.top = 16;
		else if (value < 18)
			v.top = 20;
		else v.top= 22;
		graphView.setMaximumViewport(v);
		graphView.setCurrentViewport(v);
		
	}

	
	
	private void addAxisY(LineChartData data, LineChartView graphView) {
		// Draw hr axis on right side 
		data.setAxisYRight(new Axis().setName("").setFormatter(new HeightValueFormatter(0.13333334f, 6.666667f, 0)));

		// Reset viewport height range to fit 50 - 200
		Viewport v = new Viewport(graphView.getMaximumViewport());
		v.bottom = 50;
		v.top = 200;
		graphView.setMaximumViewport(v);
		graphView.setCurrentViewport(v);
	}
	
	
	/**
	 * Shows heart rate values on the right y axis by undoing the scaling
	 * applied to the heart rate points.
	 */
	private static class HeightValueFormatter extends
			SimpleAxisValueFormatter {
		private float scale;
		private float sub;
		private int decimalDigits;

		/**
		 * scale and sub must match the mapping in generateValues for the axis labels to show bpm.
		 */
		public HeightValueFormatter(float scale, float sub, int decimalDigits) {
			this.scale = scale;
			this.sub = sub;
			this.decimalDigits = decimalDigits;
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue,
				float value, int autoDecimalDigits) {
			// Reverses the heart-rate mapping. For example, y = 12 gives (12 + 6.667) / 0.1333 ≈
			// 140. The fixed decimalDigits (0 here) replaces the auto digits, giving whole
			// numbers.
			value = (value + sub) / scale;
			return super.formatValueForAutoGeneratedAxis(formattedValue, value, decimalDigits);
		}

	}
	


	/**
	 * Holds the tap handling for a chart. getLocationOnClick attaches both a value-selection
	 * listener and a raw touch listener.
	 */
	private class LocationHelper{
		
		void getLocationOnClick(LineChartView lineChartView){
			
			lineChartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
				
				@Override
				public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
					
					// Make time label visible
					tvTimeValue.setVisibility(View.VISIBLE);
					
					// Maps the point's x index back to seconds as x / (n − 1) · duration. For
					// example, with 101 samples over 100 s, x = 50 gives 50 s. The full array size
					// is used because x keeps the unthinned index.
					float sizeOfArray = RaceManager.getInstance().speedArray.size() - 1;
					float timeSeconds = (value.getX()/sizeOfArray) * originalDuration;
					
					tvTimeValue.setText(String.format("%.2f", timeSeconds));

					// Index 0 is the speed line, since it was added first. Any other index is
					// heart rate, shown using the point's stored y.
					if(lineIndex ==0){
						tvHeartRateValue.setVisibility(View.GONE);
						tvSpeedValue.setVisibility(View.VISIBLE);
						tvSpeedValue.setText(String.format("%.2f", value.getY()));
					}
					else {
						 tvHeartRateValue.setVisibility(View.VISIBLE);
						 tvSpeedValue.setVisibility(View.GONE);
						 tvHeartRateValue.setText(String.format("%.2f", value.getY()));
						 
					}
				}
				
				@Override
				public void onValueDeselected() {
				}
			});
			
			lineChartView.setOnTouchListener(touchListener);
			
		}
		
	    private void processData(float x, float y) {
			lineVertical.setVisibility(View.VISIBLE);
			lineHorizontal.setVisibility(View.VISIBLE);
			// Both guide lines slide to the touch point over one second.
			lineVertical.animate().x(x).setDuration(1000).start();
			lineHorizontal.animate().y(y).setDuration(1000).start();

	    }
		
		  View.OnTouchListener touchListener = new View.OnTouchListener() {

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getActionMasked()) {
		            case MotionEvent.ACTION_DOWN:
		                // x is taken in screen coordinates, while y is relative to the touched
		                // view.
		                final float x1 = event.getRawX();
		                final float y1 = event.getY();
		                processData(x1, y1);
		                break;
		   }
		            // Returning false lets the chart handle the event too, so value selection
		            // still fires.
		            return false;
		        }
		    };
		
	}

	

}
