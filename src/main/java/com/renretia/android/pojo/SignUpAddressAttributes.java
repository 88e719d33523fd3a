package com.renretia.android.pojo;

import java.io.Serializable;

/**
 * A location with its coordinates, as sent in address_attributes and read back as a user's
 * address.
 */
public class SignUpAddressAttributes implements Serializable {

    private String location;

    private String latitude;

    private String longitude;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
