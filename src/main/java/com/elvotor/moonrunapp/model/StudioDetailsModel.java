/*
 * Carries one studio owner's details between a row of the StudioDetails table and a JSON body. The
 * Cursor constructor fills every field from the current row by column name, and the setters fill
 * it when the owner is built from input instead. Each @SerializedName key equals the column the
 * constructor reads, so a field has one name in the table and in JSON. The no-argument constructor
 * leaves the strings null and the id 0.
 */
package com.elvotor.moonrunapp.model;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A studio owner's details, as stored in the StudioDetails table and sent to
 * user_signup_studio.php. The JSON keys are the column names; the static account fields and the
 * user type have no column and are set only before sending.
 */
public class StudioDetailsModel extends SignUpModel {

    /**
     * As an int, the id reads 0 until it is set or read from a row.
     */
    @Expose
    @SerializedName("studio_id")
    private int studioID;
    @Expose
    @SerializedName("studio_name")
    private String name;
    @Expose
    @SerializedName("studio_address")
    private String address;
    @Expose
    @SerializedName("studio_city")
    private String city;
    @Expose
    @SerializedName("studio_country")
    private String country;
    @Expose
    @SerializedName("studio_phone")
    private String number;
    @Expose
    @SerializedName("studio_email")
    private String email;
    @Expose
    @SerializedName("studio_password")
    private String password;

    /**
     * Leaves every field unset, for callers that fill the owner through the setters.
     */
    public StudioDetailsModel() {
    }

    /**
     * Expects the cursor already positioned on a row of the StudioDetails table.
     */
    public StudioDetailsModel(Cursor res) {
        // Each column is found by name, so the query's column order does not matter, but the
        // cursor must hold all eight columns. The cursor is neither moved nor closed here; that
        // stays with the caller.
        studioID = res.getInt(res.getColumnIndex("studio_id"));
        name = res.getString(res.getColumnIndex("studio_name"));
        address = res.getString(res.getColumnIndex("studio_address"));
        city = res.getString(res.getColumnIndex("studio_city"));
        country = res.getString(res.getColumnIndex("studio_country"));
        number = res.getString(res.getColumnIndex("studio_phone"));
        email = res.getString(res.getColumnIndex("studio_email"));
        password = res.getString(res.getColumnIndex("studio_password"));
    }

    public int getStudioID() {
        return studioID;
    }

    public void setStudioID(int studioID) {
        this.studioID = studioID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
