/*
 * Shows the Strava sign-in page inside a WebView pop-up and returns the authorization code to the
 * caller. The constructor sets up the WebView client first and then loads the login URL from the
 * StravaLogin builder. When the page goes to a URL that starts with REDIRECT_URL, handleUrl reads
 * the code query parameter and hands it once to OnPopUpStravaActions.closePopUp. After that the
 * listener is dropped, so later redirects change nothing.
 */
package com.elvotor.moonrunapp.popup;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvotor.moonrunapp.R;
import com.sweetzpot.stravazpot.authenticaton.api.AccessScope;
import com.sweetzpot.stravazpot.authenticaton.api.ApprovalPrompt;
import com.sweetzpot.stravazpot.authenticaton.api.StravaLogin;

public class PopUpStrava extends BasePopUp {

    private static final String REDIRECT_URL = "appscheme://redirect.example";
    public static final int STRAVA_CLIENT_ID = 0;
    private WebView mWebView;
    private Activity mActivity;
    private OnPopUpStravaActions mOnPopUpStravaActions;


    public PopUpStrava(View view, Activity activity, OnPopUpStravaActions onPopUpStravaActions) {
        super(view);
        mWebView = view.findViewById(R.id.webView);
        this.mActivity = activity;
        this.mOnPopUpStravaActions = onPopUpStravaActions;

        // The client is set before loading, so redirects from the first page are already handled.
        configureWebViewClient();
        loadLoginURL();
    }

    private void configureWebViewClient() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 Google");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads go through handleUrl. It always returns false, so the result is
                // whatever the base WebViewClient returns.
                return handleUrl(Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
            }

            private boolean handleUrl(Uri uri) {
                try {
                    // Matches on prefix only. A redirect without a code parameter is ignored, and
                    // any exception is printed while navigation continues.
                    if (uri != null && uri.toString().startsWith(REDIRECT_URL)) {
                        String code = uri.getQueryParameter("code");
                        if (code != null) {
                            foundCodeOfUserLogin(code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    private void foundCodeOfUserLogin(String code) {

        if (mOnPopUpStravaActions != null) {
            mOnPopUpStravaActions.closePopUp(code);
            // Clearing the listener makes any later redirect a no-op.
            mOnPopUpStravaActions = null;
        }

    }

    private void loadLoginURL() {
        String SourceUrl = StravaLogin.withContext(mActivity)
                .withClientID(STRAVA_CLIENT_ID)
                .withRedirectURI(REDIRECT_URL)
                .withApprovalPrompt(ApprovalPrompt.AUTO)
                .withAccessScope(AccessScope.WRITE)
                .makeLoginURL();

        mWebView.loadUrl(SourceUrl);
    }


    /**
     * Nothing is released here; the WebView is not stopped or cleared.
     */
    @Override
    public void onClosePopUp() {

    }

    public interface OnPopUpStravaActions {

        void closePopUp(String code);
    }
}
