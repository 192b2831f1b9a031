package com.elvotor.moonrunapp.race.runner;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.singltons.RaceManager;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Moves a runner view along a track by x position and loops its animation, wrapping to the start
 * whenever the target position is not ahead of the runner.
 */
public class TrackRunnerView {

    //Interface

    public interface UserRunnerListener{
        /**
         * Called just before the runner is animated off the end of the track for a lap wrap.
         */
        void userRunnerAboutToFinishLap();
    }

    interface RunnerDataSource {
        GifDrawable getRunnerImage();

        /**
         * Returns a drawable resource id shown while the runner is standing.
         */
        int getStandingImage();
    }

    //Const
    enum SpeedRunner{
        Standing,
        Walking,
        FastWalking,
        Running,
        FastRunning,
        UsainRunning
    }


    //Vars

    private final RunnerDataSource mRunnerDataSource;

    private ImageView imvRunner;
    private View viewRunner;
    public TextView viewGap;
    private View viewTrack;

    private Activity activity;
    private GifDrawable gifRunner;

    public VarHolder varHolder = new VarHolder();

    private SpeedRunner speedEnum = SpeedRunner.Standing;
    //Listener for the UserRunnerView listen to the finish of a lap.
    private UserRunnerListener mUserRunnerDelegate;

    public void setmUserRunnerDelegate(UserRunnerListener mUserRunnerDelegate) {
        this.mUserRunnerDelegate = mUserRunnerDelegate;
    }

    /**
     * the Constructor.
     */
    TrackRunnerView(View root, RunnerDataSource runnerDataSource, Activity activity) {
        this.mRunnerDataSource= runnerDataSource;
        this.activity = activity;

//       Init the views and load their default data
        viewTrack = root.findViewById(R.id.viewTrack);
        viewRunner = root.findViewById(R.id.viewRunner);
        imvRunner = root.findViewById(R.id.imvRunner);
        loadDefaultData();

        //Init the Width of the views
        getSize();
    }
    /**
     * Reads the sizes of the views once they have been laid out.
     */
    private void getSize() {
        //Get real size of track after layout
        viewTrack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                // so we can get the width
                viewTrack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Runs once, since the listener removes itself; until then totalTrackWidth stays
                // 0.
                varHolder.totalTrackWidth= viewTrack.getWidth();
                // One percent of the track width, e.g. a 1080 px track gives 10.8 px per percent.
                varHolder.factorUpon100 = varHolder.totalTrackWidth / 100;
            }
        });

        viewRunner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewRunner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                varHolder.runnerViewSize = viewRunner.getWidth();
                // ghostSpeed is divided by 3.6 to convert km/h to m/s, e.g. 18 km/h becomes 5 m/s.
                float ghostSpeed = (float)  RaceManager.getInstance().raceModel.ghostSpeed;
                varHolder.coverDistanceInSingleSecond = (ghostSpeed / 3.6f);
            }
        });

    }

    /**
     * Loads default data for the view, gif for running animation and initial context.
     */
    private void loadDefaultData() {
        setAnimationSpeed(SpeedRunner.Standing);
        viewRunner.setVisibility(View.INVISIBLE);
        // Must be set before the first non-standing speed is applied, because setAnimationSpeed
        // uses gifRunner.
        gifRunner =  mRunnerDataSource.getRunnerImage();
        viewTrack.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the runner and starts its running loop.
     */
    public void startTheRace() {
        viewRunner.setVisibility(View.VISIBLE);
        alwaysRun();
    }

    /**
     * Maps the received speed to the desired speed of the runner.
     */
    public void receivesSpeed(float speed) {
        // Speed bands have inclusive upper bounds: 6 is Walking, 6.1 is FastWalking, anything
        // above 20 is UsainRunning.
        if (speed <= 0) {
            this.speedEnum = SpeedRunner.Standing;
        }
        else if(speed <= 6){
            this.speedEnum = SpeedRunner.Walking;
        }
        else if(speed <= 8){
            this.speedEnum = SpeedRunner.FastWalking;
        }
        else if(speed <= 11){
            this.speedEnum = SpeedRunner.Running;
        }
        else if(speed <= 20){
            this.speedEnum = SpeedRunner.FastRunning;
        }
        else{
            this.speedEnum = SpeedRunner.UsainRunning;
        }
    }

    /**
     * Whether the runner is currently standing.
     */
    public boolean isGhostRunnerStop() {
        // True only when the last received speed was zero or negative.
        return speedEnum == SpeedRunner.Standing;
    }

    /**
     * Make the ghost runner view more transparent then the user view.
     */
    public void setAlphaGhost() {
        imvRunner.setAlpha(0.6f);
    }



    /**
     * The runner keeps running by rescheduling this method after each animation step, until the
     * screen is closed.
     */
    private void alwaysRun() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        //Set the Runner value with the correct value.
        setAnimationSpeed(speedEnum);

        //if the new calculated ground covered is not identical with the old one
        //then the animation should go as it will be.
        if(varHolder.newGroundCovered != varHolder.lastGroundCovered){

            //Otherwise - if the new ground covered is not ahead of the runner
            //then the lap is finished and the animation
            //should start again from the beginning.
            if(varHolder.newGroundCovered <= viewRunner.getX()) {
                if(mUserRunnerDelegate != null){
                    mUserRunnerDelegate.userRunnerAboutToFinishLap();
                }
                // Distance left to the track end, clamped to 0 if the runner is already past it.
                float newPlace = varHolder.totalTrackWidth - viewRunner.getX();
                if(newPlace < 0){
                    newPlace = 0;
                }
                Log.e("called", "With the anim.");
                // The view animation only draws the runner moving; it does not change its x, which
                // is reset to 0 when the animation ends.
                TranslateAnimation anim = new TranslateAnimation
                        (0f, newPlace, 0f, 0f);
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        activity.runOnUiThread(() -> {
                            viewRunner.clearAnimation();
                            viewRunner.setX(0f);
                            // Puts the gap view back at 0; the half-width value passed here is
                            // unused because move is false.
                            moveGap(false, varHolder.runnerViewSize / 2 * -1, 0);
                        });
                        // The loop continues 200 ms after the wrap, giving 500 ms of animation
                        // plus a 200 ms pause.
                        new Handler().postDelayed(() -> alwaysRun(), 200);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                viewRunner.startAnimation(anim);
                // The gap is kept centred on the runner by offsetting it by half the runner width.
                moveGap(true, viewRunner.getX() - varHolder.runnerViewSize / 2, 200);
            }
            else{
                ObjectAnimator animation = ObjectAnimator.ofFloat(viewRunner, "x", varHolder.newGroundCovered);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1500);
                animation.start();

                // The gap animation has the same 1500 ms duration as the runner so the two stay
                // aligned.
                moveGap(true, varHolder.newGroundCovered - varHolder.runnerViewSize / 2, 1500);
                // The next step is scheduled to match the 1500 ms animation, so each new target is
                // picked up about every 1.5 s.
                new Handler().postDelayed(() -> alwaysRun(), 1500);
            }

            // Recording the target means an unchanged value on the next pass only re-polls and
            // does not restart the animation.
            varHolder.lastGroundCovered = varHolder.newGroundCovered;
        }

        //last option - which mean that only the speed value is changing
        //and put as we understand the running to be the same.
        else{
            // With no new target the loop only re-polls; the speed change itself was already
            // applied at the top of the method.
            new Handler().postDelayed(() -> alwaysRun(), 1500);
        }

    }

    /**
     * When move is false, place and duration are ignored and the gap is snapped to x = 0; nothing
     * happens while viewGap is null.
     */
    private void moveGap(boolean move, float place, int duration) {
        if(viewGap != null) {
            if (!move) {
                viewGap.clearAnimation();
                viewGap.setX(0);
            } else {
                ObjectAnimator animationGap = ObjectAnimator.ofFloat(viewGap, "x", place);
                animationGap.setDuration(duration);
                animationGap.setInterpolator(new LinearInterpolator());
                animationGap.start();
            }
        }
    }

    /**
     * Posted to the UI thread because alwaysRun is also re-entered from Handler callbacks.
     */
    private void setAnimationSpeed(SpeedRunner speed) {
        activity.runOnUiThread(() -> {
            switch (speed){
                case Standing: {
                    imvRunner.setImageResource(mRunnerDataSource.getStandingImage());
                }
                break;

                case Walking: {
                    // GIF playback rates rise with the speed band, from 0.3x when walking to 2.5x
                    // for the fastest band.
                    gifRunner.setSpeed(0.3f);
                    imvRunner.setImageDrawable(gifRunner);
                }
                break;

                case FastWalking: {
                    gifRunner.setSpeed(0.8f);
                    imvRunner.setImageDrawable(gifRunner);
                }
                break;

                case Running: {
                    gifRunner.setSpeed(1.3f);
                    imvRunner.setImageDrawable(gifRunner);
                }
                break;

                case FastRunning: {
                    gifRunner.setSpeed(1.8f);
                    imvRunner.setImageDrawable(gifRunner);
                }
                break;

                case UsainRunning: {
                    gifRunner.setSpeed(2.5f);
                    imvRunner.setImageDrawable(gifRunner);
                }
                break;
            }
        });
    }


    /**
     * Shared layout measurements and progress values; every field stays 0 until layout runs or
     * callers set it.
     */
    public class VarHolder{
        public float totalTrackWidth = 0;
        public float factorUpon100 = 0;
        int runnerViewSize = 0;
        public float newGroundCovered = 0;
        float lastGroundCovered = 0;
        public float coverDistanceInSingleSecond = 0;
        public float overallProgress = 0;
    }

}
