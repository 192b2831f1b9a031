/*
 * Downloads a firmware file from a URL on a background thread and reports progress and the result
 * to a UI listener. It is run with execute(url): onPreExecute shows the progress bar,
 * doInBackground writes the response body into the app's files directory while publishing
 * percentages, and onPostExecute hands the saved path on. The String that doInBackground returns
 * doubles as the error message, so null means success.
 */
package com.elvotor.moonrunapp.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.listners.UpdateFirmwareVersionUIListerner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirmwareVersionDownload extends AsyncTask<String, Integer, String> {

    private UpdateFirmwareVersionUIListerner updateFirmwareVersionUIListerner;
    private Context context;
    /**
     * Set in doInBackground before any bytes are written and read in onPostExecute.
     */
    private String mFilePath;

    public FirmwareVersionDownload(Context context, UpdateFirmwareVersionUIListerner updateFirmwareVersionUIListerner) {
        this.context = context;
        this.updateFirmwareVersionUIListerner = updateFirmwareVersionUIListerner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        updateFirmwareVersionUIListerner.onActionPerformedVisibleProgressBar();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        updateFirmwareVersionUIListerner.onActionPerformedShowDownloadPercent(progress[0]);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            File file = new File(context.getFilesDir(), "firmwareLatestVersion.zip");
            mFilePath = file.getAbsolutePath();
            try {
                // A failure here is ignored because the FileOutputStream below creates the file
                // anyway.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            input = connection.getInputStream();
            // Opens the file in truncating mode, so each download replaces the previous file of
            // the same name.
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // partial file is never handed to the listener.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            // A body cut short of its Content-Length is a partial file, not a download.
            if (fileLength > 0 && total < fileLength) {
                return "incomplete file, " + total + " of " + fileLength + " bytes";
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Runs on every exit path, including the early returns for a bad HTTP status and for a
            // cancel.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only a complete file goes on to the update; after an error no file is handed on.
        updateFirmwareVersionUIListerner.onActionPerformedUpdateResult(result == null ? mFilePath : null);
        Toast.makeText(context, result != null
                ? context.getString(R.string.download_error) + result
                : context.getString(R.string.file_download), Toast.LENGTH_LONG).show();
    }
}
