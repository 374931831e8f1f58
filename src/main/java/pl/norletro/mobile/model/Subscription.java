/*
 * Write-only newsletter request: every field is set by the one constructor and none can be read
 * back, so the object exists only to be turned into JSON.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Newsletter sign-up sent as JSON; profileId is null for a user who is not signed in.
 */
public class Subscription {
    @SerializedName("email") private String email;
    @SerializedName("marketCode") private String marketCode;
    @SerializedName("languageCode") private String languageCode;
    /**
     * With Gson's default settings a null Long is left out of the JSON instead of being written as
     * null.
     */
    @SerializedName("customerId") private Long customerId;
    @SerializedName("profileId") private Long profileId;
    @SerializedName("firstName") private String firstName;

    /**
     * customerId comes before profileId and both are Long, so swapping them still compiles.
     */
    public Subscription(String email, String marketCode, String languageCode, Long customerId, Long profileId,
                        String firstName) {
        this.email = email;
        this.marketCode = marketCode;
        this.languageCode = languageCode;
        this.customerId = customerId;
        this.profileId = profileId;
        this.firstName = firstName;
    }
}
