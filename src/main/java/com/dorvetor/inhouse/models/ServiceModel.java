/*
 * Gson-mapped holder for a service record, read from keys such as "nomer", "openservis" and
 * "pointopen"; getters and setters only read or write their own field, with no shared state or
 * required call order. Missing keys leave strings null and booleans false.
 */
package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

public class ServiceModel {
    @SerializedName("idservis")
    private String id;
    @SerializedName("idpoint")
    private String idpoint;
    /**
     * The count is taken from "nomer" and kept as a string; callers must parse it, and a null here
     * means the key was absent.
     */
    @SerializedName("nomer")
    private String totalANtre;
    @SerializedName("namaservis")
    private String nama;
    @SerializedName("jmlmaxantre")
    private String jmlMaxAntre;
    @SerializedName("status")
    private String status;
    @SerializedName("kode")
    private String kode;
    @SerializedName("member")
    private boolean member;
    @SerializedName("jambukaservis")
    private String jambuka;
    @SerializedName("jamtutupservis")
    private String jamtutup;
    @SerializedName("reqservis")
    private String req;
    @SerializedName("level")
    private String level;
    /**
     * Key "openservis" fills isOpen and "pointopen" fills isPointOpen; when either key is absent
     * the flag stays false, indistinguishable from an explicit false.
     */
    @SerializedName("openservis")
    private boolean isOpen;
    @SerializedName("pointopen")
    private boolean isPointOpen;

    public boolean isPointOpen() {
        return isPointOpen;
    }

    public void setPointOpen(boolean pointOpen) {
        isPointOpen = pointOpen;
    }

    public String getTotalANtre() {
        return totalANtre;
    }

    public void setTotalANtre(String totalANtre) {
        this.totalANtre = totalANtre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdpoint() {
        return idpoint;
    }

    public void setIdpoint(String idpoint) {
        this.idpoint = idpoint;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getJmlMaxAntre() {
        return jmlMaxAntre;
    }

    public void setJmlMaxAntre(String jmlMaxAntre) {
        this.jmlMaxAntre = jmlMaxAntre;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    /**
     * There is no boolean setter for this field, so code outside JSON parsing can set it only
     * through the String overload below.
     */
    public boolean getMember() {
        return member;
    }

    /**
     * Only "1", compared case-insensitively, yields true; "true", "0" and an empty string yield
     * false, and null throws NullPointerException. Gson writes the field directly rather than
     * through this setter.
     */
    public void setMember(String member) {
        this.member = member.equalsIgnoreCase("1");
    }

    public String getJamtutup() {
        return jamtutup;
    }

    public void setJamtutup(String jamtutup) {
        this.jamtutup = jamtutup;
    }

    public String getJambuka() {
        return jambuka;
    }

    public void setJambuka(String jambuka) {
        this.jambuka = jambuka;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
