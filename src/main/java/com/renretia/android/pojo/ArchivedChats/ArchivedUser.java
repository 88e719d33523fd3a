/*
 * Gson target for the other person in an archived chat. It has getters and no setters, so only
 * Gson fills it, and each field carries @Expose so a Gson that requires the annotation still reads
 * all of them.
 */
package com.renretia.android.pojo.ArchivedChats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The other person of an archived chat. address is the location text.
 */
public class ArchivedUser {

    @Expose
    private int id;

    @Expose
    private String name;

    @SerializedName("profile_image")
    @Expose
    private String profile_image;

    @Expose
    private String sex;

    /**
     * Age arrives as a string, not a number.
     */
    @Expose
    private String age;

    @Expose
    private String address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }
}
