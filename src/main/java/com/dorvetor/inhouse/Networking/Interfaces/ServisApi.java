/*
 * Retrofit GET declarations that read a point's counters, service groups and services; the last
 * two send an authorization header and put the point id into the URL path instead of the query.
 */
package com.dorvetor.inhouse.Networking.Interfaces;

import com.dorvetor.inhouse.models.NewServiceModel;
import com.dorvetor.inhouse.models.ServiceGroupModel;
import com.dorvetor.inhouse.models.ServiceModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ServisApi {
    @GET("Servis_api/get_locket")
    public Call<List<ServiceModel>> getLocket(@Query("idpoint") String idpoint);

    @GET("point/{point}/groups")
    Call<List<ServiceGroupModel>> getGroups(@Header("Authorization") String token, @Path("point") String idpoint);

    /**
     * The path already fixes level=0, and Retrofit appends each entry of the query map after it.
     */
    @GET("point/{point}/services?level=0")
    Call<List<NewServiceModel>> getPointService(@Header("Authorization") String token, @Path("point") String idpoint, @QueryMap Map<String, String> query);
}
