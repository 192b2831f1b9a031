package com.elvotor.moonrunapp.dfu;

import android.app.Activity;

import com.elvotor.moonrunapp.activities.BaseActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that sends a firmware zip to the sensor.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Tapping the DFU progress notification opens BaseActivity.
        return BaseActivity.class;
    }
}
