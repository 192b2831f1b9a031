/*
 * Robolectric checks of the launcher screen. They cover its three-page pager with sign-up as the
 * third page, and the studio-mode button opening the studio form. They also cover a new user's
 * path ending on AppsFragment, and the background video's URI surviving a recreate. AppFlows
 * supplies the launch, sign-up and next-activity steps.
 */
package com.elvotor.moonrunapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.navigation.AppsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsItsPagesAndStudioMode() {
        WelcomeActivity welcome = AppFlows.launch();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        // Pages 0 to 2; AppFlows.page uses 1 for log-in and 2 for sign-up.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(welcome.getString(R.string.welcome_tab_signup), pager.getAdapter().getPageTitle(2));
        welcome.findViewById(R.id.btnStudioMode).performClick();
        AppFlows.next(StudioFormActivity.class);
    }

    @Test
    public void newUserReachesTheHomeScreen() {
        BaseActivity home = AppFlows.openHomeAsNewUser("ann@run.example");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layoutBase) instanceof AppsFragment);
    }

    @Test
    public void theWelcomeVideoStillPlaysAfterTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the activity, so the URI is checked on the rebuilt
        // instance.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        AppFlows.idle(100);
        VideoView video = welcome.findViewById(R.id.bgVideoView);
        // The expected URI is built from the package name and the raw resource id in the
        // android.resource scheme.
        assertEquals("android.resource://" + welcome.getPackageName() + "/" + R.raw.welcome_video, shadowOf(video).getVideoURIString());
    }
}
