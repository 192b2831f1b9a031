/*
 * Shows a bottom sheet as soon as the object is built; the user can't dismiss it by touching
 * outside or pressing back, and its update button opens an app store page. The constructor
 * inflates the layout through the dialog library, and its view listener wires the button to
 * openUpdateAppLink on the owning activity.
 */
package com.elvotor.moonrunapp.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class PopUpVersionUpdate {

    private final Activity activity;

    private final BaseBottomDialog baseBottomDialog;

    private UpdatePopUp updatePopUp;

    public PopUpVersionUpdate(FragmentManager fragmentManager, Activity activity) {
        this.activity = activity;
        baseBottomDialog = BottomDialog.create(fragmentManager)
                .setViewListener(v -> {
                    updatePopUp = null;

                    updatePopUp = new UpdatePopUp(v);
                })
                .setLayoutRes(R.layout.pop_up_version_update)
                .setCancelOutside(false)
                .show();
        // setCancelOutside only covers touches outside the sheet; setCancelable(false) also blocks
        // the back button, so the sheet stays up.
        baseBottomDialog.setCancelable(false);
    }

    private void openUpdateAppLink() {

        String defaultLink = "https://play.google.com/store/apps/details?id=" + this.activity.getPackageName();
        // A link from the shared general data wins; when it is null, the Play Store details page
        // for this app's package name is used instead.
        String link = UserDataManager.getInstance().generalData.androidAppUrl != null ?
                UserDataManager.getInstance().generalData.androidAppUrl : defaultLink;

        try {
            this.activity.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(link)
                    )
            );
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private class UpdatePopUp {
        UpdatePopUp(View view) {
            view.findViewById(R.id.btnUpdate).setOnClickListener(v -> openUpdateAppLink());
        }
    }
}
