/*
 * A Serializable holder of the user fields for sign-up, login or profile update, with the address
 * nested as a SignUpAddressAttributes. Each field stays null until it is set, so a request can
 * carry only some of them.
 */
package com.renretia.android.pojo;

import java.io.Serializable;

/**
 * The user part of a sign-up, login or profile update.
 */
public class SignUpUserBean implements Serializable {

    private String name;

    private String email;

    /**
     * The password has a setter but no getter, so once it is set it cannot be read back through
     * this class.
     */
    private String password;

    private String gender;

    /**
     * The birth date is a plain string; this class imposes no format on it.
     */
    private String date_of_birth;

    private String bio;

    private String first_name;

    private String last_name;

    /**
     * The setter stores the reference itself, so changing that SignUpAddressAttributes afterwards
     * also changes this user's address.
     */
    private SignUpAddressAttributes address_attributes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public SignUpAddressAttributes getAddress_attributes() {
        return address_attributes;
    }

    public void setAddress_attributes(SignUpAddressAttributes address_attributes) {
        this.address_attributes = address_attributes;
    }
}
