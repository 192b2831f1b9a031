/*
 * Collects a studio's name, address, city, country, phone, password and email, checks them, and
 * saves them as a local studio-owner row before going to the main screen. If SharedManager already
 * holds a non-zero studio id, onCreate refills the fields from the database after a one-second
 * loading spinner. On submit, validate must pass first; the row is then updated when one exists
 * for the stored id and inserted otherwise, and an insert also stores the new id. When the general
 * data status flag is set, the row is also posted to the server. Either way goNext runs only if
 * the local row can be read back; otherwise a toast shows.
 */
package com.elvotor.moonrunapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.model.StudioDetailsModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.retrofit.ApiService;
import com.elvotor.moonrunapp.retrofit.RetofitClient;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class StudioFormActivity extends LocalActivity{
    TextView tvTitle;
    ImageView navLeftImage, navRightImage;
    TextView tvSensorBattery;
    Button navLanguage;
    Button submit;
    EditText studioName;
    EditText address;
    EditText country;
    EditText city;
    EditText phoneNumber;
    EditText password;
    EditText rePassword;
    EditText studioEmail;
    boolean isShow = false;
    private ProgressDialog mProgressDialog;
    private CountryPicker countryPicker;
    DatabaseHelper db;
    /**
     * Current loading spinner, or null when none is shown; stopHud relies on this to do nothing
     * when called twice.
     */
    private KProgressHUD hud = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonClass decides whether this is a tablet: tablets are locked to landscape and phones
        // to portrait.
        setRequestedOrientation(CommonClass.getInstance().isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The form runs without the status bar and keeps the screen awake while it is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_studio_form);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.studioDetails));
        navLeftImage = findViewById(R.id.navLeftImage);
        navRightImage = findViewById(R.id.navRightImage);
        tvSensorBattery = findViewById(R.id.tvSensorBattery);
        navLanguage = findViewById(R.id.navLanguage);
        tvSensorBattery.setText("");
        // The shared top bar's side images and language button have no use on this form, so they
        // are hidden with INVISIBLE and keep their space in the layout.
        navLeftImage.setVisibility(View.INVISIBLE);
        navRightImage.setVisibility(View.INVISIBLE);
        navLanguage.setVisibility(View.INVISIBLE);
        studioName = findViewById(R.id.studio_name);
        address = findViewById(R.id.address);
        country = findViewById(R.id.country);
        city = findViewById(R.id.city);
        password = findViewById(R.id.password);
        phoneNumber = findViewById(R.id.phone_number);
        rePassword = findViewById(R.id.re_password);
        studioEmail = findViewById(R.id.studio_email);
        submit = findViewById(R.id.btnSignUp);
        // Every save, lookup and read-back below goes through this helper.
        db = new DatabaseHelper(this);
        // A stored id of 0 means no studio has been saved yet, so the form starts empty; any other
        // id means it is filled from the database.
        if (SharedManager.getInstance().getStudio_id() != 0) {
            showHud();
            // The no-argument Handler posts to the main looper that runs onCreate, so the Runnable
            // may set the fields directly after the one-second spinner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopHud();
                    setStudioDetails();
                }
            }, 1000);
        }

        // The country is chosen from a picker rather than typed; showPicker writes the chosen name
        // into this field.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryPicker picker = CountryPicker.newInstance(getString(R.string.selectCountry));
                showPicker(picker);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved while any field fails; validate has already marked each bad
                // field with an error.
                if (validate()) {
                    // An existing row for the stored id means update; otherwise insertStudio adds
                    // one and stores its new id, so the read-backs below find it.
                    if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null)
                        updateStudio();
                    else
                        insertStudio();
                    // With the status flag set, navigation waits for the server call's callbacks;
                    // without it, the local row alone decides.
                    if (UserDataManager.getInstance().generalData.status)
                        apiCall();
                    else {
                        // The row is read back by the stored id to confirm the save before leaving
                        // the form.
                        if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null) {
                            goNext();
                        } else {
                            Toast.makeText(StudioFormActivity.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks every field without stopping at the first failure, so all errors show at once, and
     * clears any earlier error on fields that now pass. Every text field must be non-empty, the
     * password must have at least 6 characters, the repeat must equal it exactly, and the email
     * must match Android's EMAIL_ADDRESS pattern. For example, a password of "abc12" has 5
     * characters and fails; the repeat also fails only if it differs from it.
     */
    public boolean validate() {
        boolean isValid = true;
        String city_title = city.getText().toString();
        String pass = password.getText().toString();
        String rePass = rePassword.getText().toString();
        String studio_name = studioName.getText().toString();
        String country_title = country.getText().toString();
        String number = phoneNumber.getText().toString();
        String add = address.getText().toString();
        String email = studioEmail.getText().toString();

        if (studio_name.isEmpty()) {
            studioName.setError(getString(R.string.name_filled));
            isValid = false;
        } else {
            studioName.setError(null);
        }

        if (add.isEmpty()) {
            address.setError(getString(R.string.address_filled));
            isValid = false;
        } else {
            address.setError(null);
        }

        if (city_title.isEmpty()) {
            city.setError(getString(R.string.city_filled));
            isValid = false;
        } else {
            city.setError(null);
        }

        if (country_title.isEmpty()) {
            country.setError(getString(R.string.country_filled));
            isValid = false;
        } else {
            country.setError(null);
        }

        if (number.isEmpty()) {
            phoneNumber.setError(getString(R.string.number_filled));
            isValid = false;
        } else {
            phoneNumber.setError(null);
        }

        // An empty password also fails the length test, so 6 characters is the single rule that
        // applies.
        if (pass.isEmpty() || pass.length() < 6) {
            password.setError(getString(R.string.studioPasswordError));
            isValid = false;
        } else {
            password.setError(null);
        }

        // The comparison is exact, so a difference in letter case or spacing counts as a mismatch.
        if (rePass.isEmpty() || !rePass.equals(pass)) {
            rePassword.setError(getString(R.string.password_not_match));
            isValid = false;
        } else {
            rePassword.setError(null);
        }

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            studioEmail.setError(getString(R.string.valid_email_address));
            isValid = false;
        } else {
            studioEmail.setError(null);
        }

        return isValid;
    }

    /**
     * Shows the country picker dialog and attaches a listener that copies the chosen country name
     * into the country field and closes the picker.
     */
    private void showPicker(final CountryPicker picker) {
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips whether the keyboard is shown, and the listener flips it again
        // after a country is chosen.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // Locale.setDefault changes the default for the whole process, so any later formatting
        // that uses the default locale is in English too.
        Locale.setDefault(Locale.ENGLISH);

        CountryPickerListener listener = new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                country.setText(name);
                picker.dismiss();

                //opening keyboard again
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        };

        //Set listener to picker
        picker.setListener(listener);
    }

    /**
     * Sends the stored studio row to the server as JSON through Retrofit's asynchronous enqueue.
     * On Android, Retrofit delivers the callbacks on the main thread, so they can navigate or show
     * a toast directly.
     */
    public void apiCall() {
        ApiService apiService = RetofitClient.getApiService();
        StudioDetailsModel model = db.getStudioOwner(1);
        model.setStaticPassword("STATIC_PASSWORD_PLACEHOLDER");
        model.setStaticEmail("app-user@studio.example");
        // The request marks the account type as a studio.
        model.setUserType("studio");
        Call<StudioDetailsModel> api = apiService.getStudioDetails("application/json", model);
        api.enqueue(new Callback<StudioDetailsModel>() {
            @Override
            public void onResponse(Call<StudioDetailsModel> call, Response<StudioDetailsModel> response) {
                // An unsuccessful HTTP response is taken as a failure, so the saved local row still
                // moves the user on.
                if (response.isSuccessful()) {
                    if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null) {
                        goNext();
                    } else {
                        Toast.makeText(StudioFormActivity.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<StudioDetailsModel> call, Throwable t) {
                // A network or conversion error ends the same way as a rejected response: the user
                // moves on if the local row exists.
                t.printStackTrace();
                if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null) {
                    goNext();
                } else {
                    Toast.makeText(StudioFormActivity.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates and shows a spinner that cannot be cancelled, with the loading label, and stores it
     * in hud for stopHud; an exception is only logged.
     */
    public void showHud() {
        try {
            String msg = getString(R.string.loading);
            hud = KProgressHUD.create(StudioFormActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the spinner only if it is showing, and always clears hud so that later calls do
     * nothing.
     */
    public void stopHud() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
            hud = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a row from the current field text and inserts it. The id returned by the insert, a
     * long, is cast to int and stored as the studio id, which later decides between update and
     * insert.
     */
    public void insertStudio() {
        StudioDetailsModel studioDetailsModel = new StudioDetailsModel();
        studioDetailsModel.setName(studioName.getText().toString());
        studioDetailsModel.setAddress(address.getText().toString());
        studioDetailsModel.setCity(city.getText().toString());
        studioDetailsModel.setCountry(country.getText().toString());
        studioDetailsModel.setNumber(phoneNumber.getText().toString());
        studioDetailsModel.setPassword(password.getText().toString());
        studioDetailsModel.setEmail(studioEmail.getText().toString());
        long studio_id = db.insertStudioOwner(studioDetailsModel);
        SharedManager.getInstance().setStudio_id((int) studio_id);
    }

    /**
     * Writes the current field text over the row whose id is the stored studio id; the stored id
     * itself is not changed.
     */
    public void updateStudio() {
        StudioDetailsModel studioDetailsModel = new StudioDetailsModel();
        studioDetailsModel.setStudioID(SharedManager.getInstance().getStudio_id());
        studioDetailsModel.setName(studioName.getText().toString());
        studioDetailsModel.setAddress(address.getText().toString());
        studioDetailsModel.setCity(city.getText().toString());
        studioDetailsModel.setCountry(country.getText().toString());
        studioDetailsModel.setNumber(phoneNumber.getText().toString());
        studioDetailsModel.setPassword(password.getText().toString());
        studioDetailsModel.setEmail(studioEmail.getText().toString());
        db.updateStudio(studioDetailsModel);
    }

    /**
     * Runs only when a row exists for the stored id. The repeat box gets the same saved password
     * as the password box, so validate passes without retyping it.
     */
    public void setStudioDetails() {
        if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null) {
            StudioDetailsModel studioDetailsModel = db.getStudioOwner(1);
            studioName.setText(studioDetailsModel.getName());
            address.setText(studioDetailsModel.getAddress());
            city.setText(studioDetailsModel.getCity());
            country.setText(studioDetailsModel.getCountry());
            phoneNumber.setText(studioDetailsModel.getNumber());
            password.setText(studioDetailsModel.getPassword());
            rePassword.setText(studioDetailsModel.getPassword());
            studioEmail.setText(studioDetailsModel.getEmail());

            // Each cursor is moved to the end of its restored text so the user can continue typing
            // there.
            studioName.setSelection(studioName.getText().length());
            address.setSelection(address.getText().length());
            city.setSelection(city.getText().length());
            country.setSelection(country.getText().length());
            phoneNumber.setSelection(phoneNumber.getText().length());
            password.setSelection(password.getText().length());
            rePassword.setSelection(rePassword.getText().length());
            studioEmail.setSelection(studioEmail.getText().length());
        }
    }

    /**
     * Switches the app to studio mode as user 1, makes sure user row 1 exists and has a sign-up
     * date, and loads that row into UserDataManager. It then starts BaseActivity.
     */
    public void goNext() {
        Date currentTime = new Date();
        // Formats the time as day/month/year with a 12-hour clock and an AM/PM marker, using the
        // English locale so the marker is not translated.
        String date = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH).format(currentTime);
        SharedManager.getInstance().setStudioandPersonalMode("studio");
        SharedManager.getInstance().setUser_id(1);
        Intent mainActivity = new Intent(StudioFormActivity.this, BaseActivity.class);
        UserDataModel userData;
        // A fresh install has no Users row 1 yet: it is made for the studio, which keeps its runs
        // and totals on it.
        if (db.findUser(1) == null) {
            db.insertNewUsers(new UserDataModel(studioName.getText().toString(), studioEmail.getText().toString(), null, date, 0.9, null));
        }
        // Handles a user row 1 that exists without a sign-up date: only the date is written, keyed
        // by id 1.
        if (db.findUser(1) != null && db.findUser(1).getSignUpDate() == null) {
            userData = new UserDataModel(1, date);
            UserDataManager.getInstance().userDataModel = userData;
            db.updateUserSignUpDate(UserDataManager.getInstance().userDataModel);
        }
        // The row is reloaded after any insert or date update, so the manager holds the stored
        // values.
        userData = db.findUser(1);
        UserDataManager.getInstance().userDataModel = userData;
        // CLEAR_TASK together with NEW_TASK removes this form and everything under it, so Back
        // from BaseActivity does not return here.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
    }
}
