/*
 * Gson-mapped holder for one service record: each field carries the JSON key it is read from, and
 * getters and setters only read or write that field, so no method depends on another or on call
 * order. Absent keys leave strings null, booleans false and the nested queue popup null. The Java
 * accessors match ServiceModel's, but several keys differ, so the two classes read differently
 * shaped payloads.
 */
package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

public class NewServiceModel {
    @SerializedName("idservis")
    private String id;
    @SerializedName("idpoint")
    private String idpoint;
    /**
     * Filled from "linesinfront", whereas ServiceModel fills its field of the same name from
     * "nomer"; the value stays a string, so callers must parse it before doing arithmetic.
     */
    @SerializedName("linesinfront")
    private String totalANtre;
    @SerializedName("linkservis")
    private String link;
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
     * Read from keys "isOpen" and "isPointOpen" here, not the "openservis" and "pointopen" used by
     * ServiceModel, so a payload using the other keys leaves both flags false.
     */
    @SerializedName("isOpen")
    private boolean isOpen;
    @SerializedName("isPointOpen")
    private boolean isPointOpen;
    @SerializedName("queue_popup")
    private QueuePopupModel queuePopup;

    public boolean isPointOpen() {
        return isPointOpen;
    }

    public void setPointOpen(boolean pointOpen) {
        isPointOpen = pointOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public QueuePopupModel getQueuePopup() {
        return queuePopup;
    }

    public void setQueuePopup(QueuePopupModel queuePopup) {
        this.queuePopup = queuePopup;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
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
     * Returns the same field as isMember; the two getters are interchangeable.
     */
    public boolean getMember() {
        return member;
    }

    /**
     * Overloads the boolean setter: only "1", with case ignored, gives true, so "true", "0" or
     * "yes" all give false, and a null argument throws NullPointerException. Gson fills the field
     * directly and does not call this.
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
}
