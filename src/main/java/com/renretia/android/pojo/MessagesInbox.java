/*
 * Gson target for one inbox row. Every server field carries @Expose, while isSelected is transient
 * and so is never read or written by Gson. Only is_opened and isSelected have setters, so a screen
 * can mark a row as read or as picked on the client side.
 */
package com.renretia.android.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renretia.android.pojo.settings.User;

/**
 * One inbox row: a direct message, a follow request or a comment notification. type is the ordinal
 * of EnumConstants.MessageType.
 */
public class MessagesInbox {

    @Expose
    private int id;

    @Expose
    private int type;

    @Expose
    private String message;

    @Expose
    private User user;

    @SerializedName("created_on")
    @Expose
    private String created_on;

    /**
     * Stays false when the JSON lacks the key, the default for an unset boolean field.
     */
    @SerializedName("is_opened")
    @Expose
    private boolean is_opened;

    /**
     * post_id, reply_id and parent_id are strings rather than ints, and stay null when the JSON
     * omits them.
     */
    @SerializedName("post_id")
    @Expose
    private String post_id;

    @SerializedName("reply_id")
    @Expose
    private String reply_id;

    @SerializedName("parent_id")
    @Expose
    private String parent_id;

    @SerializedName("comment_image_url")
    @Expose
    private String comment_image_url;

    /**
     * Local multi-select state, not sent by the server.
     */
    private transient boolean isSelected;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public String getCreated_on() {
        return created_on;
    }

    public boolean is_opened() {
        return is_opened;
    }

    public void setIs_opened(boolean is_opened) {
        this.is_opened = is_opened;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getReply_id() {
        return reply_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getComment_image_url() {
        return comment_image_url;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
