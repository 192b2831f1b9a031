/*
 * Singleton holding the user's profile model and app-wide data in GeneralData, plus the work built
 * on them: filling profile image and name views, prompting for an app update, downloading a
 * firmware file and looking up the device's public IP. Both network tasks run off the main thread.
 * firmwareVersionDownload enqueues a Retrofit call and copies the body to internal storage through
 * saveToDisk in an AsyncTask, while getIPAddress fills ipAddress when RetrieveIP finishes. Callers
 * reading ipAddress or the saved file must allow for those results arriving later.
 */
package com.elvotor.moonrunapp.singltons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.listners.UpdateFirmwareVersionUIListerner;
import com.elvotor.moonrunapp.model.AppsModel;
import com.elvotor.moonrunapp.model.TutorialModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.model.WorldRecord;
import com.elvotor.moonrunapp.popup.PopUpVersionUpdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class UserDataManager {
    private static final String UNKNOWN_NAME = "Name";
    /**
     * Compared with GeneralData.minimumVersionAllowed in checkForVersionUpdate; both start at 1.0,
     * so no prompt appears until a larger minimum is stored.
     */
    private static final double APP_VERSION = 1.0;
    private static final UserDataManager ourInstance = new UserDataManager();

    public float tempTotal;
    public interface DownloadInterface {
        @GET
        Call<ResponseBody> getFile(@Url String fileUrl);
    }

    public boolean isUseRawDataMode = false;
    public boolean isUserRatedTheApp = false;
    public boolean openProfileFlag = false;
    public boolean openTermAndConditionFlag = false;
    public String ipAddress;

    public interface OnImageDownloadProfile {
        void onDownloaded(Bitmap b);
    }

    public UserDataModel userDataModel = new UserDataModel();
    public GeneralData generalData = new GeneralData();

    public static UserDataManager getInstance() {
        return ourInstance;
    }

    private UserDataManager() {

    }

    public void clearUserData() {
        userDataModel.clear();
    }

    public boolean isImperialMode() {
        // The comparison ignores case, so "Imperial" also counts; a missing model or a missing
        // unit returns false.
        return userDataModel != null && userDataModel.getSystemUnit() != null && userDataModel.getSystemUnit().equalsIgnoreCase("imperial");
    }

    /**
     * A stored photo path wins over placeholders; combined_shape shows only when there is no user
     * model. The stored photo is also handed to the callback. The activity is not used.
     */
    public void updateNameAndImage(ImageView imageView, TextView textView, Activity activity, OnImageDownloadProfile onImageDownloadComplete) {
        // Set as soon as a photo path exists, so the placeholder below is applied only when there
        // is no path or no model.
        boolean imageStored = false;
        if (imageView != null) {
            int drawableResourceId = R.drawable.combined_shape;
            if (userDataModel != null) {
                drawableResourceId = R.drawable.app_placeholder;

                if (userDataModel.getPhoto() != null) {
                    imageStored = true;
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(userDataModel.getPhoto());
                        imageView.setImageBitmap(bitmap);
                        // Reached only after the bitmap is set; an exception from decoding or from
                        // the callback is logged and leaves the view as it was at that point.
                        onImageDownloadComplete.onDownloaded(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!imageStored) {
                imageView.setImageResource(drawableResourceId);
            }
        }
        if (textView != null) {
            if (userDataModel != null && userDataModel.getName() != null) {
                textView.setText(userDataModel.getName());
            } else {
                textView.setText(UNKNOWN_NAME);
            }
        }
    }

    public void updateImageWithNewURL(ImageView imageView, String url, Activity activity, OnImageDownloadProfile onImageDownloadComplete) {
        if (userDataModel != null) {
            userDataModel.profileURL = url;
            // Passes a null text view, so only the image is redrawn and the name label is left
            // alone; with no model the URL is dropped and nothing is redrawn.
            updateNameAndImage(imageView, null, activity, onImageDownloadComplete);
        }
    }


    public void checkForVersionUpdate(Activity activity, FragmentManager fragmentManager) {
        // Auto-unboxes the Double, so minimumVersionAllowed must not be null; a stored 1.1 exceeds
        // 1.0 and opens PopUpVersionUpdate with the given fragment manager.
        if (generalData.minimumVersionAllowed > APP_VERSION) {
            new PopUpVersionUpdate(fragmentManager, activity);
        }
    }


    /**
     * Returns 0 when no user model exists.
     */
    public double getStepLength() {
        if (userDataModel != null) {
            return userDataModel.getStepLength();
        } else {
            return 0;
        }
    }

    /**
     * Non-static inner class whose single instance lives in generalData; other code fills and
     * reads its fields, and its lists stay null until assigned.
     */
    public class GeneralData {
        public boolean allDataDownloaded = false;
        public boolean isLoggedIn = false;
        public Double minimumVersionAllowed = 1.0;
        public ArrayList<WorldRecord> worldRecordMaleArray;
        public ArrayList<WorldRecord> worldRecordFeMaleArray;
        public List<AppsModel> appsModels;
        public List<TutorialModel> tutorialModels;
        public boolean status = false;
        public String firmwareDownloadUrl = null;
        public String firmwareUpdateText = null;
        public boolean firmwareMandatory = false;
        public double mCurrentFirmwareVersion;
        public double firmwareUpdateVersion = 0.0;
        public boolean isDeviceConnectedOrNot;
        public String androidAppUrl;

        public double getCurrentFirmwareVersionValue() {
            return mCurrentFirmwareVersion;
        }

        public void setCurrentFirmwareVersionValue(double firmwareVersion) {
            mCurrentFirmwareVersion = firmwareVersion;
        }

        public boolean getBleDeviceConnectedOrNot() {
            return isDeviceConnectedOrNot;
        }

        public void setBleDeviceConnectedOrNot(boolean connectedOrNot) {
            isDeviceConnectedOrNot = connectedOrNot;
        }

        public boolean isAllDataDownloaded() {
            return allDataDownloaded;
        }
    }


    public boolean isUserFound() {
        if (userDataModel != null && userDataModel.getName() != null) {
            return true;
        }
        return false;
    }

    public void setOpenProfileFlag(boolean openProfileFlag) {
        this.openProfileFlag = openProfileFlag;
    }

    public void setOpenTermAndConditionFlag(boolean openTermAndConditionFlag) {
        this.openTermAndConditionFlag = openTermAndConditionFlag;
    }

    public void firmwareVersionDownload(String url, FragmentActivity activity, TextView textViewPercent, ProgressBar
            progressBar, UpdateFirmwareVersionUIListerner listerner) {

        // A fresh client and Retrofit instance are built on every call; the Firebase Storage base
        // URL matters only if the given url is relative.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://firebasestorage.googleapis.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // create download interface

        DownloadInterface downloadInterface = retrofit.create(UserDataManager.DownloadInterface.class);
        // request for the file
        Call<ResponseBody> request = downloadInterface.getFile(url);


        // async call to download the file
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit delivers this callback on the Android main thread, and without
                // @Streaming the whole body is already buffered in memory, so only the disk copy
                // moves to a background task.
                if (response.isSuccessful()) {
                    // Connection successful, starting download
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            // The copy runs on a background thread, which is why saveToDisk posts
                            // its listener call back with runOnUiThread.
                            saveToDisk(response.body(), activity, progressBar, listerner, textViewPercent);
                            return null;
                        }
                    }.execute();
                } else {
                    // An unsuccessful HTTP status shows a long toast and does not call the
                    // listener.
                    Toast.makeText(activity, response.errorBody().toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged; no toast or listener call follows.
                t.printStackTrace();
            }
        });


    }

    public void getIPAddress() {

        // The lookup address can be replaced through the moonrun.ip.url system property. The call
        // returns at once, and ipAddress keeps its old value until the task finishes.
        new RetrieveIP().execute(System.getProperty("moonrun.ip.url", "https://api.ipify.org/"));

    }

    private class RetrieveIP extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            StringBuilder result = new StringBuilder();
            String ip = null;
            BufferedReader reader = null;

            try {

                URL url = new URL(urls[0]);

                URLConnection conn = url.openConnection();
                // Only the connect timeout, 3000 ms, is set; reads use the connection's default
                // timeout.
                conn.setConnectTimeout(3000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                InputStream in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));

                String line;
                // Lines are joined without separators, so a one-line body such as a bare address
                // comes back unchanged.
                while ((line = reader.readLine()) != null) {

                    result.append(line);

                }
                ip = result.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // closing the reader closes the stream and frees the connection
                try {
                    if (reader != null) reader.close();
                } catch (IOException ignored) {
                }
            }

            return ip;

        }

        @Override
        protected void onPostExecute(String ip) {
            // Runs on the main thread after the background read; a failed lookup stores the
            // literal "UNKNOWN" instead of null.
            if (ip == null) {
                ipAddress = "UNKNOWN";
            } else {
                ipAddress = ip;
            }

        }
    }

    public boolean isLoggedIn() {
        return generalData.isLoggedIn;
    }

    /**
     * Writes to a file named after the app string in internal storage, replacing earlier contents.
     * Progress views are not updated here; a copy that breaks off deletes the partial file and
     * reports null to the listener, as FirmwareVersionDownload does for a failed download.
     */
    public void saveToDisk(ResponseBody body, FragmentActivity activity, ProgressBar
            progressBar, UpdateFirmwareVersionUIListerner listerner, TextView percentage) {
        try {
            // file named after the app inside the app's files directory
            File file = new File(activity.getFilesDir(), activity.getString(R.string.app_name));
            try {
                // createNewFile returns false for an existing file, and the FileOutputStream below
                // truncates it either way; a failure here is logged and the copy still tries to
                // open the file.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;


            try {
                // Copies in 4096-byte chunks and writes only the count read each time, so a
                // 10000-byte body goes out as 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                int read = 0;

                while ((read = inputStream.read(buffer)) != -1) {
                    // write the chunk to the file
                    outputStream.write(buffer, 0, read);

                }
                outputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // The partial file is removed before the listener hears of the failure; a
                // successful copy makes no listener call in this method.
                file.delete();
                activity.runOnUiThread(() -> listerner.onActionPerformedUpdateResult(null));

            } finally {
                // Closing can throw IOException, which reaches the outer catch and is only logged.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
