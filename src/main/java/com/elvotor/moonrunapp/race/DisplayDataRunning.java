/*
 * Drives a running-workout dashboard: it takes time, speed, distance, heart rate, calorie, gap and
 * lap values through the OnDashboardDataListener callbacks and renders them as sized and colored
 * spans in TextViews found in the given view. Time, speed and distance go through the inner
 * DataCenter, which picks the left (tvTime), middle (tvUserSpeed) or right (tvDistanceCovered)
 * slot from the current modeData and mirrors the text into RotateDataHelper's animated copies.
 * setRoadStart starts a one-second Timer that counts unpaused seconds, samples speed and heart
 * rate from view tags into RaceManager arrays, and posts the elapsed time to the UI thread.
 * updateMode and updateModeRight rotate the three slots and lock the main views for 300 ms.
 */
package com.elvotor.moonrunapp.race;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.listners.OnDashboardDataListener;
import com.elvotor.moonrunapp.race.runner.CoachSelectionMode;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;
import com.elvotor.moonrunapp.race.runner.WorkoutType;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class DisplayDataRunning implements OnDashboardDataListener {

	private static final String RUNNING_USER_GIF = "runner.gif";

	/**
	 * timeGoalString stays null unless a duration workout has a goal above one second, and then
	 * the timer shows elapsed time alone; deltaDistance keeps the last signed gap text built by
	 * setOverAllGap.
	 */
	private String timeGoalString, distanceCoverByUser, deltaDistance;
	private Timer timerTime;

	/**
	 * Guards startTime so repeated setRoadStart calls never create a second Timer; nothing in this
	 * class resets it, so after stopTimer a later setRoadStart does not start counting again.
	 */
	private boolean timerLoaded = false;
	/**
	 * _ticks is elapsed seconds counted only on unpaused timer runs; timeGoal is the duration goal
	 * in seconds and stays 0 for other workout types.
	 */
	private double _ticks, timeGoal;
	private LinearLayout roadLayout;

	/**
	 * Routes time, speed and distance to whichever slot modeData currently assigns them.
	 */
	private DataCenter dataCenter = new DataCenter();
	/**
	 * Last distance and speed spans are kept so a rotation can push them again with their sizing
	 * and colors, which copying via getText().toString() drops.
	 */
	private SpannableString lastSpannableDistance;
	private SpannableString lastSpannableSpeed;
	private RunnerOptionBuilder raceModel;
	private RunnersManager runnerManager;
	private RotateDataHelper rotateDataHelper;
	/**
	 * Starting arrangement: time on the left, speed in the middle, distance on the right.
	 */
	ModeData modeData = ModeData.TSD;

	/**
	 * While true, DataCenter writes only to the animated copies; updateMode and updateModeRight
	 * set it for 300 ms after a rotation.
	 */
	public boolean isMainViewLocked = false;

	TextView tvTimeLabel, tvSpeedLabel, tvGhostLabel, tvDistanceLabel;

	public Activity activity;
	TextView tvTime, tvHeartRate, tvCalorieRate, tvUserSpeed, tvOverAllGap, tvGhostSpeed, tvGhostSpeedunit, tvDistanceCovered, tvLapDistance, tvLapCount,txtStatus;
	public ImageView imvMinus, imvPlus, imvUser, imvCoach;
	private double coachSpeed;
	private LinearLayout lyScore;
	public LinearLayout llMinus,llPlus;
	private View viewFinishFlag;
	private RelativeLayout layoutTrack;

	DisplayDataRunning(View view, Activity activity, RunnersManager runnerManager, double coachSpeed) {
		this.coachSpeed = coachSpeed;
		// Must be read before the setHeartRate, setCalorieRate and setLapDistance calls below,
		// because getSpannableWith sizes the unit text with it.
		this.MIN_TEXT_SIZE = activity.getResources().getDimensionPixelSize(R.dimen.dashboard_min_text_size);

		this.activity = activity;
		this.runnerManager = runnerManager;
		clearColor(view);
		tvTimeLabel = view.findViewById(R.id.tvTimeLabel);
		tvSpeedLabel = view.findViewById(R.id.tvSpeedLabel);
		tvGhostLabel = view.findViewById(R.id.tvGhostLabel);
		tvDistanceLabel = view.findViewById(R.id.tvDistanceLabel);
		txtStatus = view.findViewById(R.id.txtStatus);
		// The helper supplies the animated label and value views that DataCenter and updateMode
		// write to, so it has to exist before any value is shown.
		rotateDataHelper = new RotateDataHelper(view, this);

		tvTime = view.findViewById(R.id.tvTime);
		tvHeartRate = view.findViewById(R.id.tvHeartRate);
		tvCalorieRate = view.findViewById(R.id.tvCalorieRate);
		tvUserSpeed = view.findViewById(R.id.tvUserSpeed);
		tvOverAllGap = view.findViewById(R.id.tvOverAllGap);
		tvGhostSpeed = view.findViewById(R.id.tvGhostSpeed);
		tvGhostSpeedunit = view.findViewById(R.id.tvGhostSpeedunit);
		tvDistanceCovered = view.findViewById(R.id.tvDistanceCovered);
		tvLapDistance = view.findViewById(R.id.tvLapDistance);
		tvLapCount = view.findViewById(R.id.tvLapCount);
		imvMinus = view.findViewById(R.id.imvMinus);
		imvPlus = view.findViewById(R.id.imvPlus);
		lyScore = view.findViewById(R.id.lyScore);
		llMinus = view.findViewById(R.id.llMinus);
		llPlus = view.findViewById(R.id.llPlus);
		imvUser = view.findViewById(R.id.imvUser);
		imvCoach = view.findViewById(R.id.imvCoach);


		// The finish flag and track are looked up in the activity's layout, not in the passed
		// view; the flag stays hidden until setRoadStart for a single-round distance run or
		// setRoadFinish.
		viewFinishFlag = activity.findViewById(R.id.viewFinishFlag);
		viewFinishFlag.setVisibility(View.INVISIBLE);

		layoutTrack = activity.findViewById(R.id.layoutTrack);


		// Placeholders before data arrives: heart rate "-" (empty input), calories 0, and a 100 m
		// or 0.100 mi lap distance depending on the running-screen unit setting.
		clearText();
		setHeartRate("");
		setCalorieRate("0");

		if (runnerManager.isShowRunningScreenInImperial())
			setLapDistance("0.100");
		else
			setLapDistance("100");

		// Reads the race options from the RaceManager singleton, so they must be set before this
		// object is built.
		raceModel = RaceManager.getInstance().runnerOptionBuilder;

		// For a duration workout, e.g. totalSeconds 300, the goal is kept in seconds and
		// pre-formatted once; a goal of 1 or less leaves timeGoalString null and the goal check
		// never runs.
		if (raceModel.workoutType == WorkoutType.DurationRunning) {
			timeGoal = raceModel.totalSeconds;
			if (timeGoal > 1)
				timeGoalString = ConvertHelper.covertSecondsToMM_SS_Format(timeGoal);
		}

		// A case-insensitive match on the CoachDependent name selects the speed-coach title, any
		// other option the endurance title; with no option saved the layout's label is kept.
		if (SharedManager.getInstance().getGhostSelectionOption() != null) {
			if (SharedManager.getInstance().getGhostSelectionOption().equalsIgnoreCase(CoachSelectionMode.CoachDependent.toString())) {
				tvGhostLabel.setText(getString(R.string.speed_coach_title));
			} else {
				tvGhostLabel.setText(getString(R.string.endurance_coach_title));
			}
		}
	}



	/**
	 * Pixel size applied to the trailing unit part of every value span.
	 */
	private final int MIN_TEXT_SIZE;

	private void clearText() {

		tvTime.setText("");
		tvHeartRate.setText("");
		tvCalorieRate.setText("");
		tvUserSpeed.setText("");
		tvOverAllGap.setText("");
		tvGhostSpeed.setText("");
		tvGhostSpeedunit.setText("");
		tvDistanceCovered.setText("");
		tvLapDistance.setText("");
		tvLapCount.setText("");
	}

	/**
	 * Makes the root and its three parts transparent so the track background behind them shows
	 * through.
	 */
	private void clearColor(View view) {
		view.setBackgroundColor(Color.TRANSPARENT);
		view.findViewById(R.id.partA).setBackgroundColor(Color.TRANSPARENT);
		view.findViewById(R.id.partB).setBackgroundColor(Color.TRANSPARENT);
		view.findViewById(R.id.partC).setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void setTimeText(String time) {
		// The time always goes through DataCenter so it lands in whichever slot currently holds
		// time.
		dataCenter.setTime(time);
	}
	@Override
	public void setBodyMovment(String body) {

	}



	@Override
	public void setHeartRate(String value) {
		// -1 as an ARGB int is opaque white, the color of the unit text.
		int color = -1;
		// The tag holds the raw reading the timer samples; an empty or null reading shows "-" and
		// clears the tag so no heart-rate sample is recorded.
		if (value == null || value.isEmpty()) {
			value = "-";
			tvHeartRate.setTag(null);
		} else {
			tvHeartRate.setTag(value);
		}

		// For "72" the text is "72 " plus the unit, and everything from index 2 on, the space
		// included, is shrunk.
		SpannableString spannableWith = this.getSpannableWith(value + " "
				+ getString(R.string.unit_hr_bmp), value, color);
		this.tvHeartRate.setText(spannableWith);
	}

	private String getString(int resId) {
		// Returns "" when there is no activity, so text built from resources turns blank instead
		// of throwing.
		if (this.activity != null && activity != null) {
			return this.activity.getString(resId);
		} else
			return "";
	}

	@Override
	public void setCalorieRate(String value) {


		// Same layout as heart rate, but no tag is set, so calories are never sampled by the
		// timer.
		SpannableString spannableWith = this.getSpannableWith(value + " "
				+ getString(R.string.text_kkl), value, -1);
		this.tvCalorieRate.setText(spannableWith);
	}

	@Override
	public SpannableString setOverAllGap(double value) {

		tvOverAllGap.setVisibility(View.VISIBLE);
		String str = null;
		// change for the imperial mode and setting the user defined view for
		// the runner display
		boolean typeConvertToImp = false;
		int convertedValue = 0;
		// The first two branches are identical, so the text depends only on whether the running
		// screen shows imperial units, not on the user's unit mode.
		if (UserDataManager.getInstance().isImperialMode()
				&& runnerManager.isShowRunningScreenInImperial()) {

			// take gap to the imperial unit
			convertedValue = 0;
			// take str from the coverter
			str = CommonClass.getInstance().checkGapValueRange(value);
			// set the type conversion to true to inform the app that the conversion happen
			typeConvertToImp = true;

		} else if (!UserDataManager.getInstance().isImperialMode()
				&& runnerManager.isShowRunningScreenInImperial()) {
			// take gap to the imperial unit
			convertedValue = 0;
			// take str from the coverter
			str = CommonClass.getInstance().checkGapValueRange(value);
			// set the type conversion to true to inform the app that the conversion happen
			typeConvertToImp = true;

		} else if (UserDataManager.getInstance().isImperialMode()
				&& !runnerManager.isShowRunningScreenInImperial()) {

			// keep the gap in whole meters
			convertedValue = (int) value;
			// The cast truncates toward zero: 12.9 becomes 12 and -0.4 becomes 0, which then
			// counts as a tie.
			str = String.valueOf(convertedValue);

		} else {
			// convert the value to the metric system
			convertedValue = (int) value;
			str = String.valueOf(convertedValue);

		}

		// unit text for display;
		String unit = "";

		// set the color based on the different scenarios
		int color;

		// if the gap is shown in imperial units
		if (typeConvertToImp) {

			// green color when the runner lead
			if (value > 0) {

				color = CommonClass.getColor(activity, R.color.colorGreen);

				str = "+" + str;
			}
			// red color when the coach lead
			else if (value < 0) {

				color = CommonClass.getColor(activity, R.color.colorRed);
			}
			// blue color in case of tie
			else {

				color = CommonClass.getColor(activity, R.color.neon_blue);

				str = " " + str;
			}
		}

		// if the gap is shown in whole meters
		else {

			// green color when the runner lead
			if (convertedValue > 0) {

				color = CommonClass.getColor(activity, R.color.colorGreen);

				str = "+" + str;
			}
			// red color when the coach lead
			else if (convertedValue < 0) {

				color = CommonClass.getColor(activity, R.color.colorRed);
			}
			// blue color in case of tie
			else {

				color = CommonClass.getColor(activity, R.color.neon_blue);

				str = " " + str;
			}
		}
		deltaDistance = str;
		tvOverAllGap.setTextColor(color);

		// Mirrors the branch above: any imperial running screen shows miles, otherwise meters.
		if (UserDataManager.getInstance().isImperialMode()
				&& runnerManager.isShowRunningScreenInImperial()) {
			unit = getString(R.string.unit_miles);
		} else if (!UserDataManager.getInstance().isImperialMode()
				&& runnerManager.isShowRunningScreenInImperial()) {
			unit = getString(R.string.unit_miles);
		} else {
			unit = getString(R.string.unit_m);
		}

		// E.g. str "+12" and unit "m" give "Δ+12m"; the size span starts at str.length()+1 = 4 to
		// skip the delta at index 0, so only the unit shrinks.
		String fullText = "\u0394" + str + unit;
		SpannableString spannableString = new SpannableString(fullText);
		spannableString.setSpan(new AbsoluteSizeSpan(MIN_TEXT_SIZE), str.length() + 1, fullText.length(), 0);
		// Only the delta sign is forced white and sans-serif; the number keeps the color set on
		// the view.
		spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);

		spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.tvOverAllGap.setText(spannableString);
		// In portrait mode the delta sign and the gap with its unit are also handed to
		// runnerManager as two strings.
		if (SharedManager.getInstance().getPortraitStatus()) {
			runnerManager.DeltaSpeed("\u0394", str+unit);
		}
		return spannableString;

	}

	@Override
	public void setGhostSpeed(String value) {

		// The unit follows the user's imperial mode, not the running-screen setting used for
		// distances, and value and unit go to separate views.
		String unit = getString(R.string.km_h);

		if (UserDataManager.getInstance().isImperialMode()) {
			unit = getString(R.string.miles_per_hour);
		}
		this.tvGhostSpeed.setText(value);
		this.tvGhostSpeedunit.setText(unit);

	}

	@Override
	public void setUserSpeed(String value) {

		// The unit is appended without a space, shrunk and colored white.
		String unit = getString(R.string.km_h);

		if (UserDataManager.getInstance().isImperialMode()) {
			unit = getString(R.string.miles_per_hour);

		}

		SpannableString spannable = getSpannableWith(value + unit, value,
				ContextCompat.getColor(activity, R.color.white));


		// The raw value in the tag is what the timer parses as a speed sample each second.
		tvUserSpeed.setTag(value);

		lastSpannableSpeed = spannable;
		dataCenter.setSpeed(lastSpannableSpeed);
	}

	@Override
	public void setRoadStart() {

		int id;

		// A one-round distance run shows the whole road with the finish flag from the start; every
		// other case shows the start road. The timer starts in both cases.
		if (RaceManager.getInstance().runnerOptionBuilder.workoutType == WorkoutType.DistanceRunning && RaceManager.getInstance().runnerOptionBuilder.totalNumberOfRound == 1) {
			id = R.drawable.new_road;
			viewFinishFlag.setVisibility(View.VISIBLE);
		} else {
			id = R.drawable.new_road_start;
		}

		if (layoutTrack != null)
			layoutTrack.setBackgroundResource(id);

		startTime();

	}

	@Override
	public void setRoadBlank() {

		if (layoutTrack != null)
			layoutTrack.setBackgroundResource(R.drawable.road_blank);

	}

	@Override
	public void setRoadFinish() {

		if (layoutTrack != null)
			layoutTrack.setBackgroundResource(R.drawable.new_road_finish);
		viewFinishFlag.setVisibility(View.VISIBLE);
	}

	@Override
	public void setFullDistanceCovered(String value) {

		// Unit follows the running-screen imperial setting; the span is remembered so a rotation
		// can restore it.
		String unit = getString(R.string.unit_m);
		if (runnerManager.isShowRunningScreenInImperial()) {
			unit = getString(R.string.unit_miles);
		}

		SpannableString spannable = getSpannableWith(value + unit, value, ContextCompat.getColor(activity, R.color.white));
		lastSpannableDistance = spannable;
		dataCenter.setDistance(lastSpannableDistance);
	}

	@Override
	public void setLapDistance(String value) {
		// The leading space becomes part of front, so for "100" the text is " 100" plus the unit
		// and shrinking starts at index 4.
		value = " " + value;
		String unit = getString(R.string.unit_m);

		if (runnerManager.isShowRunningScreenInImperial()) {
			unit = getString(R.string.unit_miles);
		}

		SpannableString spannable = getSpannableWith(value + unit, value,
				ContextCompat.getColor(activity, R.color.white));

		this.tvLapDistance.setText(spannable);
	}

	@Override
	public void setLapCount(String value) {
		this.tvLapCount.setText(value);
	}

	/**
	 * This function sets the part of the given text after the front part to be small
	 *
	 * @param text
	 *            main text
	 * @param front
	 *            leading part kept at normal size
	 * @param color
	 *            color of the small part
	 * @return spannable with small sub text with assigned color
	 */
	private SpannableString getSpannableWith(String text, String front, int color) {

		// Callers build text as front + unit, so front.length() is where the unit starts; e.g.
		// text "12.5x" with front "12.5" sizes and colors index 4 to 5. If front were longer than
		// text, setSpan would throw.
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new AbsoluteSizeSpan(MIN_TEXT_SIZE), front.length(), text.length(), 0);
		spannable.setSpan(new ForegroundColorSpan(color), front.length(), text.length(), 0);
		return spannable;
	}

	/**
	 * Runs on the Timer's background thread, touches views only through runOnUiThread, and reads
	 * the tags written by setUserSpeed and setHeartRate.
	 */
	private void startTime() {
		if (!timerLoaded) {
			timerLoaded = true;
			timerTime = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {

					// A paused second is skipped entirely: no tick is counted and no samples are
					// recorded.
					if (runnerManager.isWorkoutPaused) {
						return;
					}

					_ticks++;

					// Written on the timer thread and read by the posted runnable on the UI
					// thread.
					raceTimeString = ConvertHelper.covertSecondsToMM_SS_Format(_ticks);

					// saving the user speed array
					Object obj = tvUserSpeed.getTag();
					if (obj != null) {
						String strSpeedV = (String) obj;
						try {
							// A tag that is not a number throws here; the sample is dropped and
							// the tick continues.
							Double speedV = Double.parseDouble(strSpeedV);
							RaceManager.getInstance().speedArray.add(speedV);

						} catch (Exception err) {
							err.printStackTrace();
						}
					}

					// saving the user heart rate array
					obj = tvHeartRate.getTag();
					if (obj != null) {
						String hrString = (String) obj;
						try {
							Double hrValue = Double.parseDouble(hrString);
							RaceManager.getInstance().hrArray.add(hrValue);

						} catch (Exception err) {
							err.printStackTrace();
						}
					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// With a goal of 300, tick 299 shows that elapsed time over the goal;
							// at tick 300 checkTimeMode stops the timer and ends the race, and the
							// text is not updated for that tick.
							if (timeGoalString != null) {
								if (checkTimeMode()) {
									String ts = raceTimeString + "/" + timeGoalString;
									setTimeText(ts);
								}
							} else {
								setTimeText(raceTimeString);
							}
						}

					});

				}
			};

			// Delay 0 makes the first run immediate, so _ticks is 1 as soon as the road starts;
			// after that it runs once per 1000 ms at a fixed rate.
			timerTime.scheduleAtFixedRate(timerTask , 0, 1000);
		}
	}

	String raceTimeString;

	/**
	 * Does nothing if the timer was never started; cancel ends further runs and purge drops the
	 * cancelled task from the queue.
	 */
	void stopTimer() {

		if (timerTime != null) {
			timerTime.cancel();
			timerTime.purge();
		}

	}

	/**
	 * Returns the counted ticks, so paused seconds are not included.
	 */
	double getDurationInSeconds() {
		return _ticks;
	}

	/**
	 * Runs on the UI thread from the timer's posted runnable; once the goal is reached it stops
	 * the timer before telling runnerManager the time is over.
	 */
	private boolean checkTimeMode() {
		if (_ticks >= timeGoal) {
			stopTimer();
			if (runnerManager != null)
				runnerManager.stopRaceTimeOver();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void rotateData(boolean isRight) {

		rotateDataHelper.onClickRotateAnimate(isRight);
	}

	/**
	 * Rotates one step: the middle text moves left, the right moves to the middle, the left moves
	 * right, so the modes cycle TSD to SDT to DTS and back to TSD.
	 */
	public void updateMode() {
		String nameA = "";
		String nameB = "";
		String nameC = "";

		ModeData mode = ModeData.SDT;

		switch (modeData) {

			case TSD:
				mode = ModeData.SDT;

				nameA = getString(R.string.speed);
				nameB = getString(R.string.text_distance);
				nameC = getString(R.string.time);

				// getText().toString() drops spans, which is why the speed and distance spans are
				// pushed again further down.
				String time = tvTime.getText().toString();
				String speed = tvUserSpeed.getText().toString();
				String distance = tvDistanceCovered.getText().toString();

				tvTime.setText(speed);
				tvUserSpeed.setText(distance);
				tvDistanceCovered.setText(time);

				break;
			case DTS:
				mode = ModeData.TSD;

				nameA = getString(R.string.time);
				nameB = getString(R.string.speed);
				nameC = getString(R.string.text_distance);


				String timeDTS = tvTime.getText().toString();
				String speedDTS = tvUserSpeed.getText().toString();
				String distanceDTS = tvDistanceCovered.getText().toString();

				tvTime.setText(speedDTS);
				tvUserSpeed.setText(distanceDTS);
				tvDistanceCovered.setText(timeDTS);


				break;
			case SDT:
				mode = ModeData.DTS;

				nameA = getString(R.string.text_distance);
				nameB = getString(R.string.time);
				nameC = getString(R.string.speed);

				String timeDTS_SDT = tvTime.getText().toString();
				String speedDTS_SDT = tvUserSpeed.getText().toString();
				String distanceDTS_SDT 	= tvDistanceCovered.getText().toString();

				tvTime.setText(speedDTS_SDT);
				tvUserSpeed.setText(distanceDTS_SDT);
				tvDistanceCovered.setText(timeDTS_SDT);
				break;
			default:
				mode = ModeData.SDT;
				break;
		}
		modeData = mode;

		tvTimeLabel.setText(nameA);
		tvSpeedLabel.setText(nameB);
		tvDistanceLabel.setText(nameC);

		rotateDataHelper.tvTimeLabelAnimate.setText(nameA);
		rotateDataHelper.tvSpeedLabelAnimate.setText(nameB);
		rotateDataHelper.tvDistanceLabelAnimate.setText(nameC);

		rotateDataHelper.tvTimeLabelAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvSpeedLabelAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvDistanceLabelAnimate.setVisibility(View.INVISIBLE);

		rotateDataHelper.tvTimeAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvUserSpeedAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvDistanceCoveredAnimate.setVisibility(View.INVISIBLE);

		tvTimeLabel.setVisibility(View.VISIBLE);
		tvSpeedLabel.setVisibility(View.VISIBLE);
		tvDistanceLabel.setVisibility(View.VISIBLE);

		tvTime.setVisibility(View.VISIBLE);
		tvUserSpeed.setVisibility(View.VISIBLE);
		tvDistanceCovered.setVisibility(View.VISIBLE);

		// These re-pushes run before the lock is set, so they reach the main views and restore the
		// unit sizing and colors.
		dataCenter.setSpeed(lastSpannableSpeed);
		dataCenter.setDistance(lastSpannableDistance);


		// new Handler() binds to the calling thread's Looper, so this must run on the UI thread;
		// for 300 ms DataCenter updates reach only the animated copies.
		isMainViewLocked = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isMainViewLocked = false;
			}
		},300);

	}

	/**
	 * Rotates the other way: the right text moves left, the left moves to the middle, the middle
	 * moves right, cycling TSD to DTS to SDT and back to TSD.
	 */
	public void updateModeRight() {
		String nameA = "";
		String nameB = "";
		String nameC = "";

		ModeData mode = ModeData.SDT;
		switch (modeData) {

			case TSD:
				mode = ModeData.DTS;

				nameA = getString(R.string.text_distance);
				nameB = getString(R.string.time);
				nameC = getString(R.string.speed);

				String timeTSD = tvTime.getText().toString();
				String speedTSD = tvUserSpeed.getText().toString();
				String distanceTSD 	= tvDistanceCovered.getText().toString();

				tvTime.setText(distanceTSD);
				tvUserSpeed.setText(timeTSD);
				tvDistanceCovered.setText(speedTSD);


				break;
			case DTS:


				mode = ModeData.SDT;

				nameA = getString(R.string.speed);
				nameB = getString(R.string.text_distance);
				nameC = getString(R.string.time);


				String timeDTS = tvTime.getText().toString();
				String speedDTS = tvUserSpeed.getText().toString();
				String distanceDTS 	= tvDistanceCovered.getText().toString();

				tvTime.setText(distanceDTS);
				tvUserSpeed.setText(timeDTS);
				tvDistanceCovered.setText(speedDTS);


				break;
			case SDT:


				mode = ModeData.TSD;

				nameA = getString(R.string.time);
				nameB = getString(R.string.speed);
				nameC = getString(R.string.text_distance);

				String timeDTS_SDT = tvTime.getText().toString();
				String speedDTS_SDT = tvUserSpeed.getText().toString();
				String distanceDTS_SDT 	= tvDistanceCovered.getText().toString();

				tvTime.setText(distanceDTS_SDT);
				tvUserSpeed.setText(timeDTS_SDT);
				tvDistanceCovered.setText(speedDTS_SDT);


				break;
			default:
				mode = ModeData.SDT;
				break;
		}
		modeData = mode;

		tvTimeLabel.setText(nameA);
		tvSpeedLabel.setText(nameB);
		tvDistanceLabel.setText(nameC);

		rotateDataHelper.tvTimeLabelAnimate.setText(nameA);
		rotateDataHelper.tvSpeedLabelAnimate.setText(nameB);
		rotateDataHelper.tvDistanceLabelAnimate.setText(nameC);

		rotateDataHelper.tvTimeLabelAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvSpeedLabelAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvDistanceLabelAnimate.setVisibility(View.INVISIBLE);

		rotateDataHelper.tvTimeAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvUserSpeedAnimate.setVisibility(View.INVISIBLE);
		rotateDataHelper.tvDistanceCoveredAnimate.setVisibility(View.INVISIBLE);

		tvTimeLabel.setVisibility(View.VISIBLE);
		tvSpeedLabel.setVisibility(View.VISIBLE);
		tvDistanceLabel.setVisibility(View.VISIBLE);

		tvTime.setVisibility(View.VISIBLE);
		tvUserSpeed.setVisibility(View.VISIBLE);
		tvDistanceCovered.setVisibility(View.VISIBLE);

		dataCenter.setSpeed(lastSpannableSpeed);
		dataCenter.setDistance(lastSpannableDistance);


		isMainViewLocked = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isMainViewLocked = false;
			}
		},300);

	}

	/**
	 * TSD puts time left, speed middle, distance right; DTS puts distance left, time middle, speed
	 * right; SDT puts speed left, distance middle, time right.
	 */
	enum ModeData {
		TSD, DTS, SDT
	}

	/**
	 * Colors the whole text one color, unlike getSpannableWith, which colors only the unit.
	 */
	public Spannable getColoredString(String text, int color) {
		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	@Override
	public void setWonLossStatus() {


		lyScore.setVisibility(View.VISIBLE);
		tvOverAllGap.setVisibility(View.GONE);

		if (RaceManager.getInstance().runnerOptionBuilder.coachRunningSelectedMode == CoachSelectionMode.CoachDependent) {

			int userWonCount = runnerManager.userWonCount;
			int coachWonCount = runnerManager.coachWonCount;
			int tieCount = runnerManager.tieCount;

			// Clearing first is needed because the score is built with append.
			txtStatus.setText("");
			txtStatus.append(getColoredString(String.valueOf(userWonCount), ContextCompat.getColor(activity, R.color.neon_blue)));
			txtStatus.append(getColoredString(":", ContextCompat.getColor(activity, R.color.neon_blue)));
			txtStatus.append(getColoredString(String.valueOf(coachWonCount), ContextCompat.getColor(activity, R.color.neon_blue)));

			// In portrait mode the score is also handed to runnerManager split as the user count
			// and ":" plus the coach count.
			if (SharedManager.getInstance().getPortraitStatus()) {
				runnerManager.WonLossSpeed(String.valueOf(userWonCount), ":"+String.valueOf(coachWonCount));
			}
		}
	}

	/**
	 * Each setter picks the slot for its value from modeData at the time of the call, so updates
	 * keep landing in the right place after a rotation.
	 */
	private class DataCenter {

		public void setDistance(SpannableString spannable) {
			switch (modeData) {

				case TSD:
					updateTextInRight(spannable);
					break;
				case DTS:

					updateTextInLeft(spannable);

					break;
				case SDT:

					updateTextInMiddle(spannable);

					break;
				default:
					break;
			}

		}


		/**
		 * Time arrives as a plain string, so String overloads of the slot writers exist next to
		 * the SpannableString ones.
		 */
		public void setTime(String s) {

			switch (modeData) {
				case TSD:
					updateTextInLeft(s);

					break;
				case DTS:

					updateTextInMiddle(s);

					break;
				case SDT:

					updateTextInRight(s);

					break;
				default:
					break;
			}
		}

		public void setSpeed(SpannableString spannable) {

			switch (modeData) {
				case TSD:
					updateTextInMiddle(spannable);
					break;
				case DTS:

					updateTextInRight(spannable);

					break;
				case SDT:

					updateTextInLeft(spannable);

					break;
				default:
					break;
			}

		}

		/**
		 * The animated copy is always updated, even while the main view is locked by isMainViewLocked.
		 */
		private void updateTextInLeft(String s) {
			if(!isMainViewLocked)
				tvTime.setText(s);
			rotateDataHelper.tvTimeAnimate.setText(s);
		}

		private void updateTextInLeft(SpannableString s) {
			if(!isMainViewLocked)
				tvTime.setText(s);
			rotateDataHelper.tvTimeAnimate.setText(s);
		}

		private void updateTextInMiddle(SpannableString s) {
			if(!isMainViewLocked)
				tvUserSpeed.setText(s);
			rotateDataHelper.tvUserSpeedAnimate.setText(s);
		}
		private void updateTextInMiddle(String s) {
			if(!isMainViewLocked)
				tvUserSpeed.setText(s);
			rotateDataHelper.tvUserSpeedAnimate.setText(s);
		}

		private void updateTextInRight(String s) {
			if(!isMainViewLocked)
				tvDistanceCovered.setText(s);
			rotateDataHelper.tvDistanceCoveredAnimate.setText(s);
		}
		private void updateTextInRight(SpannableString s) {
			if(!isMainViewLocked)
				tvDistanceCovered.setText(s);
			rotateDataHelper.tvDistanceCoveredAnimate.setText(s);
		}
	}

	/**
	 * Makes each link text clickable at its first occurrence in tv and colors the text; any
	 * missing link (indexOf -1) or too short clickableSpans array throws an
	 * IndexOutOfBoundsException, which is caught and printed, leaving the text unchanged.
	 */
	public void makeLinks(TextView tv, String[] links, ClickableSpan[] clickableSpans, Activity activity) {

		try {
			// For txtStatus the whole text turns neon blue; there is no return, so the general
			// path below then also runs on the new text.
			if (tv == txtStatus) {
				SpannableString spannableString = new SpannableString(tv.getText());
				for (int i = 0; i < links.length; i++) {
					ClickableSpan clickableSpan = clickableSpans[i];
					String link = links[i];

					int startIndexOfLink = tv.getText().toString().indexOf(link);
					spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				int color;
				color = CommonClass.getColor(activity, R.color.neon_blue);
				spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);

				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(spannableString, TextView.BufferType.SPANNABLE);

			}
			SpannableString spannableString = new SpannableString(tv.getText());

			for (int i = 0; i < links.length; i++) {
				ClickableSpan clickableSpan = clickableSpans[i];
				String link = links[i];

				int startIndexOfLink = tv.getText().toString().indexOf(link);
				spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
						spannableString.subSequence(0, 1).length(), 0);
				spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			// Expects one leading and one trailing character around a number, e.g. "Δ+12m" gives
			// "+12" and value 12; a longer unit or other text makes parsing fail and the exception
			// is caught.
			Double value = Double.parseDouble(spannableString.subSequence(1,
					spannableString.length() - 1).toString());
			int color;
			// color the text if it positive of negative
			if (value > 0) {
				color = CommonClass.getColor(activity, R.color.colorGreen);
			} else if (value < 0) {
				color = CommonClass.getColor(activity, R.color.colorRed);
			} else {
				color = CommonClass.getColor(activity, R.color.neon_blue);
			}
			// Colors everything after the first character by the sign of the parsed value, using
			// the same green, red and blue as setOverAllGap.
			spannableString.setSpan(new ForegroundColorSpan(color), 1, spannableString.length(), 0);

			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(spannableString, TextView.BufferType.SPANNABLE);
		} catch (IndexOutOfBoundsException err) {
			err.printStackTrace();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
