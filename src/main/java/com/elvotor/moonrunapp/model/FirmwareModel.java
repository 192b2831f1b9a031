package com.elvotor.moonrunapp.model;

import com.elvotor.moonrunapp.constants.JsonKeys;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of firmware.json, with the keys named in JsonKeys. The version and the mandatory flag
 * are primitives, so a missing key reads as 0 / false, the same as GeneralData's defaults;
 * minimumVersionAllowed stays boxed because GeneralData keeps it boxed.
 */
public class FirmwareModel {

    @Expose
    @SerializedName(JsonKeys.firmwareUpdateVersion)
    private double firmwareUpdateVersion;
    @Expose
    @SerializedName(JsonKeys.firmwareDownloadUrl)
    private String firmwareDownloadURL;
    @Expose
    @SerializedName(JsonKeys.firmwareText)
    private String firmwareUpdateText;
    @Expose
    @SerializedName(JsonKeys.firmwareMandatory)
    private boolean firmwareMandatory;
    /**
     * Null when the key is missing. Unboxing it without a check throws.
     */
    @Expose
    @SerializedName(JsonKeys.minimumVersionAllowed)
    private Double minimumVersionAllowed;
    @Expose
    @SerializedName(JsonKeys.androidAppUrl)
    private String androidAppUrl;

    /**
     * 0.0 when the key is missing.
     */
    public double getFirmwareUpdateVersion() {
        return firmwareUpdateVersion;
    }

    /**
     * Null when the key is missing.
     */
    public String getFirmwareDownloadURL() {
        return firmwareDownloadURL;
    }

    public String getFirmwareUpdateText() {
        return firmwareUpdateText;
    }

    public boolean getFirmwareMandatory() {
        return firmwareMandatory;
    }

    public Double getMinimumVersionAllowed() {
        return minimumVersionAllowed;
    }

    public String getAndroidAppUrl() {
        return androidAppUrl;
    }
}
