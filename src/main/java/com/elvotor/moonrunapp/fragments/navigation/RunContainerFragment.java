/*
 * Hosts the three workout setup pages (free style, distance, duration) in a tabbed view pager and
 * starts a run when one of them asks. The pager and the tab strip drive each other, and every tab
 * selection is saved in SharedManager so the same tab is reopened the next time the pager is
 * built. Each page gets the shared onRaceDataProvider callback and the pager instance, both when
 * the adapter creates it and when it is restored. On a start request the callback checks the
 * sensor connection and, outside studio mode, the firmware version. It then stores the run options
 * in RaceManager and launches RunnerScreenActivity.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.RunnerScreenActivity;
import com.elvotor.moonrunapp.dev.Dev;
import com.elvotor.moonrunapp.fragments.base.FragmentBase;
import com.elvotor.moonrunapp.fragments.pager.workout.FragmentDistance;
import com.elvotor.moonrunapp.fragments.pager.workout.FragmentDuration;
import com.elvotor.moonrunapp.fragments.pager.workout.FragmentFreeStyle;
import com.elvotor.moonrunapp.fragments.pager.workout.RaceDataProvider;
import com.elvotor.moonrunapp.fragments.pager.workout.WorkoutBaseClass;
import com.elvotor.moonrunapp.helper.CustomViewPager;
import com.elvotor.moonrunapp.listners.AlertDialogListerner;
import com.elvotor.moonrunapp.race.runner.RunnerOptionBuilder;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class RunContainerFragment extends FragmentBase {

    public static final int DEFAULT_TAB_POSITION = 1;

    CustomViewPager mViewPager;
    private BaseBottomDialog baseBottomDialog;
    private FragmentFreeStyle fragmentFreeStyle;
    private FragmentDistance fragmentDistance;
    private FragmentDuration fragmentDuration;
    private TabLayout tabLayout;
    /**
     * Both firmware values live on the fragment between start requests, so a value set by an
     * earlier request stays until it is overwritten.
     */
    private double deviceFirmWareVersion;
    private double firmwareUpdateVersion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inherited view field must be set before wireUp, because createPagerView looks up the
        // pager and tabs inside it.
        view = inflater.inflate(R.layout.fragment_run_container, container, false);
        wireUp();
        return view;
    }

    public RunContainerFragment() {
        // Required empty public constructor
    }

    private void showNotConnectedWithPopUp() {

        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).showPopUpWithNewAction();
        }

    }

    private void createPagerView() {

        WorkoutPagerAdapter mSectionsPagerAdapter = new WorkoutPagerAdapter(getChildFragmentManager());
        mViewPager = view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With only three pages, a limit of 4 keeps every page alive at once, so the cached page
        // fields and keyboardHide always point at live fragments.
        mViewPager.setOffscreenPageLimit(4);

        tabLayout = view.findViewById(R.id.tabs);
        // Posting defers the jump until the pager has been laid out. The stored position then
        // selects the page, which in turn selects the matching tab.
        mViewPager.post(() -> {
            int lastWorkoutTabPosition = SharedManager.getInstance().getLastWorkoutTabPosition();
            mViewPager.setCurrentItem(lastWorkoutTabPosition);
        });
        // The two listeners keep pager and tabs in step in both directions. Only a tab selection
        // writes the position back to SharedManager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(mViewPager));

    }

    public void keyboardHide() {
        // Index 1 is the distance page in getItem, so distance input is validated only while that
        // page is the one showing.
        if (fragmentDistance != null && mViewPager.getCurrentItem() == 1)
            fragmentDistance.validateDistance();
    }

    @Override
    public void wireUp() {
        super.wireUp();
        createPagerView();
        setTitle(getString(R.string.nav_item_running));
        isShowOrHideBackIcon(false, false);
    }


    /**
     * Maps pager positions 0, 1 and 2 to the free style, distance and duration pages, reusing the
     * instances cached in the outer fragment's fields.
     */
    private class WorkoutPagerAdapter extends FragmentPagerAdapter {

        WorkoutPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            // Any open soft keyboard is hidden each time a page is created, using the pager's
            // window token.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            switch (position) {

                case 0:
                    // The cached instance is reused so the fragment the pager shows and the one
                    // keyboardHide calls are the same object. The provider and pager are set again
                    // on every call.
                    if (fragmentFreeStyle == null)
                        fragmentFreeStyle = new FragmentFreeStyle();
                    fragmentFreeStyle.setmRaceDataProvider(onRaceDataProvider);
                    fragmentFreeStyle.sendViewPagerInstance(mViewPager);
                    return fragmentFreeStyle;

                case 1:
                    if (fragmentDistance == null)
                        fragmentDistance = new FragmentDistance();
                    fragmentDistance.setmRaceDataProvider(onRaceDataProvider);
                    fragmentDistance.sendViewPagerInstance(mViewPager);
                    return fragmentDistance;

                case 2:
                    if (fragmentDuration == null)
                        fragmentDuration = new FragmentDuration();
                    fragmentDuration.setmRaceDataProvider(onRaceDataProvider);
                    fragmentDuration.sendViewPagerInstance(mViewPager);
                    return fragmentDuration;

                default:
                    // Never reached in practice, since getCount limits positions to 0 to 2.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the child fragment manager restores skips getItem, so it is cached and given
            // the provider and pager here as well.
            Object page = super.instantiateItem(container, position);
            if (page instanceof WorkoutBaseClass) {
                if (page instanceof FragmentFreeStyle) fragmentFreeStyle = (FragmentFreeStyle) page;
                if (page instanceof FragmentDistance) fragmentDistance = (FragmentDistance) page;
                if (page instanceof FragmentDuration) fragmentDuration = (FragmentDuration) page;
                ((WorkoutBaseClass) page).setmRaceDataProvider(onRaceDataProvider);
                ((WorkoutBaseClass) page).sendViewPagerInstance(mViewPager);
            }
            return page;
        }

        @Override
        public int getCount() {
            // Must match the number of cases handled in getItem.
            return 3;
        }
    }


    /**
     * Receives start requests from all three pages and decides whether to open the run screen, the
     * firmware prompt, or the not-connected pop-up.
     */
    private RaceDataProvider onRaceDataProvider = new RaceDataProvider() {
        @Override
        public void openRaceScreenWithModel(RunnerOptionBuilder raceModel) {
            // A detached fragment has no activity for dialogs or intents, so the request is
            // dropped.
            if (getActivity() == null)
                return;
            boolean isDeviceConnected = RaceManager.getInstance().getMoonRunManagerInstance().isMoonRunDeviceConnected();
            // For one developer build type the connection check is treated as passed.
            if (Dev.devType == Dev.DevType.GhanshyamTomer) {
                isDeviceConnected = true;
            }

            // Any mode other than "studio" (case ignored) takes the personal path with the
            // firmware check. Studio mode only needs a connected device.
            if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
                if (!isDeviceConnected) {
                    showNotConnectedWithPopUp();
                } else {
                    if (UserDataManager.getInstance().generalData != null) {
                        // A current firmware value of zero or below is stored as 0, so any
                        // positive update version will be treated as newer.
                        deviceFirmWareVersion = (UserDataManager.getInstance().generalData.getCurrentFirmwareVersionValue() > 0) ? UserDataManager.getInstance().generalData.getCurrentFirmwareVersionValue() : 0;
                        // An update version of 0 leaves the previous firmwareUpdateVersion in
                        // place rather than clearing it.
                        if (UserDataManager.getInstance().generalData.firmwareUpdateVersion != 0)
                            firmwareUpdateVersion = UserDataManager.getInstance().generalData.firmwareUpdateVersion;
                    }

                    // For example, device 1.2 and update 1.3 show the prompt. Equal values, or an
                    // update of 0 with no earlier value, start the run directly.
                    if (firmwareUpdateVersion > deviceFirmWareVersion) {
                        // The firmwareMandatory flag chooses between the optional and the
                        // mandatory update message, and it is also passed on to the dialog helper.
                        CommonClass.getInstance().multiplePurposeDialog

                                (getActivity(), getString(R.string.pop_up_title), getString(!UserDataManager.getInstance().generalData.firmwareMandatory ? R.string.firmware_update_popup_msg : R.string.mandatory_update_popup_msg), getString(R.string.let_s_update), getString(R.string.not_now), UserDataManager.getInstance().generalData.firmwareMandatory, false, new AlertDialogListerner() {
                                    @Override
                                    public void onActionPerform() {

                                        // Accepting opens the firmware update screen instead of
                                        // starting the run.
                                        replaceFragment(new FirmwareUpdateFragment(), FirmwareUpdateFragment.class.getSimpleName());
                                    }

                                    @Override
                                    public void onActionDialogDismissPerform() {
                                        // Dismissing the prompt still starts the run with the same
                                        // options.
                                        startRunningActivity(raceModel);
                                    }
                                });
                    } else {
                        startRunningActivity(raceModel);
                    }
                }
            } else {// Studio mode
                if (!isDeviceConnected) {
                    showNotConnectedWithPopUp();
                } else
                    startRunningActivity(raceModel);
            }


        }
    };

    /**
     * Hands the chosen options to RaceManager, resets its speed and heart rate lists so the new
     * run starts empty, and only then launches the run screen.
     */
    private void startRunningActivity(RunnerOptionBuilder runnerOptionBuilder) {
        RaceManager.getInstance().runnerOptionBuilder = runnerOptionBuilder;
        RaceManager.getInstance().speedArray = new ArrayList<>();
        RaceManager.getInstance().hrArray = new ArrayList<>();
        Intent intent = new Intent(getActivity(), RunnerScreenActivity.class);
        if (getActivity() != null)
            getActivity().startActivity(intent);
    }


    private void openExplainingScreen() {

        if (getActivity() != null) {
            baseBottomDialog = BottomDialog.create(getActivity().getSupportFragmentManager())
                    .setViewListener(view -> {
                        view.findViewById(R.id.viewTapToDismiss).setOnClickListener(v -> {
                            if (baseBottomDialog != null)
                                baseBottomDialog.dismiss();
                        });

                        view.findViewById(R.id.imvSensor).setOnClickListener(v -> {
                            if (baseBottomDialog != null)
                                baseBottomDialog.dismiss();
                            openSensorPopUp();
                        });

                        view.findViewById(R.id.navLanguage).setOnClickListener(v -> {

                        });

                    })
                    .setLayoutRes(R.layout.layout_explain)
                    .setCancelOutside(true).show();
            baseBottomDialog.setCancelable(true);
        }
    }


    private void openSensorPopUp() {
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).openPopUpFromExplanationScreen();
            }
        }

    }

    /**
     * Static, so it holds only the pager and not the fragment. It moves the pager to the chosen
     * tab and saves that position for the next createPagerView.
     */
    private static class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager mViewPager;

        ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mViewPager.setCurrentItem(tab.getPosition());
            SharedManager.getInstance().setLastWorkoutTabPosition(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
