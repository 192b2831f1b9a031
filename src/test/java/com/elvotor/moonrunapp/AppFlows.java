package com.elvotor.moonrunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvotor.moonrunapp.activities.AthleteProfileActivity;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The steps a user takes that many tests share: starting the app, signing up, following the
 * screens the app opens.
 */
public final class AppFlows {

    private AppFlows() {
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock, so work posted with a delay of up to millis
        // runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run until the condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time. A condition that already holds returns at once, with no
        // idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives the background thread time to post its result before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and shows the activity the app starts next, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        // Peek waits without taking the intent. getNextStartedActivity then removes it, so the
        // next call waits for a later start.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // An intent without a component throws here rather than failing the assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the app's own intent, so the screen sees the extras it was started with.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    public static WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(100);
        return welcome;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Shows the welcome pager's page (1 log in, 2 sign up) and returns its view. */
    public static View page(WelcomeActivity welcome, int position) {
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        // The idle lets the pager create and lay out the page. getView is null for a fragment
        // whose view has not been created yet.
        pager.setCurrentItem(position);
        idle(100);
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView();
    }

    /** Signs up on the welcome screen's sign-up page; the app then shows the athlete profile. */
    public static AthleteProfileActivity signUp(WelcomeActivity welcome, String email, String password) {
        View page = page(welcome, 2);
        type(page, R.id.input_email, email);
        type(page, R.id.input_password, password);
        type(page, R.id.input_repassword, password);
        // The forgot-password test expects this hint, "my cat", back.
        type(page, R.id.input_hint, "my cat");
        type(page, R.id.input_fullname, "Ann Runner");
        page.findViewById(R.id.btnSignUp).performClick();
        idle(100);
        return next(AthleteProfileActivity.class);
    }

    /** Fills the athlete profile and saves it; the app then opens its home screen. */
    public static BaseActivity saveProfile(AthleteProfileActivity profile, String birthDate) {
        type(profile.getWindow().getDecorView(), R.id.birthDate, birthDate);
        type(profile.getWindow().getDecorView(), R.id.etHeight, "170");
        type(profile.getWindow().getDecorView(), R.id.etWeight, "60");
        profile.findViewById(R.id.btnSave).performClick();
        // With the server's sync on, the home screen opens on the server's answer.
        return next(BaseActivity.class);
    }

    /** A new user from the launcher to the home screen, the way a user gets there. */
    public static BaseActivity openHomeAsNewUser(String email) {
        // The same password and birth date every time; the forgot-password test relies on
        // 1990-02-03.
        return saveProfile(signUp(launch(), email, "secret12"), "1990-02-03");
    }

    /**
     * openHomeAsNewUser once the launcher's start-up load has ended (generalData.status from the
     * server): the saved profile then goes to the server first, and the home screen opens on its answer.
     */
    public static BaseActivity openHomeAsNewUserAfterLoad(String email) {
        AthleteProfileActivity profile = signUp(launch(), email, "secret12");
        // Save must come after this wait for the profile to go to the server first.
        waitFor(() -> com.elvotor.moonrunapp.singltons.UserDataManager.getInstance().generalData.status);
        return saveProfile(profile, "1990-02-03");
    }

    /**
     * Ends a free-style run the way RunnersManager.endTheRace does: the run's options, one speed
     * (km/h) and heart-rate sample a second as DisplayDataRunning collects them, and the result in
     * RaceManager; then opens FinishViewActivity as the race screen does, and it keeps the run.
     */
    public static com.elvotor.moonrunapp.activities.FinishViewActivity finishRun(int metres, double[] speeds, double[] heartRates) {
        com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder options = new com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder();
        options.coachRunningSelectedMode = com.elvotor.moonrunapp.race.runner.CoachSelectionMode.WithoutCoach;
        options.workoutType = com.elvotor.moonrunapp.race.runner.WorkoutType.FreeStyle;
        options.calculate();
        com.elvotor.moonrunapp.singltons.RaceManager race = com.elvotor.moonrunapp.singltons.RaceManager.getInstance();
        race.runnerOptionBuilder = options;
        race.speedArray = new java.util.ArrayList<>();
        race.hrArray = new java.util.ArrayList<>();
        // speeds and heartRates must be the same length; index i is second i of the run.
        for (int i = 0; i < speeds.length; i++) {
            options.addNewSpeedForAverageAndMax(speeds[i]);
            // Keeps the highest sample. All zeros leave it at 0, which heartBeat below turns into
            // "no sensor".
            options.maxHeartRate = Math.max(options.maxHeartRate, heartRates[i]);
            race.speedArray.add(speeds[i]);
            race.hrArray.add(heartRates[i]);
        }
        options.totalTraveledDistance = metres;
        // As RunnersManager counts them: a fixed 65 kg in studio mode, else the user's weight.
        float weight = com.elvotor.moonrunapp.singltons.SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")
                ? 65 : com.elvotor.moonrunapp.singltons.UserDataManager.getInstance().userDataModel.getWeight();
        // Example: 5000 m at 60 kg gives 5 × 60 × 1.036 = 310.8, stored as "311".
        options.calories = "" + Math.round(metres / 1000f * weight * 1.036);

        com.elvotor.moonrunapp.model.ResultModel result = new com.elvotor.moonrunapp.model.ResultModel();
        result.isStopManually = true;
        // One sample a second makes the array length the duration in seconds.
        result.time = com.elvotor.moonrunapp.helper.ConvertHelper.covertSecondsToMM_SS_Format(speeds.length);
        result.durationInSeconds = (long) speeds.length;
        result.travledDistance = String.format("%d", metres);
        result.avergageSpeed = options.getAverageSpeed(metres, speeds.length);
        result.ghostSpeed = String.format("%.1f", options.coachSpeed);
        result.maxSpeed = String.format("%.1f", options.maxSpeed);
        result.deltaValue = "0";
        result.heartBeat = String.format("%d", (int) options.maxHeartRate);
        // The cast truncates, so a highest heart rate below 1 counts as no sensor connected.
        result.isHrSensorConnected = !result.heartBeat.equals("0");
        result.callories = options.calories;
        race.resultModel = result;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.elvotor.moonrunapp.activities.FinishViewActivity.class);
        com.elvotor.moonrunapp.activities.FinishViewActivity finish =
                Robolectric.buildActivity(com.elvotor.moonrunapp.activities.FinishViewActivity.class, intent).setup().get();
        // A second of looper time lets the screen's delayed start-up work run before the caller
        // checks it.
        idle(1000);
        return finish;
    }

    /** Fills the studio form with a valid studio, Moon Gym, owner code gym123. */
    public static void fillStudioForm(View root) {
        // fields and values pair by index and must keep the same length and order.
        int[] fields = {R.id.studio_name, R.id.address, R.id.city, R.id.country, R.id.phone_number, R.id.password, R.id.re_password, R.id.studio_email};
        // The password matches its retype and the email is well formed, so every check on the form
        // passes.
        String[] values = {"Moon Gym", "1 Track Road", "Oslo", "Norway", "12345678", "gym123", "gym123", "gym@run.example"};
        for (int i = 0; i < fields.length; i++) type(root, fields[i], values[i]);
    }
}
