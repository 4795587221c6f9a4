/*
 * Holds one number taken in a service's queue, as Gson reads it from the queue server's JSON.
 * @SerializedName maps each key to a field, and for the number (nomer) and the date (tgl) the key
 * differs from the field name. The nested service and point objects become ServiceModel and
 * PointModel. Each getter and setter reads or writes its field with no checks, so any key missing
 * from the reply leaves its field null.
 */
package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

/**
 * A number taken in a service's queue, as the queue server returns it.
 */
public class QueueModel {
    @SerializedName("id")
    private String id;
    @SerializedName("nomer")
    private String no;
    @SerializedName("service")
    private ServiceModel service;
    @SerializedName("point")
    private PointModel point;
    @SerializedName("tgl")
    private String date;
    /**
     * The date and the timestamp are both kept as the raw strings the server sent, and nothing
     * here parses them.
     */
    @SerializedName("timestamp")
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public ServiceModel getService() {
        return service;
    }

    public void setService(ServiceModel service) {
        this.service = service;
    }

    public PointModel getPoint() {
        return point;
    }

    public void setPoint(PointModel point) {
        this.point = point;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
