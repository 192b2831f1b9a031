/*
 * Shows a WebView page in one of two modes, chosen by the arguments. If a "tutorialUrl" argument
 * is present, its HTML text is rendered under the "tutorialTitle" title with the back icon.
 * Otherwise the bundled terms of use file is loaded with the fragment's own header bar and zoom
 * enabled. Opening either mode sets the terms-and-conditions flag in UserDataManager.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.base.FragmentBase;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.nio.charset.StandardCharsets;

public class TOSFragment extends FragmentBase {

    private TextView tvSensorBattery, tvTitle;
    private ImageView navLeftImage,navRightImage;
    private View baseNameView;
    private View mView;
    Button navLanguage;
    private String tutorialUrl;
    private String tutorialTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tos, container, false);

        initView();
        return mView;
    }

    private void initView() {

        // The flag is set as soon as the view is built, in both modes.
        UserDataManager.getInstance().setOpenTermAndConditionFlag(true);
        WebView webView = mView.findViewById(R.id.webViewContent);
        baseNameView = mView.findViewById(R.id.baseNameView);
        tvTitle = mView.findViewById(R.id.tvTitle);
        navLeftImage = mView.findViewById(R.id.navLeftImage);
        navRightImage = mView.findViewById(R.id.navRightImage);
        tvSensorBattery = mView.findViewById(R.id.tvSensorBattery);
        navLanguage = mView.findViewById(R.id.navLanguage);
        navLanguage.setVisibility(View.GONE);
        // Arguments are optional. Without them, tutorialUrl stays null and the terms branch runs.
        if (getArguments() != null) {
            tutorialTitle = getArguments().getString("tutorialTitle");
            tutorialUrl = getArguments().getString("tutorialUrl");

            // A transparent background is set only when arguments exist, so the terms page keeps
            // the WebView's default background.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The tutorial branch uses the shared toolbar title and back icon instead of the
        // fragment's own header.
        if (tutorialUrl != null) {
            setTitle(tutorialTitle);
            isShowOrHideBackIcon(true, false);
            webView.setWebViewClient(new WebViewClient());
            // The argument is treated as HTML markup, not as an address; loadData is given it
            // base64-encoded, so "#", "%" and non-ASCII text reach the page unchanged.
            String html = tutorialUrl;
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");

        } else {
            // The terms page shows its own header, hides the left icon, and blanks the battery
            // text.
            baseNameView.setVisibility(View.VISIBLE);
            navLeftImage.setVisibility(View.INVISIBLE);
            tvSensorBattery.setText("");
            tvTitle.setText(getString(R.string.terms_of_use));

            // The right header image closes the page through the activity's back handling.
            navRightImage.setOnClickListener(view -> getActivity().onBackPressed());

            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);

            // Loads the terms HTML from the app's raw resources through the android_res file path.
            webView.loadUrl("file:///android_res/raw/moonrun_term_and_conditions.html");

        }


    }
}
