/*
 * Creates the head and tail RunnerCustomView figures of one racer and forwards setup calls to
 * both. The constructor tints the head red and the tail green, and buildOriginal later makes both
 * backgrounds transparent. buildOriginal has to run before loadOnStart or setCoachViewSettings,
 * because those need the child views it looks up.
 */
package com.elvotor.moonrunapp.race.runner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Holds the head and tail views of a runner.
 */
public class RunnerHelper {
    private RunnerCustomView mRunnerHeadView;
    private RunnerCustomView mRunnerTailView;

    public enum RunnerType {
        User,
        Ghost
    }

    public RunnerHelper(Activity activity, View head, View tail) {
        mRunnerHeadView = new RunnerCustomView(activity, head);
        mRunnerTailView = new RunnerCustomView(activity, tail);
        mRunnerHeadView.setColor(Color.RED);
        mRunnerTailView.setColor(Color.GREEN);
    }

    public RunnerCustomView getHeadView() {
        return mRunnerHeadView;
    }

    public RunnerCustomView getTailView() {
        return mRunnerTailView;
    }


    public void buildOriginal() {
        mRunnerTailView.buildOriginal();
        mRunnerHeadView.buildOriginal();
    }

    public void loadOnStart() {
        mRunnerHeadView.loadOnStart();
        mRunnerTailView.loadOnStart();
    }

    /**
     * Acts on the figure passed in, not on the stored tail, and toggles only its gap label;
     * INVISIBLE keeps its layout space.
     */
    public void showHideTail(RunnerCustomView tail, boolean isVisible) {
        tail.tvGapView.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCoachViewSettings() {
        mRunnerTailView.setCoachViewSettings();
        mRunnerHeadView.setCoachViewSettings();
    }
}
