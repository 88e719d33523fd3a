package com.renretia.android.pojo.ArchivedChats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One archived StylPro chat: its id, when it took place and the other person.
 */
public class ArchivedChats {

    @Expose
    private int id;

    @SerializedName("created_on")
    @Expose
    private String created_on;

    @Expose
    private ArchivedUser user;

    public int getId() {
        return id;
    }

    public String getCreated_on() {
        return created_on;
    }

    public ArchivedUser getUser() {
        return user;
    }
}
