/*
 * Builds the settings screen in wireUp, which onCreateView calls after inflating the layout.
 * Language rows report an index to lauguageChangeCallBack, each switch writes to SharedManager as
 * it changes, and every button is routed through onClick by view id. The studio block is wired
 * only when the stored mode is "studio", ignoring case, so its password field and its two buttons
 * exist only then. Log out and a language change both start a new screen in a cleared task.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.AppConfig;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.activities.LocaleManager;
import com.elvotor.moonrunapp.activities.StudioFormActivity;
import com.elvotor.moonrunapp.activities.TestingRunnerActivity;
import com.elvotor.moonrunapp.activities.WebActivity;
import com.elvotor.moonrunapp.activities.WelcomeActivity;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.adapter.LanguageAdapter;
import com.elvotor.moonrunapp.fragments.base.FragmentBase;
import com.elvotor.moonrunapp.listners.LauguageChangeCallBack;
import com.elvotor.moonrunapp.model.LanguageModel;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: language, firmware update, terms, the run-screen switches (IAT, portrait), the device
 * test screen and log out; in studio mode also the studio details and the owner password.
 */
public class SettingFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Set only in studio mode; changeOwnerPassword can run only then, because its button gets a
     * listener in the same branch.
     */
    private EditText etOwnerPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        trackScreenWithName("SettingFragment");
        wireUp();
        return view;
    }

    @Override
    public void wireUp() {
        // Also reached back from the firmware screen, which changes the title.
        setTitle(getString(R.string.action_settings));
        isShowOrHideBackIcon(true, false);

        // The list order must match LocaleManager.Languages, whose ordinal is the language index.
        List<LanguageModel> languageModels = new ArrayList<>();
        languageModels.add(new LanguageModel(R.string.english, R.drawable.blue_moonrun));
        languageModels.add(new LanguageModel(R.string.chinese, R.drawable.like));
        RecyclerView rvLanguage = view.findViewById(R.id.rvLanguage);
        rvLanguage.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLanguage.setNestedScrollingEnabled(false);
        rvLanguage.setAdapter(new LanguageAdapter(getActivity(), languageModels, lauguageChangeCallBack));

        SwitchCompat switchIAT = view.findViewById(R.id.switchIAT);
        // The stored value is set before the listener is attached, so filling in the switch does
        // not write back to SharedManager.
        switchIAT.setChecked(SharedManager.getInstance().getIATStatus());
        // Each toggle is saved at once; there is no separate save step.
        switchIAT.setOnCheckedChangeListener((buttonView, isChecked) -> SharedManager.getInstance().setIAT(isChecked));

        SwitchCompat switchPortrait = view.findViewById(R.id.switchPortrait);
        switchPortrait.setChecked(SharedManager.getInstance().getPortraitStatus());
        switchPortrait.setOnCheckedChangeListener((buttonView, isChecked) -> SharedManager.getInstance().setPortrait(isChecked));

        view.findViewById(R.id.btnFirmwareUpdate).setOnClickListener(this);
        view.findViewById(R.id.btnTerms).setOnClickListener(this);
        view.findViewById(R.id.btnDeviceTest).setOnClickListener(this);
        view.findViewById(R.id.btnLogOut).setOnClickListener(this);

        View layoutStudio = view.findViewById(R.id.layoutStudio);
        // Matched ignoring case, so "Studio" also shows the block; any other mode hides it.
        if (SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
            layoutStudio.setVisibility(View.VISIBLE);
            etOwnerPassword = view.findViewById(R.id.etOwnerPassword);
            view.findViewById(R.id.btnStudioDetails).setOnClickListener(this);
            view.findViewById(R.id.btnOwnerPassword).setOnClickListener(this);
        } else {
            layoutStudio.setVisibility(View.GONE);
        }
    }

    private final LauguageChangeCallBack lauguageChangeCallBack = new LauguageChangeCallBack() {
        @Override
        public void onChangeLanguage(int index) {
            // Without an attached activity there is nothing to apply the locale to or start from,
            // so the choice is dropped.
            if (getActivity() == null) return;
            // Saved and applied as BaseActivity's language button does, then the screens restart.
            AppConfig.localeManager.setNewLocale(getActivity(), LocaleManager.Languages.values()[index]);
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            // NEW_TASK with CLEAR_TASK finishes every open screen, so none stays in the old
            // language and BaseActivity becomes the only one.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks that come while the fragment is detached are ignored, since every branch needs
        // the activity.
        if (getActivity() == null) return;
        int id = v.getId();
        if (id == R.id.btnFirmwareUpdate) {
            // Shown in place of this fragment through replaceFragment, tagged with the class's
            // simple name.
            replaceFragment(new FirmwareUpdateFragment(), FirmwareUpdateFragment.class.getSimpleName());
        } else if (id == R.id.btnTerms) {
            startActivity(new Intent(getActivity(), WebActivity.class));
        } else if (id == R.id.btnDeviceTest) {
            startActivity(new Intent(getActivity(), TestingRunnerActivity.class));
        } else if (id == R.id.btnLogOut) {
            logOut();
        } else if (id == R.id.btnStudioDetails) {
            startActivity(new Intent(getActivity(), StudioFormActivity.class));
        } else if (id == R.id.btnOwnerPassword) {
            changeOwnerPassword();
        }
    }

    private void logOut() {
        UserDataManager.getInstance().clearUserData();
        // clearUserData only empties the user model; the stored id is what keeps a user logged in.
        SharedManager.getInstance().setUser_id(0);
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        // Clearing the task removes the logged-in screens, so Back from WelcomeActivity leaves the
        // app instead of returning to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void changeOwnerPassword() {
        // Example: "abc12" has 5 characters and gets the error; "abc123" has 6 and is saved.
        String password = etOwnerPassword.getText().toString();
        // Same rule as the studio form.
        if (password.length() < 6) {
            etOwnerPassword.setError(getString(R.string.studioPasswordError));
            return;
        }
        // Removes an error left by an earlier attempt that was too short.
        etOwnerPassword.setError(null);
        // Saved under the current studio id from SharedManager, through a new DatabaseHelper each
        // time.
        new DatabaseHelper(getActivity()).updateStudioPassword(SharedManager.getInstance().getStudio_id(), password);
        // Emptied after saving so the new password does not stay on screen.
        etOwnerPassword.setText("");
        Toast.makeText(getActivity(), getString(R.string.setting_owner_password_changed), Toast.LENGTH_SHORT).show();
    }
}
