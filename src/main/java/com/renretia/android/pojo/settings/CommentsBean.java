/*
 * Models one comment as Gson reads it, with its replies nested as more CommentsBean objects of the
 * same shape, which makes a thread a tree. Only the thread id and list position can be set, and
 * both stay out of the JSON.
 */
package com.renretia.android.pojo.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment with its replies. A reply names the user it answers in tagged_id.
 */
public class CommentsBean {

    @Expose
    private int id;
    @Expose
    private String body;
    @SerializedName("created_on")
    @Expose
    private String created_on;
    @SerializedName("user_id")
    @Expose
    private int user_id;
    @SerializedName("user_name")
    @Expose
    private String user_name;
    @Expose
    private String image;
    /**
     * tagged_id is text while user_id is an int, so compare them as strings or parse one first.
     */
    @SerializedName("tagged_id")
    @Expose
    private String tagged_id;
    @SerializedName("tagged_user_name")
    @Expose
    private String tagged_user_name;
    /**
     * Starts as an empty list, so a comment with no replies key can be looped over without a null
     * check; an explicit JSON null still replaces it with null.
     */
    @Expose
    private List<CommentsBean> replies = new ArrayList<>();

    /**
     * The id of the comment's thread and the thread's position in the list; set by the adapters.
     */
    private transient int parentCommentId, indexPosition;

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getCreated_on() {
        return created_on;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getImage() {
        return image;
    }

    public String getTagged_id() {
        return tagged_id;
    }

    public String getTagged_user_name() {
        return tagged_user_name;
    }

    public int getParentCommentId() {
        return parentCommentId;
    }

    public void setParentCommentId(int parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    /**
     * Returns the held list itself, so adding to or removing from it changes this comment.
     */
    public List<CommentsBean> getReplies() {
        return replies;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }
}
