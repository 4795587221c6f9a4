/*
 * Retrofit declaration of the form-encoded login call, sending email and password as fields and
 * parsing the reply into a LoginResponseModel.
 */
package com.dorvetor.inhouse.Networking.Interfaces;

import com.dorvetor.inhouse.models.response.LoginResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("login/point")
    @FormUrlEncoded
    Call<LoginResponseModel> login(@Field("email") String email, @Field("password") String password);

}
