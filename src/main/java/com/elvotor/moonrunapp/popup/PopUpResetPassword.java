/*
 * Shows a cancelable, untitled dialog with the reset-password layout over anyActivity, and
 * dismisses it when its continue button is tapped.
 */
package com.elvotor.moonrunapp.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.elvotor.moonrunapp.R;

public class PopUpResetPassword {


    /**
     * Must be set before showPopUp, because the Dialog is built on it.
     */
    public Activity anyActivity;
    Dialog popupView;


    public void showPopUp() {


        /* Initialize custom dialog */
        popupView = new Dialog(anyActivity, R.style.MyThemes_Popup);
        popupView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupView.setContentView(R.layout.pop_up_reset_password);
        popupView.setCancelable(true);
        popupView.show();


        //remove background
        if (popupView.getWindow() != null)
            popupView.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupView.findViewById(R.id.btnContinue).setOnClickListener(v -> {
            popupView.dismiss();

        });
    }


}
