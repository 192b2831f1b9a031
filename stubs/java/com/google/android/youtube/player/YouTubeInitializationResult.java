// Stand-in for the YouTube Android Player API (YouTubeInitializationResult). The service cannot be
// installed here, so the error is not user-recoverable.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // This only shows the enum name, unlike the library's dialog, which offers to install or
        // fix the YouTube app.
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
