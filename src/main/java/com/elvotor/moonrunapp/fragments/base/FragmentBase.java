/*
 * Base fragment holding the inflated root view, a navigation listener and a loading spinner that
 * showHud creates over the host activity and stopHud dismisses. Title, back-button and
 * open-fragment calls forward to the host cast to BaseActivity, so the host must be one, and they
 * do nothing when detached. fragmentReplace swaps a fragment into layoutBase, passing on this
 * fragment's listener.
 */
package com.elvotor.moonrunapp.fragments.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.BaseActivity;
import com.elvotor.moonrunapp.singltons.RaceManager;

public class FragmentBase extends Fragment {
    public View view;
    public OnBaseFragmentListener onBaseFragmentListener;
    /**
     * Null until showHud builds a spinner, and null again after stopHud.
     */
    private KProgressHUD hud = null;

    public void setmOnBaseFragmentListener(OnBaseFragmentListener mOnBaseFragmentListener) {
        this.onBaseFragmentListener = mOnBaseFragmentListener;
    }

    public void showHud() {
        try {
            // getString needs the fragment attached; if it is not, the exception lands in the
            // catch below and no spinner appears.
            String msgLoading = getString(R.string.loading);
            if (getActivity() != null) {
                hud = KProgressHUD.create(getActivity())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(msgLoading)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopHud() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
            // Cleared even when the spinner was already hidden, so the next showHud starts from
            // null.
            hud = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook; subclasses override it to find their views once the root view exists.
     */
    public void wireUp() {
    }

    public void trackScreenWithName(String name) {
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).updateTitleText(title);
        }
    }

    public void isShowOrHideBackIcon(boolean isBackButton, boolean homeButton) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showHideBackButton(isBackButton, homeButton);
        }
    }

    public void replaceFragment(Fragment fragment, String fragmentName) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openFragment(fragment, fragmentName);
        }
    }

    public boolean isDeviceConnectedOrNot() {

        return RaceManager.getInstance().getMoonRunManagerInstance().isMoonRunDeviceConnected();

    }

    public void fragmentReplace(Fragment fragment, String backStateName, Context context) {

        // The cast needs a FragmentBase; the new fragment inherits this fragment's listener so its
        // open requests reach the same receiver.
        if (fragment != null) {
            ((FragmentBase) fragment).setmOnBaseFragmentListener(onBaseFragmentListener);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A non-empty name serves as both tag and back-stack entry, so Back returns here; a
            // null or empty name replaces with no back-stack entry.
            if (backStateName != null && !backStateName.isEmpty()) {
                fragmentTransaction.replace(R.id.layoutBase, fragment, backStateName);
                fragmentTransaction.addToBackStack(backStateName);
            } else {
                fragmentTransaction.replace(R.id.layoutBase, fragment);
            }
            fragmentTransaction.commit();
        }
    }
}
