/*
 * Gson target for the apps list. getApps returns null when the "apps" key is missing, and each
 * element is parsed as an AppsModel.
 */
package com.elvotor.moonrunapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of apps_android.json: {"apps": [...]}.
 */
public class AppsContainer {

    @Expose
    @SerializedName("apps")
    private List<AppsModel> apps;

    public List<AppsModel> getApps() {
        return apps;
    }
}
