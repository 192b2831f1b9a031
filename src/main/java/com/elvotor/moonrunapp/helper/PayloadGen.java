package com.elvotor.moonrunapp.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a BLE event, handed to the listeners as a JSONObject.
 */
public class PayloadGen extends JSONObject {

    /**
     * Returns this so calls can be chained. A value JSONObject rejects is logged and left out, and
     * the chain goes on.
     */
    public PayloadGen addData(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
