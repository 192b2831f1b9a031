/*
 * Holds the parsed body of tutorials.json; getTutorials returns the list under its "tutorials"
 * key, or null if the key was absent.
 */
package com.elvotor.moonrunapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of tutorials.json: {"tutorials": [...]}.
 */
public class TutorialContainer {

    @Expose
    @SerializedName("tutorials")
    private List<TutorialModel> tutorials;

    public List<TutorialModel> getTutorials() {
        return tutorials;
    }
}
