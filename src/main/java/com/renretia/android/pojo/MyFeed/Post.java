/*
 * Serves both as a Gson target and as a Parcelable, so a post can be passed between Android
 * components. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, and CREATOR is how Android finds that constructor. visited is transient, so Gson
 * skips it, but it is still parcelled.
 */
package com.renretia.android.pojo.MyFeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renretia.android.pojo.settings.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One post of the feed: post_type 0 is a solo shot, 1 an A/B comparison with comparison_url as the
 * combined image. comment_status false means comments are switched off.
 */
public class Post implements Parcelable {

    @Expose
    private int id;

    @Expose
    private User user;

    @Expose
    private String caption;

    @SerializedName("post_type")
    @Expose
    private int postType;

    /**
     * Starts as an empty list, so a post whose JSON lacks items returns a list rather than null.
     */
    @Expose
    private List<Item> items = new ArrayList<Item>();

    @SerializedName("comment_count")
    @Expose
    private int commentCount;

    /**
     * This field is a boxed Boolean, so null stands for a missing key, and a caller must check for
     * null before unboxing it.
     */
    @SerializedName("comment_status")
    @Expose
    private Boolean commentStatus;

    @SerializedName("comparison_url")
    @Expose
    private String comparisonUrl;

    @SerializedName("comparison_thumb_url")
    @Expose
    private String comparison_thumb_url;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("post_url")
    @Expose
    private String post_url;

    /**
     * Whether the pager feed has already revealed this post; local only.
     */
    private transient boolean visited;

    /**
     * Gson uses this no-argument constructor, so the field initializers, such as the empty items
     * list, run before the JSON values are applied.
     */
    public Post() {
    }

    public int getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getPostType() {
        return postType;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public Boolean getCommentStatus() {
        return commentStatus;
    }

    public String getComparisonUrl() {
        return comparisonUrl;
    }

    public String getComparison_thumb_url() {
        return comparison_thumb_url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPost_url() {
        return post_url;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The user goes through Java serialization, which writes its whole object graph into the
        // parcel.
        dest.writeSerializable(user);
        dest.writeString(caption);
        dest.writeInt(postType);
        // writeList records each Item together with its type, which is why readArrayList needs a
        // class loader to rebuild them.
        dest.writeList(items);
        dest.writeInt(commentCount);
        // writeValue keeps a null Boolean as null, which writeInt could not do.
        dest.writeValue(commentStatus);
        dest.writeString(comparisonUrl);
        dest.writeString(comparison_thumb_url);
        dest.writeString(createdAt);
        dest.writeString(post_url);
        // visited is written as 1 or 0 and is read back as true only for 1.
        dest.writeInt(visited ? 1 : 0);
    }

    private Post(Parcel in) {
        id = in.readInt();
        user = (User) in.readSerializable();
        caption = in.readString();
        postType = in.readInt();
        items = in.readArrayList(Post.class.getClassLoader());
        commentCount = in.readInt();
        commentStatus = (Boolean) in.readValue(Post.class.getClassLoader());
        comparisonUrl = in.readString();
        comparison_thumb_url = in.readString();
        createdAt = in.readString();
        post_url = in.readString();
        visited = in.readInt() == 1;
    }

    /**
     * Android calls createFromParcel to rebuild a Post and newArray to size arrays of posts.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
