/*
 * Retrofit declarations for two form-encoded POST calls that start a queue entry; the second also
 * sends an authorization header and parses the reply into a QueueModel.
 */
package com.dorvetor.inhouse.Networking.Interfaces;

import com.google.gson.JsonElement;
import com.dorvetor.inhouse.models.QueueModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AntreanApi {
    /**
     * The reply stays a raw JSON tree, so the caller has to read its fields itself.
     */
    @POST("Antrean_api/go_antre")
    @FormUrlEncoded
    public Call<JsonElement> goAntre(@FieldMap Map<String, String> query);

    @POST("queue/startQueue")
    @FormUrlEncoded
    Call<QueueModel> goAntre2(@Header("authorization") String header, @FieldMap Map<String, String> query);
}
