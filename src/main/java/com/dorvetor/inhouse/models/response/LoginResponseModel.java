/*
 * Gson-mapped login response: the "token" string and a "user" object parsed with PointModel's key
 * mapping, so user fields follow point keys; either is null when its key is absent.
 */
package com.dorvetor.inhouse.models.response;

import com.google.gson.annotations.SerializedName;
import com.dorvetor.inhouse.models.PointModel;

public class LoginResponseModel {
    @SerializedName("token")
    private String token;
    @SerializedName("user")
    private PointModel user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PointModel getUser() {
        return user;
    }

    public void setUser(PointModel user) {
        this.user = user;
    }
}
