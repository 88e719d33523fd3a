/*
 * Holds one linked provider's id and name, both strings that Gson reads from provider_id and
 * provider_name; it has no setters.
 */
package com.renretia.android.pojo.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A social network linked to the account.
 */
public class Provider {

    @SerializedName("provider_id")
    @Expose
    private String providerId;
    @SerializedName("provider_name")
    @Expose
    private String providerName;

    public String getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }
}
