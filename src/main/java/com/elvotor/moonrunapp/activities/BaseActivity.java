/*
 * Hosts the main screen: a top bar, a bottom tab bar and one content container whose fragment is
 * swapped as tabs, settings and workout history are opened. Tab selections, back presses and
 * fragment requests all flow through handleBottomNavigation and openFragment, while the shared
 * navBarMode field tells the inner TopNavBar which icons to show and what its left and right
 * buttons do. Behaviour branches throughout on whether SharedManager reports "studio" mode, which
 * hides the tab bar, puts settings behind an owner code and changes where back leads. The
 * inherited Bluetooth state drives the sensor animation and battery label, and two share paths
 * capture the window into a JPEG on external storage and hand it to a share chooser.
 */
package com.elvotor.moonrunapp.activities;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elvotor.moonrunapp.AppConfig;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.architecture.adapter.DiscoveredBluetoothDevice;
import com.elvotor.moonrunapp.ble.events.BLEMoonState;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.base.FragmentBase;
import com.elvotor.moonrunapp.fragments.base.OnBaseFragmentListener;
import com.elvotor.moonrunapp.fragments.navigation.AppsFragment;
import com.elvotor.moonrunapp.fragments.navigation.ProfileFragment;
import com.elvotor.moonrunapp.fragments.navigation.RunContainerFragment;
import com.elvotor.moonrunapp.fragments.navigation.SettingFragment;
import com.elvotor.moonrunapp.fragments.navigation.TutorialFragment;
import com.elvotor.moonrunapp.fragments.navigation.WorkoutHistoryFragment;
import com.elvotor.moonrunapp.listners.AlertDialogListerner;
import com.elvotor.moonrunapp.listners.DisableBackButtonListener;
import com.elvotor.moonrunapp.listners.OnKeyboardVisibilityListener;
import com.elvotor.moonrunapp.model.DeviceType;
import com.elvotor.moonrunapp.popup.BasePopUp;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.roughike.bottombar.BottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Receives back-button locking from fragments through disableBackButton and soft-keyboard changes
 * through onVisibilityChanged.
 */
public class BaseActivity extends BLEBaseActivity implements DisableBackButtonListener, OnKeyboardVisibilityListener {

    /**
     * When false, onBackPressed does nothing at all, not even the exit dialog; starts true and is
     * changed only through disableBackButton.
     */
    private boolean isBackButtonEnable = true;
    /**
     * When set, popping the back stack first disconnects every connection to the currently
     * connected sensor device.
     */
    private boolean isFromDeviceTroubleShoot;
    /**
     * Written by saveBitmap and read by shareIt, so each share flow must save before it shares.
     */
    private File imagePath;
    /**
     * Remembered only when a WorkoutHistoryFragment is opened through onBaseFragmentListener;
     * shareWorkoutScreen checks its visibility to decide whether to hide and restore the bar
     * icons.
     */
    private Fragment workoutScreenFragment;

    public BottomBar bottomNavigation;
    /**
     * Set each time the profile tab is handled; shareProFileScreen uses it to toggle the logo
     * image drawn into the profile screenshot.
     */
    ProfileFragment profileFragment;

    private enum NavBarMode {
        DefaultMode,
        ProfileSettings,
        BackButton,
        Language,
    }

    /**
     * Read by TopNavBar.setNavBarWithMode and onClick, so callers set it before asking the bar to
     * redraw.
     */
    private NavBarMode navBarMode = NavBarMode.DefaultMode;
    public TopNavBar topNavBar;
    DatabaseHelper db;
    PopUpName popUpName;

    MixpanelAPI mixpanelAPI;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and phones to portrait, as decided by
        // CommonClass.isTablet.
        setRequestedOrientation(CommonClass.getInstance().isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_base);
        // Runs before wireUp; topNavBar stays null until wireUp creates it, so nothing may reach
        // topNavBar before that call.
        loadBLEWithConfiguration();
        UserDataManager.getInstance().generalData.isLoggedIn = true;
        db = new DatabaseHelper(this);
        mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.token));
        wireUp();
        // In studio mode the version-update check is skipped.
        if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
            UserDataManager.getInstance().checkForVersionUpdate(this, getSupportFragmentManager());
        }
        UserDataManager.getInstance().getIPAddress();
        setKeyboardVisibilityListener(this);
    }


    /**
     * Compares the root view height with the visible window frame on every global layout, and
     * reports only changes between open and closed, not every layout pass.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100dp, plus 48dp on API 21 and later; a height difference smaller
            // than it is treated as no keyboard.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Converted to pixels on each layout so it follows the current display metrics.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The part of the root not covered by the visible frame. Example: root 1920px and
                // visible frame 0 to 1200 give heightDiff 720; at density 2.0 the 148dp threshold
                // is 296px, so the keyboard counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so the first event ever reported is an opened
                // keyboard; later layouts with an unchanged state are ignored.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }


    /**
     * Builds the top bar before the tab listeners are attached, because handleBottomNavigation
     * writes to topNavBar.
     */
    private void wireUp() {
        topNavBar = new TopNavBar();

        bottomNavigation = findViewById(R.id.bottomNavigation);
        // In studio mode the tab bar is hidden and the run tab is preselected before any listener
        // is attached.
        if (SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
            bottomNavigation.setVisibility(View.GONE);
            bottomNavigation.setDefaultTab(R.id.action_run);
        }
        // Selecting and reselecting a tab both go through handleBottomNavigation, so tapping the
        // current tab again replaces its fragment with a fresh instance.
        bottomNavigation.setOnTabSelectListener(this::handleBottomNavigation);
        bottomNavigation.setOnTabReselectListener(this::handleBottomNavigation);
    }

    /**
     * Holds the owner-code dialog so it can be dismissed before a new one opens and from
     * PopUpName.close.
     */
    private BaseBottomDialog baseBottomDialog;

    /**
     * Opens the owner-code bottom dialog; any existing dialog is dismissed first, with failures
     * only printed, so at most one dialog is referenced at a time.
     */
    @Override
    public void openPasswordPopUpName() {
        mixpanelAPI.track("AdminMenuButtonClicked");
        if (null != baseBottomDialog) {
            try {
                baseBottomDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            baseBottomDialog = null;
        }
        // bindView builds a fresh PopUpName on the inflated pop_up_update_name layout; taps
        // outside the dialog are ignored.
        baseBottomDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        popUpName = null;
                        popUpName = new PopUpName(v);
                    }
                })
                .setLayoutRes(R.layout.pop_up_update_name)
                .setCancelOutside(false)
                .show();
        // Also keeps the back key from dismissing it, so the dialog is closed through PopUpName.
        baseBottomDialog.setCancelable(false);
    }

    /**
     * Maps a tab id to a new fragment, title and bar mode, then shows it. navBarMode is reset to
     * default first; an unknown id leaves the fragment null, so nothing is replaced but the bar
     * still switches to default mode with the apps title.
     */
    public void handleBottomNavigation(int itemId) {
        navBarMode = NavBarMode.DefaultMode;
        int titleResId = R.string.nav_item_apps;
        FragmentBase fragment = null;

        final Button navLanguage = findViewById(R.id.navLanguage);
        switch (itemId) {
            case R.id.action_apps:
                mixpanelAPI.track("AppsScreenOpened");
                fragment = new AppsFragment();
                navLanguage.setVisibility(View.GONE);
                titleResId = R.string.supported_apps;
                break;
            case R.id.action_run:
                mixpanelAPI.track("RunOptionsScreenOpened");
                fragment = new RunContainerFragment();
                navLanguage.setVisibility(View.VISIBLE);
                titleResId = R.string.nav_item_running;
                break;
            case R.id.action_my_profile:
                mixpanelAPI.track("StatisticsScreenOpened");
                fragment = profileFragment = new ProfileFragment();
                titleResId = R.string.title_my_profile;
                // navLanguage is not touched here; setNavBarWithMode hides it in this mode.
                navBarMode = NavBarMode.ProfileSettings;
                break;
            case R.id.action_tutorial:
                mixpanelAPI.track("TutorialScreenOpened");
                fragment = new TutorialFragment();
                navLanguage.setVisibility(View.GONE);
                titleResId = R.string.text_view_tutorial;
                break;
        }
        openFragment(fragment, null);
        // Runs after navBarMode was chosen above, so the profile tab gets its settings and share
        // icons and every other tab gets the sensor icon.
        topNavBar.setNavBarWithMode(false);
        topNavBar.updateTitle(titleResId);
    }


    /**
     * Replaces whatever is in layoutBase. With a non-empty tag the transaction is pushed on the
     * back stack so back returns to the previous fragment; without one the old fragment is dropped
     * and back falls through to the checks in onBackPressed. A null fragment is ignored.
     */
    public void openFragment(Fragment fragment, String tag) {
        // Every fragment passed here must be a FragmentBase, since it is cast to attach
        // onBaseFragmentListener before the transaction.
        if (fragment != null) {
            ((FragmentBase) fragment).setmOnBaseFragmentListener(onBaseFragmentListener);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (tag != null && !tag.isEmpty()) {
                fragmentTransaction.replace(R.id.layoutBase, fragment, tag);
                fragmentTransaction.addToBackStack(tag);
            } else {
                fragmentTransaction.replace(R.id.layoutBase, fragment);
            }
            // commit schedules the change instead of applying it at once, so findFragmentById can
            // still return the old fragment right after this call.
            fragmentTransaction.commit();
        }
    }


    /**
     * Switches the bar to back-button mode without a share icon, hides the language button and
     * shows settings; reached from the settings icon in personal mode and from a correct owner
     * code.
     */
    private void openSettingScreen() {
        showHideBackButton(true, false);
        topNavBar.navLanguage.setVisibility(View.GONE);
        int titleResId = R.string.action_settings;
        topNavBar.updateTitle(titleResId);
        openFragment(new SettingFragment(), null);
    }

    /**
     * Handles fragment requests from child fragments. For workout history it records the fragment
     * and shows back plus share; for a profile it first runs the profile tab setup so bar mode and
     * title match, and the passed instance then replaces the one that setup opened.
     */
    private OnBaseFragmentListener onBaseFragmentListener = new OnBaseFragmentListener() {
        @Override
        public void onActionPerformedOpenFragment(Fragment fragment) {

            if (fragment instanceof WorkoutHistoryFragment) {
                workoutScreenFragment = fragment;
                showHideBackButton(true, true);
                topNavBar.updateTitle(R.string.workouts_history);
            } else if (fragment instanceof ProfileFragment) {
                handleBottomNavigation(R.id.action_my_profile);
            }
            openFragment(fragment, null);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes a one-shot request to show the profile: the flag is cleared first, then the tab
        // bar is moved to the profile tab and the profile screen is built.
        if (UserDataManager.getInstance().openProfileFlag) {
            UserDataManager.getInstance().setOpenProfileFlag(false);
            bottomNavigation.setDefaultTab(R.id.action_my_profile);
            handleBottomNavigation(R.id.action_my_profile);
        }
    }

    /**
     * Back depends on mode and on the fragment in layoutBase. In personal mode settings and
     * workout history return to the profile tab; in studio mode settings goes to run, profile goes
     * to settings and workout history goes to profile. Otherwise a non-empty back stack is popped,
     * and with nothing to pop an exit confirmation is shown.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.layoutBase);

        if (isBackButtonEnable) {

            if (!SharedManager.getInstance().getStudioandPersonalMode().equals("studio")) {
                if (currentFragment instanceof SettingFragment || currentFragment instanceof WorkoutHistoryFragment) {
                    handleBottomNavigation(R.id.action_my_profile);
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // Set by troubleshooting screens through disableBackButton; leaving them drops
                    // the sensor connection before the stack is popped.
                    if (isFromDeviceTroubleShoot) {
                        BluetoothDevice bleDevice = RaceManager.getInstance().getMoonRunManagerInstance().getConnectedMoonRunModel().getDevice();
                        RaceManager.getInstance().getMoonRunManagerInstance().disconnectAll(bleDevice);
                    }
                    super.onBackPressed();
                } else {
                    // Confirming runs backCloseApp; choosing not now or dismissing does nothing.
                    CommonClass.getInstance().multiplePurposeDialog(BaseActivity.this, getString(R.string.app_name), getString(R.string.exit_msg),
                            getString(R.string.btn_exit), getString(R.string.btn_not_now), false, true, new AlertDialogListerner() {
                                @Override
                                public void onActionPerform() {
                                    backCloseApp();
                                }

                                @Override
                                public void onActionDialogDismissPerform() {

                                }
                            });
                }
            } else {
                if (currentFragment instanceof SettingFragment) {
                    handleBottomNavigation(R.id.action_run);
                } else if (currentFragment instanceof ProfileFragment) {
                    // In studio mode back from the profile leads to settings rather than out of
                    // the app.
                    openFragment(new SettingFragment(), null);
                } else if (currentFragment instanceof WorkoutHistoryFragment) {
                    // Goes through the listener so the profile tab setup runs and the bar matches
                    // the profile screen.
                    onBaseFragmentListener.onActionPerformedOpenFragment(new ProfileFragment());
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (isFromDeviceTroubleShoot) {
                        BluetoothDevice bleDevice = RaceManager.getInstance().getMoonRunManagerInstance().getConnectedMoonRunModel().getDevice();
                        RaceManager.getInstance().getMoonRunManagerInstance().disconnectAll(bleDevice);
                    }
                    super.onBackPressed();
                } else {
                    CommonClass.getInstance().multiplePurposeDialog(BaseActivity.this, getString(R.string.app_name), getString(R.string.exit_msg),
                            getString(R.string.btn_exit), getString(R.string.btn_not_now), false, true, new AlertDialogListerner() {
                                @Override
                                public void onActionPerform() {
                                    backCloseApp();
                                }

                                @Override
                                public void onActionDialogDismissPerform() {

                                }
                            });
                }
            }
        }
    }

    /**
     * Calls disconnect on the connected model and disconnectAll on its BluetoothDevice, then the
     * superclass back handling; it is reached only from the exit dialog, which appears only when
     * the back stack is empty.
     */
    private void backCloseApp() {
        if (RaceManager.getInstance().getMoonRunManagerInstance().getConnectedMoonRunModel() != null) {
            DiscoveredBluetoothDevice discoveredBluetoothDevice = RaceManager.getInstance().getMoonRunManagerInstance().getConnectedMoonRunModel();
            RaceManager.getInstance().getMoonRunManagerInstance().disconnect(discoveredBluetoothDevice);
            BluetoothDevice bleDevice = discoveredBluetoothDevice.getDevice();
            RaceManager.getInstance().getMoonRunManagerInstance().disconnectAll(bleDevice);
        }
        super.onBackPressed();
    }

    /**
     * Forwards connection state changes to the top bar, which swaps the sensor animation and
     * battery label.
     */
    @Override
    protected void updateSensorWithEvent(BLEMoonState state) {
        topNavBar.updateSensorWithEvent(state);
    }

    /**
     * Only stores the address of a RunningSpeedCadence device through setPrevConnectedDeviceName;
     * null devices, empty addresses and other device types are ignored.
     */
    @Override
    protected void updateDeviceInformationOnFirebase(DiscoveredBluetoothDevice discoveredBluetoothDevice) {
        if (discoveredBluetoothDevice == null) return;
        if (discoveredBluetoothDevice.getAddress() != null && discoveredBluetoothDevice.getAddress().length() > 0) {
            if (discoveredBluetoothDevice.deviceType == DeviceType.RunningSpeedCadence) {
                String strDevice = discoveredBluetoothDevice.getAddress();
                SharedManager.getInstance().setPrevConnectedDeviceName(strDevice);
            }
        }
    }

    /**
     * Sets a literal title string, unlike TopNavBar.updateTitle, which takes a resource id.
     */
    public void updateTitleText(String title) {
        topNavBar.tvTitle.setText(title);
    }

    /**
     * showHide picks back-button mode or default mode; shareBtn only matters in back-button mode,
     * where it puts a share icon on the left.
     */
    public void showHideBackButton(boolean showHide, boolean shareBtn) {
        navBarMode = showHide ? NavBarMode.BackButton : NavBarMode.DefaultMode;
        topNavBar.setNavBarWithMode(shareBtn);
    }

    /**
     * Called by fragments to lock back navigation and to mark troubleshooting screens.
     */
    @Override
    public void disableBackButton(boolean isBackButtonEnable, boolean isFromDeviceTroubleShoot) {
        this.isBackButtonEnable = isBackButtonEnable;
        this.isFromDeviceTroubleShoot = isFromDeviceTroubleShoot;
    }

    /**
     * Only a hide event reaches the run container fragment; an opened keyboard and other fragments
     * are ignored.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.layoutBase);
        if (currentFragment instanceof RunContainerFragment) {
            RunContainerFragment runContainerFragment = ((RunContainerFragment) currentFragment);
            if (!visible) runContainerFragment.keyboardHide();
        }
    }

    /**
     * Owns the top bar views and must be built after setContentView, since it looks them up in the
     * activity layout. It reads navBarMode and the inherited bleMoonState, popUpScan and
     * moonRunManager.
     */
    private class TopNavBar implements View.OnClickListener {

        TextView tvTitle;
        ImageView navLeftImage, navRightImage, imvAppLogo;
        TextView tvSensorBattery;
        Button navLanguage;

        private final static int profileSettingIcon = R.drawable.settings_icon;

        TopNavBar() {
            tvTitle = findViewById(R.id.tvTitle);
            navLeftImage = findViewById(R.id.navLeftImage);
            navRightImage = findViewById(R.id.navRightImage);
            imvAppLogo = findViewById(R.id.imvAppLogo);
            tvSensorBattery = findViewById(R.id.tvSensorBattery);
            navLanguage = findViewById(R.id.navLanguage);
            // Starts with an empty battery label and a hidden right icon until a mode is applied.
            tvSensorBattery.setText("");
            navRightImage.setVisibility(View.INVISIBLE);
            navLeftImage.setOnClickListener(this);
            navRightImage.setOnClickListener(this);

            // The button shows the other language: when the current one matches the English name
            // it reads Chinese, otherwise English.
            String language = AppConfig.localeManager.getLanguage().toString();
            if (language.equalsIgnoreCase(getString(R.string.english))) {
                navLanguage.setText(getString(R.string.chinese));
            } else {
                navLanguage.setText(getString(R.string.english));
            }
            // language is captured once here; a click switches to the other language and stores
            // index 1 for Chinese or 0 for English.
            navLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = 0;
                    if (language.equalsIgnoreCase(getString(R.string.english))) {
                        index = 1;
                        changeLanguage(LocaleManager.Languages.Chinese);
                    } else {
                        index = 0;
                        changeLanguage(LocaleManager.Languages.English);
                    }
                    // Stored after changeLanguage has already started the new activity.
                    AppConfig.localeManager.setLanguageIndex(index);
                }
            });
        }

        void updateTitle(int titleResId) {
            tvTitle.setText(titleResId);
        }

        /**
         * Applies the locale, then restarts BaseActivity with NEW_TASK and CLEAR_TASK so the whole
         * task is rebuilt under the new locale and no old screens remain.
         */
        private void changeLanguage(LocaleManager.Languages language) {
            AppConfig.localeManager.setNewLocale(BaseActivity.this, language);
            Intent intent = new Intent(BaseActivity.this, BaseActivity.class);
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        /**
         * NotConnected and Connected both open the scan popup from the start with false;
         * Connecting only shows a toast.
         */
        private void bleAction() {
            switch (bleMoonState) {
                case NotConnected:
                    popUpScan.showPopUPFromStart(false);
                    break;
                case Connecting:
                    Toast.makeText(BaseActivity.this, getString(R.string.device_connecting_message), Toast.LENGTH_SHORT).show();
                    break;
                case Connected:
                    popUpScan.showPopUPFromStart(false);
                    break;
            }
        }

        /**
         * Icon meaning depends on navBarMode and studio mode. In personal mode left opens settings
         * in profile mode, shares the workout in back mode and acts on the sensor in default mode,
         * while right shares the profile or goes back. In studio mode left shares the profile
         * instead, and right goes back in both non-default modes.
         */
        @Override
        public void onClick(View v) {
            boolean isConnected = false;

            switch (v.getId()) {
                case R.id.navLeftImage:
                    if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
                        switch (navBarMode) {
                            case ProfileSettings:
                                // tracking
                                mixpanelAPI.track("SettingButtonClicked");
                                openSettingScreen();
                                break;
                            case BackButton:
                                // tracking
                                mixpanelAPI.track("WorkoutHistoryScreenshotShared");
                                shareWorkoutScreen();
                                break;
                            case DefaultMode:
                                bleAction();
                                // Only this case can set isConnected, so the battery label is
                                // filled after a click only in default mode while a sensor is
                                // connected.
                                isConnected = bleMoonState == BLEMoonState.Connected;
                                break;
                        }
                    } else {
                        switch (navBarMode) {
                            case ProfileSettings:
                                // tracking
                                mixpanelAPI.track("StatisticsScreenShareButtonClicked");
                                shareProFileScreen();
                                break;
                            case BackButton:
                                // tracking
                                mixpanelAPI.track("WorkoutHistoryScreenshotShared");
                                shareWorkoutScreen();
                                break;
                            case DefaultMode:
                                bleAction();
                                isConnected = bleMoonState == BLEMoonState.Connected;
                                break;
                        }
                    }

                    break;
                case R.id.navRightImage:
                    if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
                        switch (navBarMode) {
                            case ProfileSettings:
                                // tracking
                                mixpanelAPI.track("StatisticsScreenShareButtonClicked");
                                shareProFileScreen();
                                break;
                            case BackButton:
                                onBackPressed();
                                break;
                        }
                    } else {
                        switch (navBarMode) {
                            case ProfileSettings:
                                onBackPressed();
                                break;
                            case BackButton:
                                onBackPressed();
                                break;
                        }
                    }

                    break;
            }

            // Every other click, shares and back included, clears the battery label.
            if (isConnected) {
                if (moonRunManager.getConnectedMoonRunModel() != null) {
                    updateBatteryTextOn(tvSensorBattery, getContextBaseAct(), moonRunManager.getConnectedMoonRunModel().battery);
                }
            } else {
                tvSensorBattery.setText("");
            }
        }

        /**
         * Picks a GIF asset by connection state for the left icon, then shows the battery
         * percentage only when connected and a connected model exists.
         */
        void updateSensorWithEvent(BLEMoonState eventType) {
            boolean isConnected = false;
            String strImageGif = null;
            switch (eventType) {
                case NotConnected:
                    strImageGif = "searching_new.gif";
                    break;
                case Connecting:
                    strImageGif = "connecting_new.gif";
                    break;
                case Connected:
                    strImageGif = "connected_new.gif";
                    isConnected = true;
                    break;
            }
            try {
                // An unreadable asset keeps the previous image; the exception is only printed.
                GifDrawable gifDrawable = new GifDrawable(getAssets(), strImageGif);
                navLeftImage.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isConnected) {
                if (moonRunManager.getConnectedMoonRunModel() != null) {
                    updateBatteryTextOn(tvSensorBattery, getContextBaseAct(), moonRunManager.getConnectedMoonRunModel().battery);
                }
            } else {
                tvSensorBattery.setText("");
            }
        }

        /**
         * Writes the percentage with a leading space and colours it red at 30 or below. Example:
         * 30 gives " 30%" in red, 31 gives " 31%" in neon blue. A null view or context is ignored.
         */
        private void updateBatteryTextOn(TextView textView, Context mContext, int battery) {
            if (textView == null || mContext == null) return;
            textView.setText(" " + Integer.toString(battery) + "%");
            textView.setTextColor(CommonClass.getColor(mContext,
                    battery <= 30 ? R.color.colorRed : R.color.neon_blue));
        }

        /**
         * Applies navBarMode to both icons, so callers set the mode first. The right icon is reset
         * to shape_13 on every call before the mode switch, which may replace it.
         */
        private void setNavBarWithMode(boolean shareBtn) {
            int imageResId = 0;
            boolean showTime = false;
            navRightImage.setImageResource(R.drawable.shape_13);
            switch (navBarMode) {
                case DefaultMode:
                    navLeftImage.setVisibility(View.VISIBLE);
                    navRightImage.setVisibility(View.INVISIBLE);
                    // Redraws the sensor GIF from the current inherited state, since other modes
                    // overwrite the left icon.
                    updateSensorWithEvent(bleMoonState);
                    break;
                case BackButton:
                    navRightImage.setVisibility(View.VISIBLE);
                    // A true shareBtn turns the left icon into a share button, which onClick maps
                    // to shareWorkoutScreen in this mode.
                    if (shareBtn) {
                        imageResId = R.drawable.ic_share_white;
                        navLeftImage.setImageResource(imageResId);
                        navLeftImage.setVisibility(View.VISIBLE);
                    } else {
                        navLeftImage.setVisibility(View.INVISIBLE);
                    }
                    showTime = true;
                    break;
                case ProfileSettings:
                    // Personal mode gets settings on the left and share on the right; studio mode
                    // gets share on the left and leaves the right icon's visibility as it was.
                    if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
                        navLeftImage.setImageResource(profileSettingIcon);
                        navRightImage.setVisibility(View.VISIBLE);
                        navRightImage.setImageResource(R.drawable.ic_share_white);
                        navLanguage.setVisibility(View.GONE);
                        navLeftImage.setVisibility(View.VISIBLE);
                    } else {
                        navLeftImage.setImageResource(R.drawable.ic_share_white);
                        navLanguage.setVisibility(View.GONE);
                        navLeftImage.setVisibility(View.VISIBLE);
                    }
                    showTime = true;
                    break;

            }

            // Every non-default mode clears the battery label, since the left icon no longer shows
            // the sensor.
            if (showTime) {
                tvSensorBattery.setText("");
            }
        }
    }

    /**
     * Unlike bleAction, opens the scan popup from the start with true.
     */
    public void showPopUpWithNewAction() {
        popUpScan.showPopUPFromStart(true);
    }

    /**
     * Without storage permission only a toast is shown. Otherwise the logo is shown and, while
     * workout history is visible, both icons hidden; capture waits 100ms so these changes are
     * drawn into the image, then back-plus-share mode is restored and the logo hidden.
     */
    private void shareWorkoutScreen() {
        if (checkPermissionWriteExternal()) {
            topNavBar.imvAppLogo.setVisibility(View.VISIBLE);
            View v1 = findViewById(R.id.baseMainLayout);
            if ((workoutScreenFragment != null) && (workoutScreenFragment.isVisible())) {
                topNavBar.navRightImage.setVisibility(View.INVISIBLE);
                topNavBar.navLeftImage.setVisibility(View.INVISIBLE);
            }
            new Handler().postDelayed(() -> {
                viewScreenShot(v1, false);
                shareIt();
                if ((workoutScreenFragment != null) && (workoutScreenFragment.isVisible())) {
                    showHideBackButton(true, true);
                    topNavBar.imvAppLogo.setVisibility(View.GONE);
                }
            }, 100);
        } else {
            Toast.makeText(this, R.string.msg_storage_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the profile's logo image, captures and shares, then hides the image again; without
     * storage permission only a toast is shown.
     */
    private void shareProFileScreen() {
        if (checkPermissionWriteExternal()) {
            View v1 = findViewById(R.id.baseMainLayout);
            if (profileFragment != null) {
                // The view is looked up in the activity hierarchy and stored back on the fragment
                // before each toggle.
                profileFragment.imvMoonRunWhiteProfile = findViewById(R.id.imvMoonRunWhiteProfile);
                profileFragment.imvMoonRunWhiteProfile.setVisibility(View.VISIBLE);
            }
            viewScreenShot(v1, true);
            shareIt();
            if (profileFragment != null) {
                profileFragment.imvMoonRunWhiteProfile = findViewById(R.id.imvMoonRunWhiteProfile);
                profileFragment.imvMoonRunWhiteProfile.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(this, R.string.msg_storage_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves under a fixed name per kind, so each share overwrites the previous file of that kind.
     */
    private void viewScreenShot(View v, boolean isProfileScreenShot) {
        Bitmap bitmap = loadBitmapFromView(v, v.getWidth(), v.getHeight());
        saveBitmap(bitmap, isProfileScreenShot ? "StatsScreenShotSummary.jpg" : "WorkoutHistory.jpg");

    }

    /**
     * Captures the window's root decor view through its drawing cache, so the image covers the
     * whole window including the top bar; the copy is made before the cache is disabled, since
     * disabling it destroys the cached bitmap.
     */
    public Bitmap loadBitmapFromView(View v, int width, int height) {
        View rootview = getWindow().getDecorView().getRootView();
        rootview.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(rootview.getDrawingCache());
        rootview.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * On API 23 and later checks the runtime storage permission and requests it with request code
     * 1023 when missing; this call still returns false, so the user repeats the share after
     * granting. Earlier versions always return true.
     */
    private boolean checkPermissionWriteExternal() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean granted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1023);
            }
            return granted;
        }
        return true;
    }

    /**
     * Writes a full-quality JPEG to the root of external storage and records the file in imagePath
     * for shareIt. An IOException is only logged, and imagePath is already set by then.
     */
    public void saveBitmap(Bitmap bitmap, String strName) {
        File externalDirectory = Environment.getExternalStorageDirectory();
        imagePath = new File(externalDirectory, strName);
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e("MoonRun image ex", e.getMessage(), e);
        }
    }

    /**
     * Wraps imagePath in a content URI from the FileProvider whose authority is the package name
     * plus ".fileprovider", which must match the provider declared for the app, and grants
     * receivers read access to it.
     */
    private void shareIt() {
        ArrayList<Uri> imageUris = new ArrayList<>();
        imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imagePath));
        // A one-item list is sent with ACTION_SEND_MULTIPLE, so EXTRA_STREAM carries a list of
        // URIs rather than a single one.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

    }

    /**
     * Converts dp to whole pixels with rounding. Example: 16dp at density 2.625 is 42.0, giving
     * 42px; 15dp at density 1.5 is 22.5, giving 23px.
     */
    public static int dpToPx(Context mContext, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Lets other screens trigger the same sensor action as tapping the left icon in default mode.
     */
    public void openPopUpFromExplanationScreen() {
        topNavBar.bleAction();
    }


    public boolean checkDeviceConnectedOrNot() {
        return bleMoonState == BLEMoonState.Connected;
    }

    private Context getContextBaseAct() {
        return BaseActivity.this;
    }

    private KProgressHUD hud;

    /**
     * Shows a non-cancellable spinner with the loading label over a half-dimmed screen; exceptions
     * are only printed.
     */
    public void showHud() {
        try {
            String loading = getString(R.string.loading);
            // Overwrites any earlier hud reference, so stopHud dismisses only the latest one.
            hud = KProgressHUD.create(BaseActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(loading)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called when nothing is shown; it dismisses only a showing hud and always clears the
     * reference.
     */
    public void stopHud() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
            hud = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Owner-code entry inside the bottom dialog; the code is checked against the studio owner
     * stored in DatabaseHelper for the current studio id.
     */
    public class PopUpName extends BasePopUp implements View.OnClickListener {
        EditText etUpdateName;
        Button submit;
        TextView dilaogtitle;

        PopUpName(View view) {
            super(view);
            etUpdateName = view.findViewById(R.id.etUpdateName);
            dilaogtitle = view.findViewById(R.id.dilaogtitle);
            dilaogtitle.setText(getString(R.string.enterOwnerCode));
            etUpdateName.setHint(getString(R.string.ownerHint));
            // Masks the typed code like a password.
            etUpdateName.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            etUpdateName.setHintTextColor(getResources().getColor(R.color.light_white));
            submit = (Button) view.findViewById(R.id.btnContinue);
            submit.setText(getString(R.string.submit));
            view.findViewById(R.id.btnContinue).setOnClickListener(this);
        }

        @Override
        public void onClosePopUp() {
            // tracking
            mixpanelAPI.track("AdminMenuCloseButtonClicked");
            close();
        }

        /**
         * An empty entry shows the addCode toast; otherwise it must equal the owner's stored
         * password. A match closes the dialog and opens settings, a mismatch shows wrongCode and
         * keeps the dialog open.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnContinue) {
                String password;
                if (db.getStudioOwner(SharedManager.getInstance().getStudio_id()) != null){
                    password = db.getStudioOwner(SharedManager.getInstance().getStudio_id()).getPassword();
                }else {
                    // without an owner record there is no code that opens the settings
                    password = null;
                }
                final String passwordEnter = etUpdateName.getText().toString();
                if (!passwordEnter.isEmpty()){
                    // With no owner record password is null, and equals returns false, so any
                    // non-empty code is rejected.
                    if (passwordEnter.equals(password)) {
                        close();
                        // tracking
                        mixpanelAPI.track("AdminMenuLoginSucceeded");
                        openSettingScreen();
                    } else {
                        // tracking
                        mixpanelAPI.track("IncorrectAdminMenuPasswordEntered");
                        Toast.makeText(BaseActivity.this, getString(R.string.wrongCode), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(BaseActivity.this, getString(R.string.addCode), Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Dismisses the dialog and clears both activity references, but only while the dialog is
         * still held.
         */
        private void close() {
            if (baseBottomDialog != null) {
                baseBottomDialog.dismiss();
                baseBottomDialog = null;
                popUpName = null;
            }
        }
    }

}
