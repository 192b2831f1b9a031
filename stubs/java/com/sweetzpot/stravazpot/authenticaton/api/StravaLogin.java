// Stand-in for StravaZpot (StravaLogin): a builder that makes Strava's OAuth authorize URL from the
// values it is given. It signs nobody in; the caller loads the URL in a WebView.
package com.sweetzpot.stravazpot.authenticaton.api;

import android.content.Context;
import android.net.Uri;

public class StravaLogin {

    private static final String AUTHORIZE_URL = "https://www.strava.com/oauth/authorize";

    private int clientID;
    private String redirectURI;
    private ApprovalPrompt approvalPrompt;
    private AccessScope accessScope;

    private StravaLogin() {
    }

    public static StravaLogin withContext(Context context) {
        // The context is dropped in this stub; the library keeps it to build the Intent that opens
        // its own login screen.
        return new StravaLogin();
    }

    public StravaLogin withClientID(int clientID) {
        this.clientID = clientID;
        return this;
    }

    public StravaLogin withRedirectURI(String redirectURI) {
        this.redirectURI = redirectURI;
        return this;
    }

    public StravaLogin withApprovalPrompt(ApprovalPrompt approvalPrompt) {
        this.approvalPrompt = approvalPrompt;
        return this;
    }

    public StravaLogin withAccessScope(AccessScope accessScope) {
        this.accessScope = accessScope;
        return this;
    }

    public String makeLoginURL() {
        return Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", String.valueOf(clientID))
                .appendQueryParameter("redirect_uri", redirectURI)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", approvalPrompt.value)
                .appendQueryParameter("scope", accessScope.value)
                .build().toString();
    }
}
