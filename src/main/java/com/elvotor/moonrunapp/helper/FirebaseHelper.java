/*
 * Holds Firebase path names and sends the user to the athlete profile screen once UserDataManager
 * reports a user. The sign-up entry first parses the remote data into the shared user model, then
 * runs the same check as the plain entry.
 */
package com.elvotor.moonrunapp.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.AthleteProfileActivity;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.Map;

public class FirebaseHelper {

    public static String AppDataGeneral = "App_Data/General";

    private static final FirebaseHelper ourInstance = new FirebaseHelper();

    public static FirebaseHelper getInstance() {
        return ourInstance;
    }

    private FirebaseHelper() {

    }

    public interface FireStoneDocument {
        String ProfileImages = "ProfileImages";
        String Sessions = "Sessions";
        String Tutorials = "Tutorials";
        String Devices = "Devices";
        String Statistics = "Statistics";
        String User = "Users";
        String SupportedApps = "Supported_Apps";
        String MaleWorldRecords = "maleWorldRecords";
        String FemaleWorldRecords = "femaleWorldRecords";
    }


    /**
     * Builds "/Users/0/ProfileImages/" followed by the current time in milliseconds, so each
     * upload gets its own name unless two uploads happen in the same millisecond.
     */
    public String getImageUploadPath() {
        return "/" + FireStoneDocument.User + "/"
                + "0/" + FireStoneDocument.ProfileImages + "/" + System.currentTimeMillis();
    }

    public void openAthleteScreenSignUp(Activity activity, Map<String, Object> remoteData) {
        UserDataManager.getInstance().userDataModel.parseUserDataSignUp(remoteData);
        openAthleteScreenWithCheck(activity);
    }

    public void openAthleteScreenWithCheck(Activity activity) {
        if (UserDataManager.getInstance().isUserFound()) {
            Intent intent = new Intent(activity, AthleteProfileActivity.class);
            // CLEAR_TASK together with NEW_TASK replaces the whole back stack, so pressing Back on
            // the profile does not return to the calling screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
        }
    }
}
