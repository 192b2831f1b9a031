/*
 * Declares the app's HTTP endpoints as a Retrofit interface. JSON bodies are posted to PHP scripts
 * for sessions, sign-up and studio details, GET requests fetch static JSON files for tutorials,
 * apps, firmware and status, and one multipart request sends mail. Each method returns an
 * unexecuted Call that the caller runs with execute or enqueue. The paths are relative, so the
 * base URL of the Retrofit instance that creates the interface decides which host is hit.
 */
package com.elvotor.moonrunapp.retrofit;

import com.elvotor.moonrunapp.model.AppsContainer;
import com.elvotor.moonrunapp.model.EmailModel;
import com.elvotor.moonrunapp.model.FirmwareModel;
import com.elvotor.moonrunapp.model.SendUserDataModel;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.StatusModel;
import com.elvotor.moonrunapp.model.StudioDetailsModel;
import com.elvotor.moonrunapp.model.TutorialContainer;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    //////////////For send firebase session///////////
    @Headers("Content-Type:application/json")
    @POST("process_firebase_data.php")
    Call<SessionModel> getSessions(@Header("Content-Type") String content_type, @Body SessionModel session);

    ///////////////////For Tutorials////////////////////////
    @GET("tutorials.json")
    Call<TutorialContainer> getAllTutorial();

    /////////////////////For Apps///////////////////////////////
    @GET("apps_android.json")
    Call<AppsContainer> getApps();

    //////For login send user data//////////
    @Headers("Content-Type:application/json")
    @POST("user_signup_personal.php")
    Call<SendUserDataModel> saveUserDetails(@Header("Content-Type") String content_type, @Body SendUserDataModel userData);

    //////////////For send session/////////////
    @Headers("Content-Type:application/json")
    @POST("save_session_data.php")
    Call<SessionModel> sendSessions(@Header("Content-Type") String content_type, @Body SessionModel session);

    /////////////For checking firmware status///////////////////////
    @GET("firmware.json")
    Call<FirmwareModel> getFirmwareUpdate();

    ///////////For Notification//////////////
    @GET("api_status.json")
    Call<StatusModel> getStatus();

    ///////////For studio//////////////
    @Headers("Content-Type:application/json")
    @POST("user_signup_studio.php")
    Call<StudioDetailsModel> getStudioDetails(@Header("Content-Type") String content_type,@Body StudioDetailsModel details);

    /**
     * Sends every field as its own multipart part built from a RequestBody, with apiUser and
     * apiKey carried in the form body rather than in headers. The trailing array adds each
     * attachment part as given, so an empty array sends no files. The path resolves against the
     * mail base URL when the service comes from getApiServiceEmail.
     */
    @Multipart
    @POST("mail/send")
    Call<EmailModel> getEmailResponse(@Part("apiUser") RequestBody apiUser, @Part("apiKey") RequestBody key,
                                      @Part("from") RequestBody from, @Part("to") RequestBody to,
                                      @Part("subject") RequestBody subject, @Part("html") RequestBody html, @Part  MultipartBody.Part[] file);




}
