/*
 * Typed getters and setters over one SharedPreferences object. Other code must assign it to the
 * public sharedPreferences field before any call, because every method dereferences it. Keys are
 * the names of the SHKeys constants, except the locale, which reads a literal key. Each setter
 * writes one value and calls apply(), so later reads see the new value at once while the disk
 * write happens in the background. Each getter supplies its own default for a key that was never
 * written.
 */
package com.elvotor.moonrunapp.singltons;

import android.content.SharedPreferences;

import com.elvotor.moonrunapp.activities.LocaleManager;

public class SharedManager {

    private static final SharedManager ourInstance = new SharedManager();
    public static final String MyPREFERENCES = "moon_run";

    /**
     * An enum constant's toString() is its declared name, and that name is the stored key.
     * Renaming a constant loses the values saved under the old name; reordering or adding
     * constants changes nothing.
     */
    private enum SHKeys {
        Volume,
        IAT,
        LastWorkoutTab,
        LastGhostSpeed,
        LastTimeOnDuration,
        LastDistanceGoalScreen,
        TutorialRunningScreen,
        PrevConnectedDevice,
        WorkoutCountForRateUs,
        GHOSTSELECTIONOPTION,
        LastGhostRecordSpeed,
        USER_ID,
        SESSION_COUNTER,
        STUDIO_AND_PERSONAL_MODE,
        STUDIO_ID,
        Portrait,
    }

    public SharedPreferences sharedPreferences;

    public static SharedManager getInstance() {
        return ourInstance;
    }

    private SharedManager() {
    }

    public boolean getVolumeStatus() {
        // Volume is the only boolean key here that defaults to true.
        return sharedPreferences.getBoolean(SHKeys.Volume.toString(), true);
    }

    public void setVolume(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHKeys.Volume.toString(), value);
        editor.apply();
    }

    public boolean getIATStatus() {
        return sharedPreferences.getBoolean(SHKeys.IAT.toString(), false);
    }

    public void setIAT(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHKeys.IAT.toString(), value);
        editor.apply();
    }

    public boolean getPortraitStatus() {
        return sharedPreferences.getBoolean(SHKeys.Portrait.toString(), false);
    }

    public void setPortrait(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHKeys.Portrait.toString(), value);
        editor.apply();
    }

    public int getLastWorkoutTabPosition() {
        // The default tab position is 1, not 0, when nothing has been saved.
        return sharedPreferences.getInt(SHKeys.LastWorkoutTab.toString(), 1);
    }

    public void setLastWorkoutTabPosition(int position) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.LastWorkoutTab.toString(), position);
        editor.apply();
    }

    public void setLastGhostSpeed(double speed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The value is stored as a float, so the double comes back with only about seven
        // significant digits.
        editor.putFloat(SHKeys.LastGhostSpeed.toString(), (float) speed);
        editor.apply();
    }

    public float getLastGhostSpeed() {
        // Defaults to 8.0 when no speed has been saved; the record-speed variant below defaults to
        // 0.
        return sharedPreferences.getFloat(SHKeys.LastGhostSpeed.toString(), 8.0f);
    }

    public void setLastGhostRecordSpeed(double speed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(SHKeys.LastGhostRecordSpeed.toString(), (float) speed);
        editor.apply();
    }

    public float getLastGhostRecordSpeed() {
        return sharedPreferences.getFloat(SHKeys.LastGhostRecordSpeed.toString(), 0);
    }

    public boolean isTutorialRunningScreenDisplayed() {
        return sharedPreferences.getBoolean(SHKeys.TutorialRunningScreen.toString(), false);
    }

    public void setTutorialRunningScreenDisplayed(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHKeys.TutorialRunningScreen.toString(), value);
        editor.apply();
    }

    public void setPrevConnectedDeviceName(String deviceName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHKeys.PrevConnectedDevice.toString(), deviceName);
        editor.apply();
    }

    public String getPrevConnectedDeviceName() {
        // Returns null when no device name has been saved, so callers must check before using it.
        return sharedPreferences.getString(SHKeys.PrevConnectedDevice.toString(), null);
    }


    public String getLocale() {
        // Reads the literal key "language_key", which is outside SHKeys and has no setter here;
        // the default is the name of the English constant of LocaleManager.Languages.
        return sharedPreferences.getString("language_key", LocaleManager.Languages.English.toString());
    }

    public void setLastTimeGoalScreen(int duration) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.LastTimeOnDuration.toString(), duration);
        editor.apply();
    }

    public int getLastTimeGoalScreen() {
        // The time goal defaults to 5 here, and the distance goal below defaults to 200.
        return sharedPreferences.getInt(SHKeys.LastTimeOnDuration.toString(), 5);
    }

    public void setLastDistanceGoalScreen(int distance) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.LastDistanceGoalScreen.toString(), distance);
        editor.apply();
    }

    public int getLastDistanceGoalScreen() {
        return sharedPreferences.getInt(SHKeys.LastDistanceGoalScreen.toString(), 200);
    }

    public int getWorkoutCountForRateUs() {
        // Starts at 0; there is no increment method, so callers read the count, change it and
        // write it back through the setter.
        return sharedPreferences.getInt(SHKeys.WorkoutCountForRateUs.toString(), 0);
    }

    public void setWorkoutCountForRateUs(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.WorkoutCountForRateUs.toString(), count);
        editor.apply();
    }

    public void setGhostSelectionOption(String option) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHKeys.GHOSTSELECTIONOPTION.toString(), option);
        editor.apply();
    }

    public String getGhostSelectionOption() {
        // Null until an option is saved, unlike the studio and personal mode string, which
        // defaults to empty.
        return sharedPreferences.getString(SHKeys.GHOSTSELECTIONOPTION.toString(), null);
    }

    public int getUser_Id() {
        // 0 stands for no saved user id; the session counter and the studio id share that default.
        return sharedPreferences.getInt(SHKeys.USER_ID.toString(), 0);
    }

    public void setUser_id(int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.USER_ID.toString(), value);
        editor.apply();
    }

    public int getSessionCounter() {
        return sharedPreferences.getInt(SHKeys.SESSION_COUNTER.toString(), 0);
    }

    public void setSessionCounter(int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.SESSION_COUNTER.toString(), value);
        editor.apply();
    }

    public void setStudioandPersonalMode(String option) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHKeys.STUDIO_AND_PERSONAL_MODE.toString(), option);
        editor.apply();
    }

    public String getStudioandPersonalMode() {
        return sharedPreferences.getString(SHKeys.STUDIO_AND_PERSONAL_MODE.toString(), "");
    }

    public int getStudio_id() {
        return sharedPreferences.getInt(SHKeys.STUDIO_ID.toString(), 0);
    }

    public void setStudio_id(int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHKeys.STUDIO_ID.toString(), value);
        editor.apply();
    }
}
