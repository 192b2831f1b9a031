/*
 * Drives one runner figure on the track: its position offset, its gap label and the playback speed
 * of its running GIF. buildOriginal must run after setRunnerCustomViewResourceProvider, because it
 * pulls every child view from the data source and loads the GIF; loadOnStart, setLapDifference and
 * the speed methods use those views afterwards. A one-shot layout listener fills mRunnerViewWidth
 * and mRunnerViewCenterPoint, and AnimationView subtracts the latter when it moves the view.
 * receivesSpeed maps a speed to a SpeedRunner band, and setAnimationSpeed switches between the
 * standing image and the GIF on the UI thread, touching the views only when the band changes.
 */
package com.elvotor.moonrunapp.race.runner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.helper.ConvertHelper;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * main class that handle  runner running mechanic
 */
public class RunnerCustomView {
    /**
     * constants
     */
    private static final String RUNNING_USER_GIF = "runner.gif";
    private static final int STANDING_USER = R.drawable.ic_user_standing;

    /**
     * views
     */
    private View fadeView;
    private View viewCenterDenote;
    /**
     * customView and runnerLayoutMain both refer to the root view given to the constructor;
     * getView returns it.
     */
    private View runnerLayoutMain;
    public View customView;

    public TextView tvGapView, tvDistance;

    private LinearLayout layoutRunnerImage;

    //Image of the user running
    private ImageView runnerImage;

    /**
     * Loaded from assets in initializeView; if loading throws, it stays null.
     */
    private GifDrawable gifRunningUser;
    /**
     * Each getter of this provider is read once in initializeView, so the provider has to be set
     * before buildOriginal.
     */
    public RunnerDataSource mRunnerDataSource;
    /**
     * Both values stay 0 until the first layout pass, when the listener in initializeView fills
     * them.
     */
    public float mRunnerViewWidth = 0;
    /**
     * Offset subtracted from a track position so the fade view's middle sits on it: half the root
     * width minus half the fade view width.
     */
    public float mRunnerViewCenterPoint = 0;
    public float actualDistance = 0;

    /**
     * True while the static standing image is shown, so the GIF is swapped in only when the figure
     * first leaves Standing.
     */
    private boolean isStandingSet = true;
    private SpeedRunner speedEnum = SpeedRunner.Standing;
    private Activity activity;
    /**
     * Last target x handed over by AnimationView.moveRunner through updateXForAnimation.
     */
    private float myXPosition = 0;
    /**
     * Null until the first setAnimationSpeed call, which forces that first call to apply its band.
     */
    private SpeedRunner lastSpeed;

    /**
     * interface for resouce provider
     */
    public interface RunnerDataSource {
        TextView getDistanceView();

        TextView getGapTextView();

        View getViewCenterDenote();

        ImageView getRunnerImage();

        LinearLayout getRunnerImageLayout();

        int getStandingImage();

        View getFadeView();
    }

    /**
     * Speed bands from slowest to fastest; receivesSpeed picks one and setAnimationSpeed turns it
     * into a GIF playback multiplier.
     */
    enum SpeedRunner {
        Standing,
        Walking,
        FastWalking,
        Running,
        FastRunning,
        UsainRunning
    }

    /**
     * Only stores references; child views are looked up in buildOriginal, so every method except
     * getView, setColor and the visibility toggles needs buildOriginal to have run first.
     */
    public RunnerCustomView(Activity activity, View customView) {
        this.customView = customView;
        runnerLayoutMain = customView;
        this.activity = activity;
    }

    public void setRunnerCustomViewResourceProvider(RunnerDataSource runnerCustomViewResourceProvider) {
        mRunnerDataSource = runnerCustomViewResourceProvider;
    }

    private void initializeView() {
        fadeView = mRunnerDataSource.getFadeView();
        tvGapView = mRunnerDataSource.getGapTextView();
        viewCenterDenote = mRunnerDataSource.getViewCenterDenote();
        tvDistance = mRunnerDataSource.getDistanceView();
        runnerImage = mRunnerDataSource.getRunnerImage();
        layoutRunnerImage = mRunnerDataSource.getRunnerImageLayout();

        // The root's width is only known after layout, so the offset is computed in a
        // global-layout callback.
        runnerLayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRunnerViewWidth = runnerLayoutMain.getWidth();
                float fadeViewWidth = fadeView.getWidth();

                // For example, a 200 px root with a 40 px fade view gives 100 - 20 = 80.
                mRunnerViewCenterPoint = mRunnerViewWidth / 2;
                mRunnerViewCenterPoint = mRunnerViewCenterPoint - (fadeViewWidth / 2);

                // Removes itself so later layout passes do not recompute the offset.
                runnerLayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Clears the foreground image so the GIF set as background is what shows until loadOnStart
        // sets the standing image.
        runnerImage.setImageResource(0);

        try {
            gifRunningUser = new GifDrawable(activity.getAssets(), RUNNING_USER_GIF);
            // On IOException the background is left unset and the exception is only printed.
            runnerImage.setBackground(gifRunningUser);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadOnStart() {
        runnerImage.setImageResource(mRunnerDataSource.getStandingImage());
        // Moves the view so the fade view's middle sits at track position 0; the offset is still 0
        // if layout has not happened yet.
        getView().setX(-mRunnerViewCenterPoint);
    }

    /**
     * Overrides the red and green backgrounds that RunnerHelper's constructor sets, hides the
     * centre marker and empties the gap label.
     */
    public void buildOriginal() {
        initializeView();
        viewCenterDenote.setVisibility(View.GONE);
        runnerLayoutMain.setBackgroundColor(Color.TRANSPARENT);
        runnerImage.setBackgroundColor(Color.TRANSPARENT);
        tvGapView.setBackgroundColor(Color.TRANSPARENT);
        tvGapView.setText("");
        fadeView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Uses INVISIBLE so the view keeps its layout space, unlike hideMainView, which uses GONE.
     */
    public void hideHelperViewOnLastLap() {
        getView().setVisibility(View.INVISIBLE);
    }

    public void showHelperViewOnLastLap() {
        getView().setVisibility(View.VISIBLE);
    }

    public void hideMainView() {
        getView().setVisibility(View.GONE);
    }

    public View getView() {
        return runnerLayoutMain;
    }

    public void updateXForAnimation(float x) {
        this.myXPosition = x;
    }

    public void setColor(int color) {
        runnerLayoutMain.setBackgroundColor(color);
    }

    /**
     * Sets a 10 px right margin on the image layout and resets the other margins to 0; the cast
     * requires the layout's parent to be a RelativeLayout.
     */
    public void setLayoutMarginRight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutRunnerImage.getLayoutParams();
        params.setMargins(0, 0, 10, 0);
        layoutRunnerImage.setLayoutParams(params);
    }

    /**
     * Fills the gap label. In lap mode the value is a lap count: 0 gives an empty white label, 2
     * gives "+2" plus the lap string in green, and -1 gives "-1" plus the lap string in red. In
     * distance mode the value is in metres and is shown in miles or metres.
     */
    public void setLapDifference(double _diff, boolean isDistanceBased) {
        // Truncates toward zero, so 1.9 becomes 1 and -0.5 becomes 0, which counts as level.
        int diff = (int) _diff;
        String sign = "";
        int color = 0;
        if (!isDistanceBased) {
            color = R.color.white;
            if (diff != 0) {
                if (diff > 0) {
                    sign = "+" + diff + activity.getString(R.string.lap);
                    color = R.color.colorGreen;
                } else {
                    color = R.color.colorRed;
                    sign = "" + diff + activity.getString(R.string.lap);
                }
            }

            tvGapView.setTextColor(CommonClass.getColor(activity, color));
            tvGapView.setText(sign);
        } else {

            String finalStr;
            String str = "" + diff;

            // Both imperial branches convert the same way, so miles are shown whenever
            // showRunningScreenInImperial is set, whatever the user's imperial setting.
            if (UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
                // Parses the already truncated integer, so fractional metres are dropped before
                // conversion.
                Double miles = ConvertHelper.convertMeterToMiles(Double.parseDouble(str));
                str = CommonClass.getInstance().checkGapValueRange(miles) + activity.getString(R.string.unit_miles);
            } else  if (!UserDataManager.getInstance().isImperialMode() && RaceManager.getInstance().runnerOptionBuilder.showRunningScreenInImperial) {
                Double miles = ConvertHelper.convertMeterToMiles(Double.parseDouble(str));
                str = CommonClass.getInstance().checkGapValueRange(miles) + activity.getString(R.string.unit_miles);
            } else {
                str = "" + diff + activity.getString(R.string.unit_m);
            }

            // Ahead of the coach the text gets a leading plus, e.g. 25 gives "+25" followed by the
            // metre unit string.
            if (diff > 0) {
                //AheadOfCoach
                color = R.color.colorGreen;
                sign = "+";
                finalStr = sign + str;

            } else {
                // Behind the coach the label is hidden, though it is still filled in red; the
                // minus sign comes from the number itself, since sign stays empty.
                if (diff < 0) {
                    //BehindCoach
                    tvGapView.setVisibility(View.INVISIBLE);
                    color = R.color.colorRed;
                    finalStr = sign + str;
                } else {
                    //LevelWithCoach
                    color = R.color.colorPrimaryDark;
                    // When level only the empty sign is set, so the label ends up blank.
                    finalStr = sign;
                }
            }
            tvGapView.setTextColor(CommonClass.getColor(activity, color));
            tvGapView.setText(finalStr);
        }
    }

    /**
     * Marks this figure as the coach: image at 60% alpha and gap label hidden.
     */
    public void setCoachViewSettings() {
        setAlphaCoach();
        tvGapView.setVisibility(View.INVISIBLE);
    }

    private void setAlphaCoach() {
        runnerImage.setAlpha((float) 0.6);
    }

    /**
     * Bands include their upper bound: 6 is Walking, 6.1 is FastWalking, 11 is Running, 20 is
     * FastRunning, anything above 20 is UsainRunning, and zero or negative is Standing.
     */
    public void receivesSpeed(double speed) {
        if (speed <= 0) {
            speedEnum = SpeedRunner.Standing;
        } else if (speed <= 6) {
            speedEnum = SpeedRunner.Walking;
        } else if (speed <= 8) {
            speedEnum = SpeedRunner.FastWalking;
        } else if (speed <= 11) {
            speedEnum = SpeedRunner.Running;
        } else if (speed <= 20) {
            speedEnum = SpeedRunner.FastRunning;
        } else {
            speedEnum = SpeedRunner.UsainRunning;
        }
        setAnimationSpeed(speedEnum);
    }

    private void setAnimationSpeed(final SpeedRunner speed) {
        // Runs on the UI thread because it changes views; the lastSpeed check and update also run
        // there, so repeated calls in the same band do nothing.
        activity.runOnUiThread(() -> {
            boolean isDifferent = (lastSpeed == null) || !(lastSpeed == speed);
            if (isDifferent) {
                // multi stays 0 for Standing, which skips the GIF branch below.
                float multi = 0;
                switch (speed) {
                    case Standing:
                        // Restores the standing image only if the GIF was showing.
                        if (!isStandingSet) {
                            runnerImage.setImageResource(mRunnerDataSource.getStandingImage());
                        }
                        isStandingSet = true;
                        break;
                    case Walking:
                        multi = 0.4f;
                        break;
                    case FastWalking:
                        multi = 0.9f;
                        break;
                    case Running:
                        multi = 1.3f;
                        break;
                    case FastRunning:
                        multi = 2f;
                        break;
                    case UsainRunning:
                        multi = 2f;
                        break;
                }
                // Any moving band swaps the GIF in once when leaving Standing and then only
                // changes its playback speed; Running plays at 1.3x, and FastRunning and
                // UsainRunning both play at 2x.
                if (multi > 0f) {
                    if (isStandingSet) {
                        runnerImage.setImageDrawable(gifRunningUser);
                    }
                    isStandingSet = false;
                    gifRunningUser.setSpeed(multi);
                }
            }
            lastSpeed = speed;
        });
    }
}
