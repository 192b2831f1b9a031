package com.elvotor.moonrunapp.ble;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.elvotor.moonrunapp.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class abstracts all file Operation such as File creation, Data write of Activity data and
 * Event data into File.
 */
public class BLEFileOperationHelper {
    private static final String TAG_M = "MoonRunFiles";
    private static final String _activity = "_activity.txt";
    private static final String _events = "_events.txt";
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private File activityOutputFile;
    private File eventOutputFile;

    public BLEFileOperationHelper(Context context) {
        this.mContext = context;
    }

    /**
     * <p> Create new Event file on the device so that BLE Event data can be stored.
     */
    public void createEventFile() {
        eventOutputFile = createNewFile(_events);
    }

    /**
     * <p> Create new Activity file on the device so that Activity data can be stored.
     */
    public void createActivityFile() {
        activityOutputFile = createNewFile(_activity);
    }

    private File createNewFile(String type) {
        // The file name is the current time in whole seconds plus the suffix, so two calls of the
        // same type within one second give the same path.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String path = mContext.getFilesDir().getPath() + File.separator + timeStamp + type;
        File file = new File(path);
        boolean isFileCreated = false;
        // An existing file at the path is deleted and recreated, so anything already written to it
        // is lost.
        if(file.exists() && !file.isDirectory()) {
            Log.d(TAG_M, "File exists. deleting... " + path);
            try {
                boolean isDeleted = file.delete();
                isFileCreated = file.createNewFile(); // recreate a new file
                Log.d(TAG_M, "File exists. Delete status = "+isDeleted);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG_M, "Creating new file: " + path);
            try {
                isFileCreated = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG_M, "Created new file status = "+isFileCreated);
        // The File is returned even when creation failed, and the write methods then skip it
        // because it does not exist.
        return file;
    }

    /**
     * <p> Append Activity data as a new line to the activity file.
     *
     * @param message - data value to be written into file
     */
    public void writeDataIntoActivityFile(String message) {

        // Writes are dropped silently until createActivityFile has been called and the file
        // exists.
        if(activityOutputFile != null && activityOutputFile.exists()) {

            try {
                // The writer opens in append mode, so each call adds exactly one line and keeps
                // earlier lines.
                FileWriter writer = new FileWriter(this.activityOutputFile, true);
                BufferedWriter bw = new BufferedWriter(writer);
                bw.write(message);
                bw.append("\n");
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p> Append Event data as a new line to the events file.
     *
     * @param message - data value to be written into file
     */
    public void writeDataIntoEventsFile(String message) {
        // Writes are dropped silently until createEventFile has been called and the file exists.
        if(eventOutputFile != null && eventOutputFile.exists()) {
            try {
                FileWriter writer = new FileWriter(this.eventOutputFile, true);
                BufferedWriter bw = new BufferedWriter(writer);
                bw.write(message);
                bw.append("\n");
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p> remove activity file from the device
     */
    private void removeActivityFile() {
        if(activityOutputFile != null && activityOutputFile.exists() && !activityOutputFile.isDirectory()) {
            Log.d(TAG_M, "File Delete status = "+activityOutputFile.delete());
        }
    }

    /**
     * <p> remove event file from the device
     */
    private void removeEventFile() {
        if(eventOutputFile != null && eventOutputFile.exists() && !eventOutputFile.isDirectory()) {
            Log.d(TAG_M, "Event File Delete status = "+eventOutputFile.delete());
        }
    }

    private void showProgressDialog() {
        // At most one dialog is shown, and a second call while one is showing does nothing.
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.please_wait));
            mProgressDialog.show();
        }
    }
    private void hideProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            // The field is cleared so that a later show creates a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Checks the preconditions for uploading the Activity data file and logs
     * when the context or the file is missing.
     */
    public void activityFileUpload(final OnActivityFileUpload activityFileUpload) {
        // A null context ends the check before the file is examined.
        if(mContext==null){
            Log.d(TAG_M,"Found context null while upload");
            return;
        } 
        if(activityOutputFile == null){
            Log.d(TAG_M,"activity file null please check issue");
        }
    }

    /**
     * Checks the preconditions for uploading the Event data file and logs
     * when the context or the file is missing.
     */
    public void eventsFileUpload() {
        if(mContext==null){
            Log.d(TAG_M,"Found context null while upload");
            return;
        } 

        if(eventOutputFile == null){
            Log.d(TAG_M,"Events file null please check issue");
        }
    }

    /**
     * <p> Listener to get success or failure of Activity file upload.
     */
    public interface OnActivityFileUpload {
        /**
         * <p> Invoked when File upload task is completed
         * @param isSuccessFul true to indicate upload success otherwise false
         */
        void onFileUploadTaskCompleted(boolean isSuccessFul);
    }
}
