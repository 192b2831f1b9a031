/*
 * Builds Retrofit clients for ApiService that convert bodies with Gson. One points at the main
 * server and one at the mail host, which uses longer OkHttp timeouts. Either base URL can be
 * replaced by a JVM system property.
 */
package com.elvotor.moonrunapp.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetofitClient {
    private static final String Base_URL = "https://api.service-host.example/";

    private static final String Base_URL_Email = " https://api2.sendcloud.net/api/";

    /**
     * Builds a fresh Retrofit on every call, so each getApiService call also creates a new service
     * proxy, since no instance is cached.
     */
    private static Retrofit getRetrofitInstance(){
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("moonrun.server.url", Base_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiService getApiService(){
        return getRetrofitInstance().create(ApiService.class);
    }

    private static Retrofit getRetrofitInstanceEmail(){
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("moonrun.mail.url", Base_URL_Email))
                .client(okClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiService getApiServiceEmail(){
        return getRetrofitInstanceEmail().create(ApiService.class);
    }

    /**
     * Allows 30 seconds to connect and 60 to read or write. Only the mail client uses these; the
     * main client keeps OkHttp's defaults.
     */
    private static OkHttpClient okClient(){
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }
}
