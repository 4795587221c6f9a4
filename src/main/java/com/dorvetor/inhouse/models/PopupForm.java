/*
 * Gson-mapped holder reading two Integer ids and a string from keys "id", "idpopup" and "isian",
 * with plain accessors.
 */
package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

public class PopupForm   {

    /**
     * Boxed Integers, so absent keys give null rather than 0; unboxing one into an int then throws
     * NullPointerException.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("idpopup")
    private Integer idpopup;
    @SerializedName("isian")
    private String isian;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdpopup() {
        return idpopup;
    }

    public void setIdpopup(Integer idpopup) {
        this.idpopup = idpopup;
    }

    public String getIsian() {
        return isian;
    }

    public void setIsian(String isian) {
        this.isian = isian;
    }
}
