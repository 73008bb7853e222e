/*
 * Builds the Retrofit setup behind APIService: an OkHttp client with a logging interceptor and a
 * five-second connect timeout, Gson for JSON, and Config.BASE_URL as the root for every relative
 * path. createAPIService returns an APIService backed by this instance's Retrofit.
 */
package com.jalvivo.smarthome.network;

import com.jalvivo.smarthome.utils.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static final String API_BASE_URL = Config.BASE_URL;

    private Retrofit mRetrofit;

    public RestClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Requests carry passwords and access tokens, so their contents are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);
        mRetrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
    }

    public APIService createAPIService() {
        return mRetrofit.create(APIService.class);
    }
}
