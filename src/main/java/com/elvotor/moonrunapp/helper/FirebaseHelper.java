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


    public String getImageUploadPath() {
        return "/" + FireStoneDocument.User + "/"
                + "0/" + FireStoneDocument.ProfileImages + "/" + System.currentTimeMillis();
    }

    public void openAthleteScreenSignUp(Activity mActivity, Map<String, Object> remoteData) {
        UserDataManager.getInstance().userDataModel.parseUserDataSignUp(remoteData);
        openAthleteScreenWithCheck(mActivity);
    }

    public void openAthleteScreenWithCheck(Activity mActivity) {
        if (UserDataManager.getInstance().isUserFound()) {
            Intent intent = new Intent(mActivity, AthleteProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
        }
    }
}
