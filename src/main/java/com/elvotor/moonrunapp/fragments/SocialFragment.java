package com.elvotor.moonrunapp.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Base of the account pages of the welcome pager (FragmentLoginEmail, FragmentSignUpEmail): the
 * page's view, its error label (tvErrorMessage) and screen tracking.
 */
public class SocialFragment extends Fragment {
    /**
     * The subclass must set this before it calls initView.
     */
    public View mView;
    TextView tvErrorMessage;

    /**
     * Binds the shared widgets; called by the page right after it inflates mView.
     */
    public void initView() {
        // mView must already be inflated, or this lookup fails.
        tvErrorMessage = mView.findViewById(R.id.tvErrorMessage);
    }

    public void trackScreenWithName(String name) {
        // Skipped when detached; MixpanelAPI needs a Context.
        if (getActivity() != null) {
            MixpanelAPI.getInstance(getActivity(), getString(R.string.token)).track(name);
        }
    }

    /**
     * Shows the message in the page's error label.
     */
    public void showErrorMessage(String message) {
        // initView must have run first, or tvErrorMessage is still null.
        tvErrorMessage.setText(message);
        tvErrorMessage.setVisibility(View.VISIBLE);
    }
}
