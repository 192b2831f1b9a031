/*
 * Loads startup data in a fixed sequence: tutorials, supported apps, firmware and app-version
 * details, then a status flag. Each step writes its result into UserDataManager's shared
 * generalData, records its API value in loadedApiNames and calls startResume again, which starts
 * the first step not yet recorded. Tutorials and apps come from memory first, then the local
 * database, then the network, and network results fill an empty database. The listener's
 * onSuccessAllCall ends the chain after the status step, or sooner when the firmware or status
 * request fails.
 */
package com.elvotor.moonrunapp.helper;

import android.content.Context;

import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.model.AppsContainer;
import com.elvotor.moonrunapp.model.AppsModel;
import com.elvotor.moonrunapp.model.FirmwareModel;
import com.elvotor.moonrunapp.model.StatusModel;
import com.elvotor.moonrunapp.model.TutorialContainer;
import com.elvotor.moonrunapp.model.TutorialModel;
import com.elvotor.moonrunapp.retrofit.RetofitClient;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DefaultAPICaller {

    private static final String TAG = "DefaultAPICaller";
    /**
     * Steps already done by this instance. A new caller starts again from tutorials, but steps
     * whose data is already in generalData are recorded at once without a request.
     */
    private ArrayList<API> loadedApiNames;
    private UserDataManager.GeneralData generalData;
    private DefaultAPIListener defaultAPIListener;

    public DefaultAPICaller(DefaultAPIListener defaultAPIListener) {
        this.loadedApiNames = new ArrayList<>();
        this.defaultAPIListener = defaultAPIListener;
        generalData = UserDataManager.getInstance().generalData;
    }

    /**
     * Starts at most one step per call. Once all four are recorded it does nothing, and the
     * listener is not called again.
     */
    public void startResume(Context context) {
        if (!loadedApiNames.contains(API.TutorialData)) {
            apiGetTutorialData(context);
        } else if (!loadedApiNames.contains(API.AppsData)) {
            apiGetAppsData(context);
        } else if (!loadedApiNames.contains(API.GeneralData)) {
            apiGetGeneralData(context);
        } else if (!loadedApiNames.contains(API.Status)) {
            apiStatus(context);
        }
    }


    private void apiGetAppsData(final Context context) {

        final DatabaseHelper db = new DatabaseHelper(context);

        // Data already in memory from an earlier run: the step is marked done without touching the
        // database or the network.
        if (UserDataManager.getInstance().generalData.appsModels == null) {
            // Database rows are used as they are and no request is made.
            if (db.getApps().size() > 0 && db.getApps() != null) {
                UserDataManager.getInstance().generalData.appsModels = db.getApps();
                loadedApiNames.add(API.AppsData);
                startResume(context);
            } else {

                RetofitClient.getApiService().getApps().enqueue(new Callback<AppsContainer>() {
                    @Override
                    public void onResponse(Call<AppsContainer> call, Response<AppsContainer> response) {
                        if (response.isSuccessful()) {
                            List<AppsModel> appsModels = response.body().getApps();
                            generalData.appsModels = appsModels;
                            loadedApiNames.add(API.AppsData);
                            // Inserts only into an empty table, so rows are not doubled if the
                            // table was filled while the request was in flight.
                            if (db.getApps().size() == 0) {
                                for (int i = 0; i < appsModels.size(); i++) {
                                    AppsModel model = appsModels.get(i);
                                    db.insertApps(model);
                                }
                            }
                            startResume(context);
                        } else {
                            // A non-2xx response goes through the same fallback as a network
                            // error.
                            onFailure(call, new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<AppsContainer> call, Throwable t) {

                        // Falls back to whatever the database holds. If getApps returns null, the
                        // step is not recorded, so startResume issues this same step again.
                        if (db.getApps() != null) {
                            UserDataManager.getInstance().generalData.appsModels = db.getApps();
                            loadedApiNames.add(API.AppsData);
                        }
                        startResume(context);
                    }

                });
            }
        } else {
            loadedApiNames.add(API.AppsData);
            startResume(context);
        }


    }

    /**
     * Sorts the list in place by each item's order value, smallest first, and returns the same
     * list: orders 3, 1, 2 come out as 1, 2, 3.
     */
    private List<TutorialModel> sortData(List<TutorialModel> tutorialModels) {
        Collections.sort(tutorialModels, (item1, item2) -> {
            return item1.getOrder().compareTo(item2.getOrder());
        });
        return tutorialModels;
    }

    private void apiGetTutorialData(Context context) {

        final DatabaseHelper db = new DatabaseHelper(context);

        if (UserDataManager.getInstance().generalData.tutorialModels == null) {

            // Rows read from the database are stored without going through sortData.
            if (db.getTutorials().size() > 0 && db.getTutorials() != null) {
                UserDataManager.getInstance().generalData.tutorialModels = db.getTutorials();
                loadedApiNames.add(API.TutorialData);
                startResume(context);
            } else {

                RetofitClient.getApiService().getAllTutorial().enqueue(new Callback<TutorialContainer>() {
                    @Override
                    public void onResponse(Call<TutorialContainer> call, Response<TutorialContainer> response) {
                        if (response.isSuccessful()) {
                            // Network results are sorted before they are stored and inserted, so
                            // the database receives them in order.
                            List<TutorialModel> tutorialModels = sortData(response.body().getTutorials());
                            generalData.tutorialModels = tutorialModels;
                            loadedApiNames.add(API.TutorialData);
                            if (db.getTutorials().size() == 0) {
                                for (int i = 0; i < tutorialModels.size(); i++) {
                                    TutorialModel model = tutorialModels.get(i);
                                    db.insertTutorials(model);
                                }
                            }
                            startResume(context);
                        } else {
                            onFailure(call, new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<TutorialContainer> call, Throwable t) {
                        // Same fallback as for apps: cached tutorials let the chain go on when the
                        // request fails.
                        if (db.getTutorials() != null) {
                            UserDataManager.getInstance().generalData.tutorialModels = db.getTutorials();
                            loadedApiNames.add(API.TutorialData);
                        }
                        startResume(context);
                    }
                });
            }
        } else {
            loadedApiNames.add(API.TutorialData);
            startResume(context);
        }


    }

    private void sortDataTut(ArrayList<TutorialModel> tutorialModels) {

    }

    /**
     * Copies six firmware and app-version fields from the response into generalData. A failure
     * here calls onSuccessAllCall right away, so the status step is skipped.
     */
    private void apiGetGeneralData(Context context) {
        RetofitClient.getApiService().getFirmwareUpdate().enqueue(new Callback<FirmwareModel>() {
            @Override
            public void onResponse(Call<FirmwareModel> call, Response<FirmwareModel> response) {
                if (response.isSuccessful()) {
                    UserDataManager.getInstance().generalData.firmwareUpdateVersion = response.body().getFirmwareUpdateVersion();
                    UserDataManager.getInstance().generalData.firmwareDownloadUrl = response.body().getFirmwareDownloadURL();
                    UserDataManager.getInstance().generalData.firmwareUpdateText = response.body().getFirmwareUpdateText();
                    UserDataManager.getInstance().generalData.firmwareMandatory = response.body().getFirmwareMandatory();
                    UserDataManager.getInstance().generalData.minimumVersionAllowed = response.body().getMinimumVersionAllowed();
                    UserDataManager.getInstance().generalData.androidAppUrl = response.body().getAndroidAppUrl();
                    loadedApiNames.add(API.GeneralData);
                    startResume(context);
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<FirmwareModel> call, Throwable t) {
                defaultAPIListener.onSuccessAllCall();
            }
        });
    }

    /**
     * Last step. On success it stores the enabled flag; on success or failure it calls
     * onSuccessAllCall, so the listener cannot tell from this call whether the status arrived.
     */
    private void apiStatus(Context context) {

        RetofitClient.getApiService().getStatus().enqueue(new Callback<StatusModel>() {
            @Override
            public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {
                if (response.isSuccessful()) {
                    UserDataManager.getInstance().generalData.status = response.body().getEnabled();
                    loadedApiNames.add(API.Status);
                    defaultAPIListener.onSuccessAllCall();
                } else {
                    onFailure(call, new HttpException(response));
                }

            }

            @Override
            public void onFailure(Call<StatusModel> call, Throwable t) {
                defaultAPIListener.onSuccessAllCall();
            }
        });


    }

    /**
     * The order of these constants does not set the load order; startResume does.
     */
    enum API {
        AppsData,
        TutorialData,
        GeneralData,
        Status,
    }

    public interface DefaultAPIListener {
        void onSuccessAllCall();

        void onFailureHit();
    }
}
