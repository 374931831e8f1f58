package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Signed-in profile as answered by the login call; the token authorises the customer calls.
 */
public class User {
    @SerializedName("token") private String token;
    @SerializedName("customerId") private Long customerId;
    @SerializedName("profileId") private Long profileId;

    public String getToken() {
        return token;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getProfileId() {
        return profileId;
    }
}
