/*
 * Positions a runner's head and tail views along the track, either sliding them forward over 1.5
 * seconds or placing them directly. mainViewAnimation gathers one animator per moving view through
 * moveRunner and plays them together in a new AnimatorSet. That set is kept in animatorSet so
 * stopAll can end it, which means mainViewAnimation must have run before stopAll.
 */
package com.elvotor.moonrunapp.race.runner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Control movement of the user on Top of the track.
 */
public class AnimationView {

    //Set. Animation for head\tail runner,
    AnimatorSet animatorSet;

    public void cancel() {
    }

    public void moveRunner(RunnerCustomView runner, ArrayList<Animator> animators, float runnerPX, boolean animate) {

        // Shifts the target by the offset computed in RunnerCustomView's layout listener, so the
        // view's middle rather than its left edge lands on the track position; 300 with an offset
        // of 80 gives x 220.
        runnerPX = runnerPX - runner.mRunnerViewCenterPoint;

        // Only forward movement is animated; everything else jumps directly
        if (!animate || runnerPX <= runner.getView().getX()) {
            runner.getView().setX(runnerPX);
        } else {
            ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(runner.getView(), "x", runnerPX);
            xObjectAnimator.setDuration(1500);
            xObjectAnimator.setInterpolator(new LinearInterpolator());
            animators.add(xObjectAnimator);
        }
        // Records the destination even when only an animator was queued, so the stored x is where
        // the view is heading, not where it is now.
        runner.updateXForAnimation(runnerPX);
    }

    public void mainViewAnimation(double head, RunnerCustomView headView, double tail, RunnerCustomView tailView, boolean animate) {

        ArrayList<Animator> animators = new ArrayList<>();

        moveRunner(tailView, animators, (float) tail, animate);

        moveRunner(headView, animators, (float) head, animate);

        animatorSet = new AnimatorSet();

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void stopAll() {
        animatorSet.end();
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }
}
