/*
 * A mutable holder for one location: city, state and country, latitude and longitude kept as text,
 * and an optional full address line. Each field has a plain getter and setter and stays null until
 * set.
 */
package com.renretia.android.location;

/**
 * A found location: its parts, coordinates as strings, and the complete address text when it came
 * from a place lookup.
 */
public class AddressBean {

    private String city;

    private String state;

    private String country;

    /**
     * The coordinates are strings, so a caller has to parse them before doing any arithmetic with
     * them.
     */
    private String latitude;

    private String longitude;

    /**
     * Stays null unless a caller sets it.
     */
    private String completeAddress;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getCompleteAddress() {
        return completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }
}
