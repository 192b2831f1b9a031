/*
 * Setters for dashboard values, mostly as preformatted strings. Only setOverAllGap takes a raw
 * double, and it returns a SpannableString. The road and won/loss methods take no value, and
 * rotateData takes a direction flag.
 */
package com.elvotor.moonrunapp.listners;

import android.text.SpannableString;

public interface OnDashboardDataListener {
    void setTimeText(String time);

    void setBodyMovment(String body);

    void setHeartRate(String value);

    void setLapDistance(String value);

    void setCalorieRate(String value);

    SpannableString setOverAllGap(double value);

    void setGhostSpeed(String value);

    void setUserSpeed(String value);

    void setRoadStart();

    void setRoadBlank();

    void setRoadFinish();

    void setFullDistanceCovered(String value);

    void setLapCount(String value);

    void rotateData(boolean isRight);

    void setWonLossStatus();
}
