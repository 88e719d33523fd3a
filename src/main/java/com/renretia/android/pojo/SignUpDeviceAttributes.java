package com.renretia.android.pojo;

import java.io.Serializable;

/**
 * The device a session is opened from: its type, push token and id.
 */
public class SignUpDeviceAttributes implements Serializable {

    private String device_type;

    private String token;

    private String device_id;

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
