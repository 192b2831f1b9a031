package com.elvotor.moonrunapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.pager.FragmentLoginEmail;
import com.elvotor.moonrunapp.fragments.pager.FragmentSignUpEmail;
import com.elvotor.moonrunapp.fragments.pager.FragmentVideo;
import com.elvotor.moonrunapp.helper.DefaultAPICaller;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: starts the start-up loader, sends a user who is already logged in on to
 * BaseActivity once that load has ended, and otherwise shows the welcome pager (video, log in,
 * sign up) and the way into studio mode.
 */
public class WelcomeActivity extends LocalActivity {
    /**
     * Read by FragmentVideo to build the android.resource URI of its video.
     */
    public static String PACKAGE_NAME;

    ViewPager viewPager;
    TabLayout tabLayout;
    Button btnStudioMode;
    /**
     * A user logged in at the start goes on to BaseActivity when the start-up load has ended, so
     * that its version check sees the server's answer.
     */
    private boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the pager builds FragmentVideo, which reads this field.
        PACKAGE_NAME = getPackageName();
        int userID = SharedManager.getInstance().getUser_Id();
        // A stored user id of 0 means no one is logged in.
        isLoggedIn = userID != 0;
        if (isLoggedIn) {
            UserDataManager.getInstance().userDataModel = new DatabaseHelper(this).findUser(userID);
        }
        // Started once per launch, not again when the screen is recreated; after isLoggedIn is set,
        // which its end reads.
        if (savedInstanceState == null) {
            new DefaultAPICaller(defaultAPIListener).startResume(this);
        }
        if (isLoggedIn) {
            // A logged-in user gets no layout; the screen stays blank until the start-up load ends
            // and opens BaseActivity.
            return;
        }

        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        btnStudioMode = findViewById(R.id.btnStudioMode);

        viewPager.setAdapter(new WelcomePagerAdapter());
        // All three pages stay created, so a half-filled form survives a swipe.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // The studio form opens on top, so Back returns to this pager.
        btnStudioMode.setOnClickListener(v -> startActivity(new Intent(this, StudioFormActivity.class)));
    }

    private final DefaultAPICaller.DefaultAPIListener defaultAPIListener = new DefaultAPICaller.DefaultAPIListener() {
        @Override
        public void onSuccessAllCall() {
            // The loaded content is kept in UserDataManager.generalData; this screen shows none of it.
            openHomeIfLoggedIn();
        }

        @Override
        public void onFailureHit() {
            // A failed load still moves a logged-in user on, so a loader failure never leaves them
            // on a blank screen.
            openHomeIfLoggedIn();
        }
    };

    private void openHomeIfLoggedIn() {
        if (isLoggedIn) {
            Intent intent = new Intent(this, BaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter() {
            // Only the visible page is resumed; swiped-away pages are held below resumed.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 and any position not listed get the video page. The order here must match
            // getPageTitle.
            switch (position) {
                case 1:
                    return new FragmentLoginEmail();
                case 2:
                    return new FragmentSignUpEmail();
                default:
                    return FragmentVideo.newInstance(R.raw.welcome_video, R.string.welcome_page_title);
            }
        }

        @Override
        public int getCount() {
            // Three pages; setOffscreenPageLimit(2) in onCreate relies on this count to keep every
            // page alive.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.welcome_tab_login);
                case 2:
                    return getString(R.string.welcome_tab_signup);
                default:
                    return getString(R.string.welcome_page_title);
            }
        }
    }
}
