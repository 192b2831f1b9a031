/*
 * Lets a pop-up close when either its close icon or its outer area is tapped, sending both clicks
 * to the subclass's close action.
 */
package com.elvotor.moonrunapp.popup;

import android.view.View;

import androidx.annotation.NonNull;

import com.elvotor.moonrunapp.R;

public abstract class BasePopUp {

    /**
     * The parent must contain both views, because the lookups are used without null checks.
     */
    public BasePopUp(@NonNull View parent) {

        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            if (id == R.id.imvClose || id == R.id.outerView) {
                onClosePopUp();
            }
        };

        parent.findViewById(R.id.imvClose).setOnClickListener(onClickListener);
        parent.findViewById(R.id.outerView).setOnClickListener(onClickListener);
    }

    public abstract void onClosePopUp();
}
