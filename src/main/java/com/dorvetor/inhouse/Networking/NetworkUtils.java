package com.dorvetor.inhouse.Networking;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances of the queue server. The base URL is a setting: the system
 * property "inhouse.api.base", else the queue server's own address.
 */
public class NetworkUtils {
    public static String API_BASE_URL = System.getProperty("inhouse.api.base", "https://queue-api.example/");

    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_TOO_MANY = 429;

    public static Retrofit getNetworkInstance(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies are handed to the main thread, where the callers touch views.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static Retrofit getNetworkInstance() {
        return getNetworkInstance(API_BASE_URL);
    }
}
