package com.dorvetor.inhouse.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The text shown before a service is queued, and the forms the visitor fills in, if any.
 */
public class QueuePopupModel {
    @SerializedName("text")
    private String popupText;
    @SerializedName("forms")
    private List<PopupForm> popupForms;

    public String getPopupText() {
        return popupText;
    }

    public List<PopupForm> getPopupForms() {
        return popupForms;
    }
}
