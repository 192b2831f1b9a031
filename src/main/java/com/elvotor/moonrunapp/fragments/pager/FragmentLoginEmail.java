/*
 * Signs a user in with email and password against the local database. It also offers a
 * bottom-sheet popup that looks up a password hint by email and birth date. The login button runs
 * validate, then asks DatabaseHelper whether the pair matches. On a match, the user's id and
 * record go into the SharedManager and UserDataManager singletons and the main screen replaces the
 * task. forgotPassword builds the popup, whose PopUpName constructor fills the fragment's etEmail,
 * birthDate, dilaogtitle and btnContinue fields, so popupValidate, updateLabel and the date
 * listener rely on the popup having been built first.
 */
package com.elvotor.moonrunapp.fragments.pager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.dev.Dev;
import com.elvotor.moonrunapp.fragments.SocialFragment;
import com.elvotor.moonrunapp.helper.CommonCode;
import com.elvotor.moonrunapp.popup.BasePopUp;
import com.elvotor.moonrunapp.popup.PopUpResetPassword;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class FragmentLoginEmail extends SocialFragment {
    EditText emailText;
    EditText passwordText;
    Button loginButton;
    Button btnForgotPassword;
    //SQL DATABASE HELPER
    DatabaseHelper db;
    // POPUP
    EditText etEmail;
    EditText birthDate;
    TextInputLayout textinputbd;
    Button btnContinue;
    /**
     * Holds the popup's view binder while the bottom dialog is showing; close resets it to null
     * together with baseBottomDialog.
     */
    PopUpName popUpName;
    TextView dilaogtitle;

    // POPUP - variables
    // Date picker
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Filled by updateLabel with the same yyyy-MM-dd text that is shown in birthDate.
     */
    String dateToSaveDB;
    // POPUP
    BaseBottomDialog baseBottomDialog;
    ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into the inherited mView field, which every findViewById call below reads from.
        mView = inflater.inflate(R.layout.fragment_login_email, container, false);
        trackScreenWithName("FragmentLoginEmail");
        initView();

        //SQL
        db = new DatabaseHelper(getActivity());

        emailText = mView.findViewById(R.id.input_email);
        passwordText = mView.findViewById(R.id.input_password);
        loginButton = mView.findViewById(R.id.login_email_button);
        progressbar = mView.findViewById(R.id.progressBar);
        btnForgotPassword = mView.findViewById(R.id.btnForgotPassword);

        // When Dev.yes() returns true, the fields are prefilled with fixed sample credentials
        // whose format passes validate without typing.
        if (Dev.yes()) {
            emailText.setText("demo.runner@mail.example");
            passwordText.setText("changeme");
        }

        loginButton.setOnClickListener(view -> {
            if (validate()) {
                // Both fields are trimmed for the lookup, while validate measured the untrimmed
                // password, so surrounding spaces count toward the 6 to 12 length check but not
                // toward the match.
                boolean isUserExists =
                        db.checkUserwithEmailandPassword(emailText.getText().toString().trim(),
                                passwordText.getText().toString().trim());
                if (isUserExists) {
                    // The id is looked up again by the trimmed email and then used to load the
                    // full user record into the UserDataManager singleton.
                    int userID = db.getUserId("Users", emailText.getText().toString().trim());
                    UserDataManager.getInstance ().userDataModel = db.findUser (userID);
                    // on success open the main screen as a fresh task
                    SharedManager.getInstance().setUser_id(userID);
                    SharedManager.getInstance().setStudioandPersonalMode("personal");
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the login screens from the back stack, so
                    // pressing back in BaseActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // A failed match leaves both fields as typed so the user can correct them and
                    // try again.
                    showErrorMessage(getString(R.string.loginerror));
                }
            }
        });

        // POP UP
        //  forgot password function
        btnForgotPassword.setOnClickListener(view -> forgotPassword());

        return mView;
    }

    @Override
    public boolean getUserVisibleHint () {
        return super.getUserVisibleHint();
    }

    /**
     * Shows the progress bar and blocks touches through CommonCode. It returns early when the
     * fragment is detached, because CommonCode is given the activity. enableScreenInteraction
     * below undoes both steps.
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

    // POPUP SHOW
    public void forgotPassword() {
        // Any earlier dialog is dismissed first; an exception there is only printed, so a new
        // popup can still open.
        if (baseBottomDialog != null) {
            try {
                baseBottomDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            baseBottomDialog = null;
        }

        baseBottomDialog =
                BottomDialog.create(getFragmentManager())
                        .setViewListener(
                                v -> {
                                    // The view listener runs once the dialog's layout is inflated,
                                    // so the popup fields are bound only from this point on.
                                    popUpName = null;
                                    popUpName = new PopUpName(v);
                                })
                        .setLayoutRes(R.layout.pop_up_update_name)
                        .setCancelOutside(false)
                        .show();
        // Together with setCancelOutside(false), this keeps outside taps and the back button from
        // closing the popup, leaving closing to the popup itself.
        baseBottomDialog.setCancelable(false);
    }

    // Email RESET PASSWORD DETAILS
    private void showSuccessMSG() {
        // anyActivity must be assigned before showPopUp, since no other context is handed to the
        // popup.
        PopUpResetPassword popUpSuccessDone = new PopUpResetPassword();
        popUpSuccessDone.anyActivity = getActivity();
        popUpSuccessDone.showPopUp();
    }

    // Validate email and password fields
    public boolean validate() {
        boolean valid = true;
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches())  {
            emailText.setError(null);
        } else {
            emailText.setError(getString(R.string.valid_email_address));
            valid = false;
        }
        // Length is counted on the raw text, and 6 to 12 characters pass: 'abcdef' passes, while
        // 'abcde' or a 13-character password fails.
        if (!password.isEmpty() && password.length() >= 6 && password.length() <= 12) {
            passwordText.setError(null);
        } else {
            passwordText.setError(getString(R.string.password_length));
            valid = false;
        }
        return valid;
    }

    // Pop UP - Reset Password _ DATEPRICKER - Dialog
    private void updateLabel() {
        // The same yyyy-MM-dd pattern gives both the visible text and dateToSaveDB. Locale.US
        // keeps the digits Western regardless of device language. Picking the fifth day of the
        // third month gives year-03-05.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        birthDate.setText(sdf.format(myCalendar.getTime()));
        String myFormatdbdatesave = "yyyy-MM-dd";
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormatdbdatesave, Locale.US);
        dateToSaveDB = sdf1.format(myCalendar.getTime());
    }
    // Pop UP - Reset Password _ DATEPRICKER - Date Picker query
    final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the third
        // month arrives as 2 and prints as 03.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabel();
    };
    // Pop UP - Reset Password Validate Function
    public boolean popupValidate() {
        // Reads the fields that PopUpName bound, so it only works while the popup is built. The
        // birth date is checked only for being empty.
        boolean valid = true;
        String email = etEmail.getText().toString();
        String bDate = birthDate.getText().toString();
        if (email.isEmpty() || !(Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            etEmail.setError(getString(R.string.valid_email_address));
            valid = false;
        } else {
            etEmail.setError(null);
        }
        if (bDate.isEmpty()) {
            birthDate.setError(getString(R.string.fill_date_birth));
            valid = false;
        } else {
            birthDate.setError(null);
        }
        return valid;
    }

    // Pop UP Class
    private class PopUpName extends BasePopUp implements View.OnClickListener {
        /**
         * Binds the popup layout into the fragment's fields. It reuses the name-update layout by
         * relabelling its field as an email input and revealing the birth date field.
         */
        PopUpName(View v) {
            super(v);
            etEmail = v.findViewById(R.id.etUpdateName);
            birthDate = v.findViewById(R.id.birthDate);
            birthDate.setVisibility(View.VISIBLE);
            dilaogtitle = v.findViewById(R.id.dilaogtitle);
            dilaogtitle.setText(getString(R.string.enterDetails));
            etEmail.setHint(getString(R.string.email));
            birthDate.setHint(getString(R.string.birth_date));
            etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etEmail.setHintTextColor(getResources().getColor(R.color.light_white));
            birthDate.setHintTextColor(getResources().getColor(R.color.light_white));
            btnContinue = v.findViewById(R.id.btnContinue);
            btnContinue.setText(getString(R.string.submit));
            v.findViewById(R.id.btnContinue).setOnClickListener(this);
            // PopUp - dateprciker Click Listener
            birthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker starts on myCalendar and reports back through the fragment's date
                    // listener; a max date of now rules out future birth dates.
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, date, myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dialog.show();
                }
            });
        }

        @Override
        public void onClosePopUp() {
            close();
        }

        @Override
        public void onClick(View view) {
            // A failed check returns early, leaving the popup open with the field errors set.
            if (view.getId() == R.id.btnContinue) {
                if (!popupValidate())
                    return;
                // The hint is looked up by the trimmed email and the yyyy-MM-dd birth date text. A
                // null result shows a toast and keeps the popup open for another try.
                String text = db.getPasswordHint(etEmail.getText().toString().trim(),
                        birthDate.getText().toString().trim());
                if (text != null) {
                    //show in Alert Dialog
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getString(R.string.passwordhintIs));
                    alertDialog.setMessage(text);
                    alertDialog.setPositiveButton(getString(R.string.alertOkButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The alert belongs to the activity, so closing the bottom dialog right after
                    // does not take the hint off screen.
                    alertDialog.show();
                    close();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.CheckDetailsTryAgain), Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void close() {
            // Clearing both references lets the next forgotPassword call skip its dismiss step; a
            // second call here does nothing.
            if (baseBottomDialog != null) {
                baseBottomDialog.dismiss();
                baseBottomDialog = null;
                popUpName = null;
            }
        }
    }
}
