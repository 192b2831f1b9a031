/*
 * Animates three running stats (time, speed and distance) and their labels so that they rotate
 * among their three screen slots, using overlay copies so the real views stay put.
 * onClickRotateAnimate copies each real TextView's text and position onto its ghost and hides the
 * real one. It then measures the ghosts and slides each one to the center of another slot over
 * 1500 ms. After that delay it asks DisplayDataRunning to switch its mode, so the real views can
 * show the new arrangement.
 */
package com.elvotor.moonrunapp.race;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;
import at.wirecube.additiveanimations.additive_animator.AnimationEndListener;

import com.elvotor.moonrunapp.R;

class RotateDataHelper {

    TextView tvTimeAnimate;
    TextView tvTimeLabelAnimate;
    TextView tvUserSpeedAnimate;
    TextView tvSpeedLabelAnimate;
    TextView tvDistanceCoveredAnimate;
    TextView tvDistanceLabelAnimate;

    private DisplayDataRunning displayObj;

    /**
     * The slide animations and the delayed mode switch share this value, so the switch fires as
     * the slides finish.
     */
    private static final long animationDuration = 1500;


    RotateDataHelper(View view, DisplayDataRunning displayObj) {
        this.displayObj = displayObj;
        tvTimeAnimate = view.findViewById(R.id.tvTimeAnimate);
        tvTimeLabelAnimate = view.findViewById(R.id.tvTimeLabelAnimate);

        tvUserSpeedAnimate = view.findViewById(R.id.tvUserSpeedAnimate);
        tvSpeedLabelAnimate = view.findViewById(R.id.tvSpeedLabelAnimate);

        tvDistanceCoveredAnimate = view.findViewById(R.id.tvDistanceCoveredAnimate);
        tvDistanceLabelAnimate = view.findViewById(R.id.tvDistanceLabelAnimate);
    }

    private class ViewRect {
        float x;
        float y;
        float width;
        float height;
        float centerX;
        float centerY;
        TextView textView;

        /**
         * x comes from the on-screen position while y is the parent-relative getY, the same mix
         * copyTextAndPlace uses when it places the ghosts; the centers are derived from these.
         */
        ViewRect(View v) {
            textView = (TextView) v;
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            width = v.getWidth();
            height = v.getHeight();
            x = location[0];
            y = v.getY();

            centerX = x + (width / 2);
            centerY = y + (height / 2);
        }
    }

    private void replaceWithGhostTextView() {

        copyTextAndPlace(displayObj.tvTime, tvTimeAnimate);
        copyTextAndPlace(displayObj.tvTimeLabel, tvTimeLabelAnimate);

        copyTextAndPlace(displayObj.tvUserSpeed, tvUserSpeedAnimate);
        copyTextAndPlace(displayObj.tvSpeedLabel, tvSpeedLabelAnimate);

        copyTextAndPlace(displayObj.tvDistanceCovered, tvDistanceCoveredAnimate);
        copyTextAndPlace(displayObj.tvDistanceLabel, tvDistanceLabelAnimate);
    }

    /**
     * Must run on a thread with a Looper, since the Handler below binds to the calling thread's
     * looper.
     */
    void onClickRotateAnimate(boolean isRightToLeft) {

        replaceWithGhostTextView();

        // All six rects are taken before any slide starts, so every target is a slot's starting
        // position rather than a moving one.
        ViewRect timeViewRect = new ViewRect(tvTimeAnimate);
        ViewRect timeLabelRect = new ViewRect(tvTimeLabelAnimate);

        ViewRect speedLabelRect = new ViewRect(tvSpeedLabelAnimate);
        ViewRect speedRect = new ViewRect(tvUserSpeedAnimate);

        ViewRect distanceCoveredRect = new ViewRect(tvDistanceCoveredAnimate);
        ViewRect distanceLabelRect = new ViewRect(tvDistanceLabelAnimate);


        //animate speed to time
        if (isRightToLeft) {
            // Right to left, each value moves one slot back: speed to time, distance to speed,
            // time to distance; the else branches run the reverse cycle.
            animateRightToLeft(speedRect, timeViewRect, true, false);
            animateRightToLeft(speedLabelRect, timeLabelRect, false, false);
        } else {
            animateRightToLeft(timeViewRect, speedRect, true, false);
            animateRightToLeft(timeLabelRect, speedLabelRect, false, false);
        }

        //animate distance to speed
        if (isRightToLeft) {
            animateRightToLeft(distanceCoveredRect, speedRect, true, true);
            animateRightToLeft(distanceLabelRect, speedLabelRect, false, false);

        } else {
            animateRightToLeft(speedRect, distanceCoveredRect, true, true);
            animateRightToLeft(speedLabelRect, distanceLabelRect, false, false);

        }

        //animate time to distance
        if (isRightToLeft) {
            animateRightToLeft(timeViewRect, distanceCoveredRect, true, true);
            animateRightToLeft(timeLabelRect, distanceLabelRect, false, false);
        } else {
            animateRightToLeft(distanceCoveredRect, timeViewRect, true, true);
            animateRightToLeft(distanceLabelRect, timeLabelRect, false, false);
        }


        //update main UI TextView
        new Handler().postDelayed(() -> {
            if (isRightToLeft) {
                displayObj.updateMode();
            } else {
                displayObj.updateModeRight();
            }
        }, animationDuration);

    }

    /**
     * Hides the source and shows the ghost on top of it with the same text, so the swap can't be
     * seen until the ghost starts moving.
     */
    private void copyTextAndPlace(TextView src, TextView dest) {

        int location[] = new int[2];
        src.getLocationOnScreen(location);
        dest.setX(location[0]);
        dest.setY(src.getY());
        dest.setText(src.getText());
        dest.setVisibility(View.VISIBLE);
        src.setVisibility(View.INVISIBLE);
    }

    private void animateRightToLeft(ViewRect textViewSrc, ViewRect textViewDest, boolean isDisappeared, boolean isRotate) {

        // Centers the moving view on the target's center using the moving view's own size; for a
        // target center x of 300 and a width of 80, the left edge lands at 260.
        float x = textViewDest.centerX - (textViewSrc.width / 2);
        float y = textViewDest.centerY - (textViewSrc.height / 2);

        AdditiveAnimator.animate(textViewSrc.textView)
                .setDuration(animationDuration)
                .x(x)
                .y(y)
                .addEndAction(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(boolean finished) {
                    }
                })
                .start();
    }


}
