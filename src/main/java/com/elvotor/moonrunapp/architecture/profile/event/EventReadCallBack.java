/*
 * Declares the hooks a log reader calls to create, append to and upload the event and activity
 * files.
 */
package com.elvotor.moonrunapp.architecture.profile.event;

public interface EventReadCallBack {

    void onWriteDataIntoActivityFile(String data);

    void onWriteDataIntoEventsFile(String data);

    void onActivityFileUpload();

    void onEventsFileUploadWithRequestActivityLog();

    void onCreateActivityFile();

    void onCreateEventFile();

}
