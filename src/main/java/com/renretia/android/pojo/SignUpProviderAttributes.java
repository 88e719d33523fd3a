/*
 * A Serializable set of fields sent for a social sign-up. Only provider_name has a getter, so the
 * id and the tokens can be written but cannot be read back through this class.
 */
package com.renretia.android.pojo;

import java.io.Serializable;

/**
 * The social network a sign-up comes from, with its tokens.
 */
public class SignUpProviderAttributes implements Serializable {

    private String provider_id;

    private String provider_name;

    private String auth_token;

    /**
     * Stays null unless it is set, like the other fields.
     */
    private String token_secret;

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setToken_secret(String token_secret) {
        this.token_secret = token_secret;
    }
}
