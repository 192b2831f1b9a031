/*
 * Writes messages to Logcat at error level, under either a general tag or a BLE tag.
 */
package com.elvotor.moonrunapp.helper;

import android.util.Log;

public class MyLog {
    public static void myLog(String msg) {
        Log.e("MyTag", msg);
    }
    public static void bleLog(String msg) {
        Log.e("BLE-MOON-RUN", msg);
    }
}
