package com.elvotor.moonrunapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.elvotor.moonrunapp.AppFlows;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.navigation.AppsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsItsPagesAndStudioMode() {
        WelcomeActivity welcome = AppFlows.launch();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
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
}
