/*
 * Robolectric tests of the account flows, driven through the real screens: sign-up, log-in,
 * forgotten password, the studio form and a returning user. Each test reaches its state through
 * AppFlows. It then checks the rows read back through DatabaseHelper, the mode and ids in
 * SharedManager, and the user held by UserDataManager. Where StubServer is started, it also checks
 * the JSON bodies the server received. Tests that need the server wait for the launcher's start-up
 * load to set generalData.status before acting. That flag is reset around every test.
 */
package com.elvotor.moonrunapp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.AthleteProfileActivity;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.StudioFormActivity;
import com.elvotor.moonrunapp.activities.WelcomeActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.navigation.RunContainerFragment;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.elvotor.moonrunapp.stubs.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // The singleton outlives a test; each test starts as a fresh install would.
        UserDataManager.getInstance().generalData.status = false;
    }

    @After
    public void tearDown() {
        StubServer.stop();
        UserDataManager.getInstance().generalData.status = false;
    }

    private static String mode() {
        return SharedManager.getInstance().getStudioandPersonalMode();
    }

    /**
     * Returns null when the field shows no error, else its text, so it compares directly with a
     * string from R.string.
     */
    private static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Signs up through the welcome screen, then logs out as the settings screen does. */
    private static void register(String email, String password) {
        AppFlows.signUp(AppFlows.launch(), email, password);
        // AppFlows.signUp has already taken the started profile screen, so later
        // getNextStartedActivity checks see only what happens after this. A user id of 0 stands
        // for being logged out.
        SharedManager.getInstance().setUser_id(0);
    }

    /**
     * Changes only the email and both password fields, so the hint and full name the caller typed
     * once stay in place across attempts.
     */
    private static void trySignUp(View page, String email, String password, String retyped) {
        AppFlows.type(page, R.id.input_email, email);
        AppFlows.type(page, R.id.input_password, password);
        AppFlows.type(page, R.id.input_repassword, retyped);
        page.findViewById(R.id.btnSignUp).performClick();
        AppFlows.idle(100);
    }

    /** Types the email and password on the welcome screen's log-in page and taps log in. */
    private static View logIn(String email, String password) {
        // Launches a fresh welcome screen on each call and shows pager page 1, the log-in page.
        View page = AppFlows.page(AppFlows.launch(), 1);
        AppFlows.type(page, R.id.input_email, email);
        AppFlows.type(page, R.id.input_password, password);
        page.findViewById(R.id.login_email_button).performClick();
        AppFlows.idle(100);
        return page;
    }

    @Test
    public void signUpStoresTheUserAndPostsItWhenTheServerIsEnabled() throws Exception {
        StubServer.start();
        WelcomeActivity welcome = AppFlows.launch();
        // Waiting here lets the start-up load end first, so the saved profile goes to the stub
        // server before the home screen opens.
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.status);
        AthleteProfileActivity profile = AppFlows.signUp(welcome, "ann@run.example", "secret12");
        assertEquals("Ann Runner", db.findUser(SharedManager.getInstance().getUser_Id()).getName());

        AppFlows.type(profile.getWindow().getDecorView(), R.id.birthDate, "1990-02-03");
        AppFlows.type(profile.getWindow().getDecorView(), R.id.etHeight, "170");
        AppFlows.type(profile.getWindow().getDecorView(), R.id.etWeight, "60");
        profile.findViewById(R.id.btnSave).performClick();
        // Waiting on isFinishing lets the server's answer, which arrives on another thread, come
        // in before the home screen is looked for.
        AppFlows.waitFor(profile::isFinishing);
        AppFlows.next(BaseActivity.class);
        assertEquals("personal", mode());
        assertEquals("ann@run.example", UserDataManager.getInstance().userDataModel.getEmail());
        JsonObject sent = StubServer.getPersonalUsers().get(0);
        assertEquals("ann@run.example", sent.get("email").getAsString());
        assertEquals("1990-02-03", sent.get("birthdate").getAsString());
        assertEquals("personal", sent.get("user_type").getAsString());
    }

    @Test
    public void signUpRefusesATakenEmailAMismatchAndAShortPassword() {
        // The email is registered first so the first attempt hits the taken-email check. Each
        // later attempt repairs the previous fault and brings a new one, and each error lands on
        // its own field.
        register("bo@run.example", "secret12");
        View page = AppFlows.page(AppFlows.launch(), 2);
        AppFlows.type(page, R.id.input_hint, "my cat");
        AppFlows.type(page, R.id.input_fullname, "Cy Runner");
        trySignUp(page, "bo@run.example", "secret12", "secret12");
        assertEquals(page.getContext().getString(R.string.email_already_registered), error(page, R.id.input_email));
        trySignUp(page, "cy@run.example", "secret12", "secret13");
        assertEquals(page.getContext().getString(R.string.password_not_match), error(page, R.id.input_repassword));
        // "abc" has three characters, while the eight-character "secret12" passed the length check
        // above.
        trySignUp(page, "cy@run.example", "abc", "abc");
        assertEquals(page.getContext().getString(R.string.password_length), error(page, R.id.input_password));
        assertFalse(db.checkUserWithEmail("cy@run.example"));
        assertEquals(0, SharedManager.getInstance().getUser_Id());
        // The profile screen that register started was already taken by AppFlows.next, so any
        // intent here would come from one of the three refused attempts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logInOpensTheHomeScreenWithTheUserOrShowsLoginError() {
        register("ann@run.example", "secret12");
        // A password one character off keeps the user on the log-in page, with tvErrorMessage
        // shown and no activity started. The right password then opens the home screen with that
        // user loaded.
        View page = logIn("ann@run.example", "secret13");
        TextView message = page.findViewById(R.id.tvErrorMessage);
        assertEquals(page.getContext().getString(R.string.loginerror), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        logIn("ann@run.example", "secret12");
        AppFlows.next(BaseActivity.class);
        assertEquals("ann@run.example", UserDataManager.getInstance().userDataModel.getEmail());
        assertEquals("personal", mode());
    }

    @Test
    public void signUpStoresThePasswordOnlyAsASaltedHash() {
        // Two users share one password. The stored values must not contain the plain text and must
        // differ from each other, which a per-user salt gives and a plain hash would not.
        register("ann@run.example", "secret12");
        register("bo@run.example", "secret12");
        List<String> stored = new ArrayList<>();
        try (Cursor rows = db.getReadableDatabase().rawQuery("SELECT password FROM Users", null)) {
            while (rows.moveToNext()) stored.add(rows.getString(0));
        }
        assertEquals(2, stored.size());
        assertFalse(stored.get(0).contains("secret12"));
        assertFalse(stored.get(0).equals(stored.get(1)));
    }

    @Test
    public void logInLoadsTheUserWithExactlyThatEmail() {
        register("joann@run.example", "secret12");
        register("ann@run.example", "secret12");
        logIn("ann@run.example", "secret12");
        AppFlows.next(BaseActivity.class);
        assertEquals("ann@run.example", UserDataManager.getInstance().userDataModel.getEmail());
    }

    @Test
    public void aPasswordWithSpacesAroundItLogsIn() {
        // Passes only if sign-up and log-in treat the leading and trailing spaces the same way,
        // keeping them in both or trimming them in both.
        register("ann@run.example", " secret1 ");
        logIn("ann@run.example", " secret1 ");
        AppFlows.next(BaseActivity.class);
    }

    @Test
    public void forgotPasswordShowsTheHintForEmailAndBirthDate() {
        // openHomeAsNewUser stores the hint "my cat" and the birth date 1990-02-03. Setting the
        // user id to 0 then logs that user out.
        AppFlows.openHomeAsNewUser("ann@run.example");
        SharedManager.getInstance().setUser_id(0);
        WelcomeActivity welcome = AppFlows.launch();
        AppFlows.page(welcome, 1).findViewById(R.id.btnForgotPassword).performClick();
        AppFlows.idle(100);
        View sheet = ((DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("bottom_dialog")).getView();
        AppFlows.type(sheet, R.id.etUpdateName, "ann@run.example");
        // A birth date one day off must give the retry toast, not the hint.
        AppFlows.type(sheet, R.id.birthDate, "1990-02-04");
        sheet.findViewById(R.id.btnContinue).performClick();
        AppFlows.idle(100);
        assertEquals(welcome.getString(R.string.CheckDetailsTryAgain), ShadowToast.getTextOfLatestToast());

        // Same sheet, now with the stored date; the hint comes back as the message of an
        // AlertDialog.
        AppFlows.type(sheet, R.id.birthDate, "1990-02-03");
        sheet.findViewById(R.id.btnContinue).performClick();
        AppFlows.idle(100);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("my cat", shadowOf(hint).getMessage().toString());
    }

    @Test
    public void studioFormValidatesStoresAndPostsTheStudioThenOpensStudioMode() throws Exception {
        StubServer.start();
        WelcomeActivity welcome = AppFlows.launch();
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.status);
        welcome.findViewById(R.id.btnStudioMode).performClick();
        StudioFormActivity form = AppFlows.next(StudioFormActivity.class);
        View root = form.getWindow().getDecorView();
        // The first submit has an empty name and address, a three-character password with a
        // different retyped one, and an email with nothing after "@". Each field shows its own
        // error and nothing is stored.
        AppFlows.type(root, R.id.password, "abc");
        AppFlows.type(root, R.id.re_password, "abd");
        AppFlows.type(root, R.id.studio_email, "gym@");
        form.findViewById(R.id.btnSignUp).performClick();
        AppFlows.idle(100);
        assertEquals(form.getString(R.string.name_filled), error(root, R.id.studio_name));
        assertEquals(form.getString(R.string.address_filled), error(root, R.id.address));
        assertEquals(form.getString(R.string.studioPasswordError), error(root, R.id.password));
        assertEquals(form.getString(R.string.password_not_match), error(root, R.id.re_password));
        assertEquals(form.getString(R.string.valid_email_address), error(root, R.id.studio_email));
        assertNull(db.getStudioOwner(1));

        // fillStudioForm overwrites every field, including those typed above, with one valid
        // studio.
        AppFlows.fillStudioForm(root);
        form.findViewById(R.id.btnSignUp).performClick();
        // The server's answer comes on another thread, which then starts the home screen.
        BaseActivity home = AppFlows.next(BaseActivity.class);
        assertEquals("studio", mode());
        assertEquals("Moon Gym", db.getStudioOwner(SharedManager.getInstance().getStudio_id()).getName());
        JsonObject sent = StubServer.getStudios().get(0);
        assertEquals("Moon Gym", sent.get("studio_name").getAsString());
        assertEquals("studio", sent.get("user_type").getAsString());
        // In studio mode the home screen hides the bottom navigation and opens on
        // RunContainerFragment, rather than the AppsFragment a personal user sees.
        assertEquals(View.GONE, home.findViewById(R.id.bottomNavigation).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layoutBase) instanceof RunContainerFragment);
    }

    @Test
    public void studioFormOpensStudioModeWhenTheServerAnswersWithAnError() throws Exception {
        StubServer.start();
        // Only the studio sign-up endpoint answers with 500; the wait for status below still needs
        // the start-up load to succeed.
        StubServer.answerWithStatus(500, "user_signup_studio.php");
        WelcomeActivity welcome = AppFlows.launch();
        AppFlows.waitFor(() -> UserDataManager.getInstance().generalData.status);
        welcome.findViewById(R.id.btnStudioMode).performClick();
        StudioFormActivity form = AppFlows.next(StudioFormActivity.class);
        AppFlows.fillStudioForm(form.getWindow().getDecorView());
        form.findViewById(R.id.btnSignUp).performClick();
        // The studio is kept here, so the server's error does not hold the owner on the form.
        AppFlows.next(BaseActivity.class);
        assertEquals("studio", mode());
        assertEquals("Moon Gym", db.getStudioOwner(SharedManager.getInstance().getStudio_id()).getName());
    }

    @Test
    public void aLoggedInUserGoesStraightToTheHomeScreen() {
        AppFlows.openHomeAsNewUser("ann@run.example");
        UserDataManager.getInstance().userDataModel = null; // a new start has no user in memory
        AppFlows.launch();
        // With a user id still stored from the sign-up, the launcher starts the home screen by
        // itself and loads that user's details back into UserDataManager.
        AppFlows.next(BaseActivity.class);
        assertEquals("ann@run.example", UserDataManager.getInstance().userDataModel.getEmail());
    }
}
