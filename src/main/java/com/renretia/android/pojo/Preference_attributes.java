/*
 * A Serializable holder of feed preferences, with a getter and a setter for each of its four
 * fields. The two booleans default to false and the strings to null until they are set.
 */
package com.renretia.android.pojo;

import java.io.Serializable;

/**
 * Feed preferences as sent in preference_attributes.
 */
public class Preference_attributes implements Serializable {

    private String gender;

    /**
     * The age range is kept as a single string, not as two numbers.
     */
    private String age_range;

    private boolean geo_region;

    private boolean show_following_post_only;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge_range() {
        return age_range;
    }

    public void setAge_range(String age_range) {
        this.age_range = age_range;
    }

    public boolean getGeo_region() {
        return geo_region;
    }

    public void setGeo_region(boolean geo_region) {
        this.geo_region = geo_region;
    }

    public boolean getShow_following_post_only() {
        return show_following_post_only;
    }

    public void setShow_following_post_only(boolean show_following_post_only) {
        this.show_following_post_only = show_following_post_only;
    }
}
