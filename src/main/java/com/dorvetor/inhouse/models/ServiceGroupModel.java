/*
 * A service group as Gson reads it: a boxed numeric id that may be null, and a name.
 */
package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

public class ServiceGroupModel {
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
