/*
 * Shared UI helpers: a color lookup that depends on the Android version, tablet and orientation
 * checks, a reusable two-button alert dialog that cannot be cancelled, and a formatter for small
 * gap values. getColor is static; the other helpers are reached through getInstance().
 */
package com.elvotor.moonrunapp.singltons;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.listners.AlertDialogListerner;

public class CommonClass {

    private static final CommonClass ourInstance = new CommonClass();

    public static CommonClass getInstance() {
        return ourInstance;
    }

    private CommonClass() {
    }

    /**
     * API 23 and later use the context's theme-aware getColor; older devices fall back to the
     * Resources lookup.
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Reads the boolean resource isTablet, so the result follows whichever resource variant
     * matches the device configuration.
     */
    public boolean isTablet(Context context) {
        boolean isTablet = false;

        if (context.getResources().getBoolean(R.bool.isTablet)) {
            isTablet = true;
        }

        return isTablet;
    }

    /**
     * The context is not read; the saved Portrait preference is returned, so SharedManager must
     * already hold its SharedPreferences.
     */
    public boolean isPortrait(Context context) {
        return SharedManager.getInstance().getPortraitStatus();
    }

    public void multiplePurposeDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, boolean hideNegativeButton, boolean icon, AlertDialogListerner alertDialogListerner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);

        builder.setMessage(message);

        builder.setCancelable(false);

        builder.setPositiveButton(positiveButtonText, (dialog, which) -> alertDialogListerner.onActionPerform());

        if (!hideNegativeButton) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> alertDialogListerner.onActionDialogDismissPerform());
        }

        if (icon) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }

        AlertDialog alertDialog = builder.create();
        // Button views are built when the dialog is first shown, so the negative button is looked
        // up and recolored after show().
        alertDialog.show();

        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);


        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.greyish_brown));

    }

    /**
     * Values of at least 0.001, and values at or below zero, get three decimals in the default
     * locale, so 0.0123 gives 0.012; anything strictly between, such as 0.0004, becomes "0".
     */
    public String checkGapValueRange(double gapValue) {

        if (gapValue >= 0.001) {
            return String.format("%.3f", gapValue);
        } else if (gapValue <= 0.0) {
            return String.format("%.3f", gapValue);
        } else {
            return "0";
        }
    }
}
