// Stand-in for StravaZpot (ApprovalPrompt): the approval_prompt value of Strava's authorize URL.
package com.sweetzpot.stravazpot.authenticaton.api;

public enum ApprovalPrompt {
    AUTO("auto");

    final String value;

    ApprovalPrompt(String value) {
        this.value = value;
    }
}
