// Stand-in for StravaZpot (AccessScope): the scope value of Strava's authorize URL.
package com.sweetzpot.stravazpot.authenticaton.api;

public enum AccessScope {
    WRITE("write");

    final String value;

    AccessScope(String value) {
        this.value = value;
    }
}
