// Stand-in for me.shaohui:bottomdialog (BaseBottomDialog): a DialogFragment shown at the bottom of the
// screen, full width, which inflates getLayoutRes() and hands the view to bindView.
package me.shaohui.bottomdialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseBottomDialog extends DialogFragment {

    public abstract int getLayoutRes();

    public abstract void bindView(View v);

    public boolean getCancelOutside() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the platform's default dialog theme, so this stub has no slide-up
        // animation, unlike the library, which passes its own bottom-dialog style here.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutRes(), container, false);
        bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "bottom_dialog");
    }
}
