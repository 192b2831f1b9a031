package com.elvotor.moonrunapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What every sign-up sent to the server carries besides its own fields: the app's credentials and
 * the kind of user.
 */
public class SignUpModel {
    /**
     * All three fields are null until their setters run; none is set in this class.
     */
    @Expose
    @SerializedName("static_password")
    private String staticPassword;
    @Expose
    @SerializedName("static_email")
    private String staticEmail;
    /**
     * The kind of user, set by whichever sign-up path sends the model.
     */
    @Expose
    @SerializedName("user_type")
    private String userType;

    public void setStaticPassword(String staticPassword) {
        this.staticPassword = staticPassword;
    }

    public void setStaticEmail(String staticEmail) {
        this.staticEmail = staticEmail;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
