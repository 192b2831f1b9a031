package com.elvotor.moonrunapp.ble.events;

import org.json.JSONObject;

/**
 * This listener interface is used to exchange the data from one component to another
 * which needs to do further operation on these data.
 */
public interface BLEDeviceActionsListener {

    /**
     * Invoked when an event with its data is available.
     * @param eventType event data type
     * @param data event data
     */
    void onActionPerformWithEvent(BLEEvent eventType, JSONObject data);
}
