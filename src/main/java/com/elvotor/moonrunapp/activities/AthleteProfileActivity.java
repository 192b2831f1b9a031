/*
 * Collects the athlete's profile after sign-up, checks it, and stores it in both unit systems. A
 * tap on the birth-date field opens a date picker whose listener writes the chosen day as text,
 * and the units radio group swaps the height and weight hints. Save runs validate and, only if
 * every field passes, saveProfile. saveProfile converts the typed figures, updates the user row
 * and reloads it into UserDataManager. It then either posts the row to the server with apiCall or
 * calls goNext, which replaces the task with BaseActivity.
 */
package com.elvotor.moonrunapp.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.model.SendUserDataModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.retrofit.RetofitClient;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After sign-up: the athlete's birth date, gender, height, weight and units, stored on the new
 * user (SharedManager USER_ID) with DatabaseHelper.updateUsers; then personal mode and BaseActivity.
 */
public class AthleteProfileActivity extends LocalActivity {
    /**
     * Conversion factors saveProfile uses to fill in whichever units were not typed.
     */
    private static final double LB_PER_KG = 2.20462;
    private static final double CM_PER_INCH = 2.54;

    EditText birthDate;
    RadioGroup rgGender;
    RadioButton rbFemale;
    RadioGroup rgUnits;
    RadioButton rbImperial;
    EditText etHeight;
    EditText etWeight;
    Button btnSave;
    DatabaseHelper db;
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athlete_profile);
        birthDate = findViewById(R.id.birthDate);
        rgGender = findViewById(R.id.rgGender);
        rbFemale = findViewById(R.id.rbFemale);
        rgUnits = findViewById(R.id.rgUnits);
        rbImperial = findViewById(R.id.rbImperial);
        etHeight = findViewById(R.id.etHeight);
        etWeight = findViewById(R.id.etWeight);
        btnSave = findViewById(R.id.btnSave);
        db = new DatabaseHelper(this);

        birthDate.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
            // Birth dates in the future cannot be picked.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
        });
        // The height and weight hints follow the chosen units.
        rgUnits.setOnCheckedChangeListener((group, checkedId) -> updateHints());
        // Called once here because the listener fires only on a change, so the first hints must
        // match the units already checked in the layout.
        updateHints();

        btnSave.setOnClickListener(v -> {
            if (validate())
                saveProfile();
        });
    }

    // Same text form as the password-hint lookup of FragmentLoginEmail: yyyy-MM-dd.
    final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        birthDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(myCalendar.getTime()));
        // Clears the error that validate may have set on an empty date.
        birthDate.setError(null);
    };

    private void updateHints() {
        etHeight.setHint(getString(rbImperial.isChecked() ? R.string.athlete_height_in : R.string.athlete_height_cm));
        etWeight.setHint(getString(rbImperial.isChecked() ? R.string.athlete_weight_lb : R.string.athlete_weight_kg));
    }

    /**
     * Checks every field instead of stopping at the first failure, so all the errors show at once.
     */
    public boolean validate() {
        boolean valid = true;
        if (birthDate.getText().toString().isEmpty()) {
            birthDate.setError(getString(R.string.fill_date_birth));
            valid = false;
        } else {
            birthDate.setError(null);
        }
        // parse yields 0 for empty or non-numeric text, so this one test rejects blanks, text,
        // zero and negative values.
        if (parse(etHeight) <= 0) {
            etHeight.setError(getString(R.string.athlete_height_filled));
            valid = false;
        } else {
            etHeight.setError(null);
        }
        if (parse(etWeight) <= 0) {
            etWeight.setError(getString(R.string.athlete_weight_filled));
            valid = false;
        } else {
            etWeight.setError(null);
        }
        return valid;
    }

    private double parse(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both the metric and the imperial values are stored; the ones not typed are converted.
     */
    private void saveProfile() {
        int userID = SharedManager.getInstance().getUser_Id();
        boolean imperial = rbImperial.isChecked();
        String gender = rbFemale.isChecked() ? "female" : "male";
        double heightValue = parse(etHeight);
        double weightValue = parse(etWeight);

        // A metric height of 180 gives 180 / 2.54 = 70.87, rounded to 71 inches and stored as
        // 5'11" next to 180 cm. An imperial 70 gives 70 inches, 5'10", and round(177.8) = 178 cm.
        long heightInches = Math.round(imperial ? heightValue : heightValue / CM_PER_INCH);
        int heightCm = (int) Math.round(imperial ? heightValue * CM_PER_INCH : heightValue);
        String heightImperial = (heightInches / 12) + "'" + (heightInches % 12) + "\"";
        int weightKg = (int) Math.round(imperial ? weightValue / LB_PER_KG : weightValue);
        // Pounds keep one decimal: 70 kg gives round(70 × 2.20462 × 10) / 10 = 154.3 lb. A typed
        // 154 lb is kept as it is and becomes round(69.85) = 70 kg.
        double weightImperial = imperial ? weightValue : Math.round(weightValue * LB_PER_KG * 10) / 10.0;

        db.updateUsers(new UserDataModel(userID, birthDate.getText().toString(), gender, heightCm,
                heightImperial, weightKg, weightImperial, imperial ? "imperial" : "metric"));
        // Reloaded from the table so that the held model carries every column of the row, which
        // apiCall then sends.
        UserDataManager.getInstance().userDataModel = db.findUser(userID);
        // Marks the user as personal rather than studio; FinishViewActivity sends this mode as the
        // user type of each session.
        SharedManager.getInstance().setStudioandPersonalMode("personal");

        // As the studio path sends its studio: only when the server's api_status is enabled, and
        // the app goes on whatever the server answers.
        if (UserDataManager.getInstance().generalData.status)
            apiCall();
        else
            goNext();
    }

    public void apiCall() {
        SendUserDataModel model = new SendUserDataModel(UserDataManager.getInstance().userDataModel);
        model.setStaticPassword("STATIC_PASSWORD_PLACEHOLDER");
        model.setStaticEmail("app-user@studio.example");
        model.setUserType("personal");
        RetofitClient.getApiService().saveUserDetails("application/json", model).enqueue(new Callback<SendUserDataModel>() {
            @Override
            public void onResponse(Call<SendUserDataModel> call, Response<SendUserDataModel> response) {
                // Any answer leads on, error codes included, and so does a failure below.
                goNext();
            }

            @Override
            public void onFailure(Call<SendUserDataModel> call, Throwable t) {
                t.printStackTrace();
                goNext();
            }
        });
    }

    public void goNext() {
        Intent intent = new Intent(this, BaseActivity.class);
        // Clearing the task stops Back from returning to the sign-up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
