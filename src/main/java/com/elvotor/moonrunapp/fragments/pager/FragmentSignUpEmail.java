/*
 * Registers a new user in the local database from an email sign-up form. The button runs validate,
 * which sets or clears an error on each of the five fields, and only a fully valid form reaches
 * insertUser. insertUser refuses an email that checkUserWithEmail reports as present. Otherwise it
 * builds a UserDataModel, keeps it in the UserDataManager singleton, inserts it and saves the
 * returned id in SharedManager, and then goNextActivity opens the profile screen.
 */
package com.elvotor.moonrunapp.fragments.pager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.AthleteProfileActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.SocialFragment;
import com.elvotor.moonrunapp.helper.CommonCode;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FragmentSignUpEmail extends SocialFragment {

    EditText emailText;
    EditText passwordText;
    EditText retypePasswordText;
    EditText passwordHintText;
    EditText fullNameText;
    Button btnSignUp;
    ProgressBar progressbar;
    //SQL
    DatabaseHelper db;
    String newDateStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_signup_email, container, false);
        trackScreenWithName("FragmentSignUpEmail");
        initView();

        emailText = mView.findViewById(R.id.input_email);
        passwordText = mView.findViewById(R.id.input_password);
        retypePasswordText = mView.findViewById(R.id.input_repassword);
        fullNameText = mView.findViewById(R.id.input_fullname);
        passwordHintText = mView.findViewById(R.id.input_hint);
        btnSignUp = mView.findViewById(R.id.btnSignUp);
        progressbar = mView.findViewById(R.id.progressBar);

        btnSignUp.setOnClickListener(view -> {
            if (validate())
                insertUser();
        });
        return mView;
    }

    /**
     * Shows the progress bar and blocks touches. It returns early when detached because CommonCode
     * is given the activity, and enableScreenInteraction reverses both steps.
     */
    private void disableInteractionAndHideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        progressbar.setVisibility(View.VISIBLE);
        CommonCode.getInstance().hideKeyboard(getActivity());
        CommonCode.getInstance().enableScreenInteraction(false, getActivity());
    }

    private void enableScreenInteraction() {
        if (getActivity() == null) {
            return;
        }
        progressbar.setVisibility(View.GONE);
        CommonCode.getInstance().enableScreenInteraction(true, getActivity());
    }

    public boolean validate() {
        // Every check runs even after a failure, so all field errors appear together.
        boolean valid = true;
        String email = emailText.getText().toString();
        // The passwords are checked as they are stored, without the spaces around them.
        String password = passwordText.getText().toString().trim();
        String repassword = retypePasswordText.getText().toString().trim();
        String fullName = fullNameText.getText().toString();
        String passwordhint = passwordHintText.getText().toString();

        // Check if a valid email is entered or not
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(null);
        } else {
            emailText.setError(getString(R.string.valid_email_address));
            valid = false;
        }

        // Check if values for Password is entered or not
        if (!password.isEmpty() && password.length() >= 6 && password.length() <= 12) {
            passwordText.setError(null);
        } else {
            passwordText.setError(getString(R.string.password_length));
            valid = false;
        }

        // Check if values for RePassword is entered or not
        if (!repassword.isEmpty() && repassword.equals(password)) {
            retypePasswordText.setError(null);
        } else {
            retypePasswordText.setError(getString(R.string.password_not_match));
            valid = false;
        }

        // Check if values for password hint is entered or not
        if (passwordhint.isEmpty()) {
            passwordHintText.setError(getString(R.string.hintFilledError));
            valid = false;
        } else {
            passwordHintText.setError(null);
        }

        // Check if values for name is entered or not
        if (fullName.isEmpty()) {
            fullNameText.setError(getString(R.string.name_filled));
            valid = false;
        } else {
            fullNameText.setError(null);
        }
        return valid;
    }

    public void insertUser() {
        Date datetime = new Date();
        // The creation stamp uses a 12-hour clock with an English AM/PM marker, so 14:05 becomes
        // 02:05 PM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
        String currentDate = simpleDateFormat.format(datetime);
        // A fresh DatabaseHelper is made on each call from the current activity.
        db = new DatabaseHelper(getActivity());
        if (!db.checkUserWithEmail(emailText.getText().toString().trim())) {
            UserDataManager.getInstance().userDataModel = new UserDataModel(fullNameText.getText().toString().trim(),
                    emailText.getText().toString().trim(), passwordText.getText().toString().trim(),
                    currentDate,0.9, passwordHintText.getText().toString().trim());

            // The long row id returned by the insert is narrowed to int for SharedManager.
            long newUserId = db.insertNewUsers(UserDataManager.getInstance().userDataModel);
            SharedManager.getInstance().setUser_id((int) newUserId);
            Log.e("name", UserDataManager.getInstance().userDataModel.getName());
            goNextActivity();
        }  else {
            // Nothing is inserted, and the user stays on the form with the error shown on the
            // email field.
            emailText.setError(getString(R.string.email_already_registered));
        }
    }

    private void updateName(Map<String, Object> userDataModel, String name) {
    }

    public void goNextActivity(){
        // The host activity is finished after starting the profile screen, so back does not return
        // to sign-up; getActivity() must be attached at this point.
        Intent intostart = new Intent(getActivity(), AthleteProfileActivity.class);
        startActivity(intostart);
        getActivity().finish();
    }
}
