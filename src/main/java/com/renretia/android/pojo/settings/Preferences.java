/*
 * Carries user preference values that Gson maps from snake_case JSON keys: the
 * show_following_post_only flag, gender and age-range strings, and a geo-region flag. As in the
 * other settings classes, the with-methods set a field and return this for chaining. The
 * show_following_post_only flag has only a getter and a setter.
 */
package com.renretia.android.pojo.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Preferences {

    @SerializedName("show_following_post_only")
    @Expose
    private boolean show_following_post_only;

    public boolean isShow_following_post_only() {
        return show_following_post_only;
    }

    public void setShow_following_post_only(boolean show_following_post_only) {
        this.show_following_post_only = show_following_post_only;
    }

    @Expose
    private String gender;
    @SerializedName("age_range")
    @Expose
    private String ageRange;
    @SerializedName("geo_region")
    @Expose
    private boolean geoRegion;

    /**
     * @return The gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender The gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public Preferences withGender(String gender) {
        this.gender = gender;
        return this;
    }

    /**
     * @return The ageRange
     */
    public String getAgeRange() {
        return ageRange;
    }

    /**
     * @param ageRange The age_range
     */
    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public Preferences withAgeRange(String ageRange) {
        this.ageRange = ageRange;
        return this;
    }

    /**
     * @return The geoRegion
     */
    public boolean getGeoRegion() {
        return geoRegion;
    }

    /**
     * @param geoRegion The geo_region
     */
    public void setGeoRegion(boolean geoRegion) {
        this.geoRegion = geoRegion;
    }

    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException, while setGeoRegion cannot receive null at all.
     */
    public Preferences withGeoRegion(Boolean geoRegion) {
        this.geoRegion = geoRegion;
        return this;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
