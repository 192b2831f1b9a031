/*
 * Gson target for the mail service's answer. result and statusCode are primitives, so if a key is
 * missing they read as false and 0. getInfo returns null when "info" is missing, so callers must
 * check it before reading the id list. The nested Info class holds only the list of e-mail ids.
 */
package com.elvotor.moonrunapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The e-mail service's answer to mail/send:
 * {"result": true, "statusCode": 200, "message": "...", "info": {"emailIdList": ["..."]}}.
 */
public class EmailModel {

    @Expose
    @SerializedName("result")
    private boolean result;
    @Expose
    @SerializedName("statusCode")
    private int statusCode;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("info")
    private Info info;

    public boolean getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        @Expose
        @SerializedName("emailIdList")
        private List<String> emailIdList;

        public List<String> getEmailIdList() {
            return emailIdList;
        }
    }
}
