/*
 * Gson-mapped holder for a point record, also used as the user object of a login response; each
 * field names the JSON key it is read from, and each accessor just reads or writes that field, so
 * there is no shared state or call order. Missing keys leave strings and the nested category null,
 * and the flag, rating and count at false or zero.
 */
package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

public class PointModel  {
    @SerializedName("telponpoint")
    private String telepon;
    @SerializedName("deskripsipoint")
    private String deskripsi;
    @SerializedName("namakontak")
    private String namaKontak;
    /**
     * The opening hour comes from "jambukapoint" as the name suggests, as in the service models.
     */
    @SerializedName("jambukapoint")
    private String jambuka;
    @SerializedName("jamtutuppoint")
    private String jamtutup;
    @SerializedName("alamatpoint")
    private String alamat;
    @SerializedName("idkategori")
    private String idkategori;
    @SerializedName("emailkontak")
    private String emailKontak;
    @SerializedName("level")
    private String level;
    @SerializedName("webpoint")
    private String webpoint;
    /**
     * Coordinates arrive and stay as strings; anything plotting them must parse them to numbers
     * and handle null or non-numeric text itself.
     */
    @SerializedName("latpoint")
    private String lat;
    @SerializedName("lngpoint")
    private String lng;
    /**
     * Read from "idpoint", the same key that fills idpoint in both service models.
     */
    @SerializedName("idpoint")
    private String idPoint;
    /**
     * Kept as a string, so any numeric use needs parsing first, and it is null when the key is
     * absent.
     */
    @SerializedName("limitantrepoint")
    private String limitAntre;
    /**
     * Nested object parsed with CategoryModel's own key mapping; left null when absent,
     * independently of the separate idkategori string.
     */
    @SerializedName("category")
    private CategoryModel kategori;
    @SerializedName("namapoint")
    private String nama;
    @SerializedName("telponkontak")
    private String teleponKontak;
    /**
     * Exposed through isActive rather than a getter named after the field; an absent "statusaktif"
     * key reads as inactive.
     */
    @SerializedName("statusaktif")
    private boolean statusAktif;
    /**
     * Unlike the boolean open flags in the service models, this stays a raw string, so callers get
     * the text as sent rather than a parsed flag.
     */
    @SerializedName("open")
    private String open;
    @SerializedName("filelogo")
    private String pathLogo;
    /**
     * Average and count are numeric primitives, so a point with no "feedbackAverage" or
     * "feedbackCount" key reports 0.0 and 0, the same as a point that was actually scored zero.
     */
    @SerializedName("feedbackAverage")
    private float rating;
    @SerializedName("feedbackCount")
    private int ratingCount;

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    /**
     * Returns statusAktif; there is no getStatusAktif, so this is the only read path for the flag.
     */
    public boolean isActive() {
        return statusAktif;
    }

    public void setStatusAktif(boolean statusAktif) {
        this.statusAktif = statusAktif;
    }

    public String getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(String idPoint) {
        this.idPoint = idPoint;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getTelepon() {
        return telepon;
    }

    public void setTelepon(String telepon) {
        this.telepon = telepon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getNamaKontak() {
        return namaKontak;
    }

    public void setNamaKontak(String namaKontak) {
        this.namaKontak = namaKontak;
    }

    public String getTeleponKontak() {
        return teleponKontak;
    }

    public void setTeleponKontak(String teleponKontak) {
        this.teleponKontak = teleponKontak;
    }

    public CategoryModel getKategori() {
        return kategori;
    }

    public void setKategori(CategoryModel kategori) {
        this.kategori = kategori;
    }

    public String getIdkategori() {
        return idkategori;
    }

    public void setIdkategori(String idkategori) {
        this.idkategori = idkategori;
    }

    public String getEmailKontak() {
        return emailKontak;
    }

    public void setEmailKontak(String emailKontak) {
        this.emailKontak = emailKontak;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPathLogo() {
        return pathLogo;
    }

    public void setPathLogo(String pathLogo) {
        this.pathLogo = pathLogo;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public void setDeskripsi(String deskripsi) {
        this.deskripsi = deskripsi;
    }

    public String getWebpoint() {
        return webpoint;
    }

    public void setWebpoint(String webpoint) {
        this.webpoint = webpoint;
    }

    public String getLimitAntre() {
        return limitAntre;
    }

    public void setLimitAntre(String limitAntre) {
        this.limitAntre = limitAntre;
    }

    public String getJambuka() {
        return jambuka;
    }

    public void setJambuka(String jambuka) {
        this.jambuka = jambuka;
    }

    public String getJamtutup() {
        return jamtutup;
    }

    public void setJamtutup(String jamtutup) {
        this.jamtutup = jamtutup;
    }
}
