/*
 * Carries a user as Gson reads it from the server, and is Serializable so it can pass through Java
 * serialization. Setters let a held copy change in place: profile fields, followers count, posts
 * count, unread count, the three follow-request flags, following state and password_present. Id,
 * name, email, age, background image, role, address, privacy, following count, points, rating and
 * trial count are read-only.
 */
package com.renretia.android.pojo.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renretia.android.pojo.SignUpAddressAttributes;

import java.io.Serializable;

/**
 * A user as the server sends it: profile, counts, follow state between the viewer and this user
 * (has_follow_request: the viewer asked to follow; has_got_follow_request: this user asked the
 * viewer; is_requested: an inner-circle request is pending) and, for StylPros, rating and trials.
 */
public class User implements Serializable {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String email;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @Expose
    private String gender;
    @SerializedName("date_of_birth")
    @Expose
    private String dateOfBirth;
    /**
     * age arrives as text apart from date_of_birth, and nothing here derives one from the other.
     */
    @Expose
    private String age;
    @Expose
    private String bio;
    @SerializedName("profile_image")
    @Expose
    private String profileImage;
    @SerializedName("background_image")
    @Expose
    private String backgroundImage;
    @Expose
    private String user_role;
    @Expose
    private SignUpAddressAttributes address;
    @Expose
    private boolean is_private;
    @SerializedName("followers_count")
    @Expose
    private int followersCount;
    @SerializedName("following_count")
    @Expose
    private int followingCount;
    @SerializedName("is_following")
    @Expose
    private boolean isFollowing;
    /**
     * The JSON key has_follow_request is read through hasFollowRequestSend and written through
     * setHasSentRequest; neither name matches the field.
     */
    @SerializedName("has_follow_request")
    @Expose
    private boolean hasFollowRequest;
    @SerializedName("has_got_follow_request")
    @Expose
    private boolean hasGotFollowRequest;
    /**
     * The JSON key is_requested lands in requestAlreadySent, so search for the key when tracing
     * server data to this field.
     */
    @SerializedName("is_requested")
    @Expose
    private boolean requestAlreadySent;
    @Expose
    private int unread_messages_count;
    @SerializedName("points_count")
    @Expose
    private int pointsCount;
    @SerializedName("posts_count")
    @Expose
    private int postsCount;
    /**
     * rating_score and trail_count keep the server's key spelling, and either reads 0 when the key
     * is missing.
     */
    @Expose
    private float rating_score;
    @Expose
    private int trail_count;
    @Expose
    private boolean password_present;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getAge() {
        return age;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getUser_role() {
        return user_role;
    }

    public SignUpAddressAttributes getAddress() {
        return address;
    }

    public boolean is_private() {
        return is_private;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    /**
     * There is no setter for this, unlike the followers count, so a held copy keeps the server's
     * value.
     */
    public int getFollowingCount() {
        return followingCount;
    }

    public boolean getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean hasFollowRequestSend() {
        return hasFollowRequest;
    }

    public void setHasSentRequest(boolean hasFollowRequest) {
        this.hasFollowRequest = hasFollowRequest;
    }

    /**
     * Reports only has_got_follow_request, meaning this user has asked the viewer; it does not
     * cover a request the viewer sent.
     */
    public boolean isAnyFollowRequest() {
        return hasGotFollowRequest;
    }

    public void setGotFollowRequest(boolean hasGotFollowRequest) {
        this.hasGotFollowRequest = hasGotFollowRequest;
    }

    public boolean isRequestAlreadySent() {
        return requestAlreadySent;
    }

    /**
     * Changes only this object; nothing here sends the new state to the server.
     */
    public void setRequestAlreadySent(boolean requestAlreadySent) {
        this.requestAlreadySent = requestAlreadySent;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public int getPointsCount() {
        return pointsCount;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(int postsCount) {
        this.postsCount = postsCount;
    }

    public float getRating_score() {
        return rating_score;
    }

    public int getTrail_count() {
        return trail_count;
    }

    public boolean isPassword_present() {
        return password_present;
    }

    public void setPassword_present(boolean password_present) {
        this.password_present = password_present;
    }
}
