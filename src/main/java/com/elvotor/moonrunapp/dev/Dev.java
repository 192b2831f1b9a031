package com.elvotor.moonrunapp.dev;

/**
 * Developer switches. All off in this build.
 */
public class Dev {

    public enum DevType {
        None,
        GhanshyamTomer
    }

    public static DevType devType = DevType.None;

    /**
     * Always returns false, so any branch guarded by it never runs.
     */
    public static boolean yes() {
        return false;
    }
}
