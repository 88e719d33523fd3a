package com.renretia.android.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renretia.android.utils.Utility;

/**
 * One message of a conversation (direct messages and StylPro chats). For an image message the body
 * is the image URL and thumb_image its thumbnail, a URL or, when is_thumb_image_present, Base64
 * image bytes.
 */
public class ConversationBean {

    @Expose
    private String body;

    @SerializedName("sender_id")
    @Expose
    private int sender_id;

    @SerializedName("created_on")
    @Expose
    private String created_on;

    @SerializedName("chat_type")
    @Expose
    private String chat_type;

    @SerializedName("thumb_image")
    @Expose
    private String thumb_image;

    @SerializedName("is_thumb_image_present")
    @Expose
    private boolean thumbImagePresent;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSender_id() {
        return sender_id;
    }

    public String getCreated_on() {
        return created_on;
    }

    /**
     * The day heading the message falls under: "TODAY", "Yesterday ", a weekday or MM/dd/yyyy.
     */
    public String getHeaderTime() {
        return Utility.getFormattedDate(created_on, false);
    }

    public String getChat_type() {
        return chat_type;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public boolean isThumbImagePresent() {
        return thumbImagePresent;
    }
}
