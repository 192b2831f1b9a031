package com.elvotor.moonrunapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A personal user's details as sent to user_signup_personal.php, built from the local user the
 * way the studio path sends its StudioDetailsModel: the profile fields plus the static account
 * fields and the user type. The password is not sent.
 */
public class SendUserDataModel extends SignUpModel {

    /**
     * Taken from the local user, like every field here.
     */
    @Expose
    @SerializedName("user_id")
    private int userID;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("birthdate")
    private String birthdate;
    /**
     * Height and weight are sent as whole numbers.
     */
    @Expose
    @SerializedName("height")
    private int height;
    @Expose
    @SerializedName("weight")
    private int weight;
    @Expose
    @SerializedName("system_unit")
    private String systemUnit;
    @Expose
    @SerializedName("sign_up_date")
    private String signUpDate;

    /**
     * Copies only the profile fields. The static credentials and user type stay null until their
     * setters on SignUpModel run.
     */
    public SendUserDataModel(UserDataModel user) {
        userID = user.getUserID();
        email = user.getEmail();
        name = user.getName();
        gender = user.getGender();
        birthdate = user.getBirthdate();
        height = user.getHeight();
        weight = user.getWeight();
        systemUnit = user.getSystemUnit();
        signUpDate = user.getSignUpDate();
    }
}
