package com.renretia.android.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One place suggestion of the places autocomplete: the text shown and the place id to look up.
 */
public class PlacesBean {

    @Expose
    private String description;

    @SerializedName("place_id")
    @Expose
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}
