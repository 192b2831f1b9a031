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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run until the condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and shows the activity the app started last, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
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
        idle(100);
        return next(BaseActivity.class);
    }

    /** A new user from the launcher to the home screen, the way a user gets there. */
    public static BaseActivity openHomeAsNewUser(String email) {
        return saveProfile(signUp(launch(), email, "secret12"), "1990-02-03");
    }
}
