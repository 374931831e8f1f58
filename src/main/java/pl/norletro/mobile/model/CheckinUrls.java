/*
 * Gson-mapped holder of three check-in contact strings read from snake_case JSON keys.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckinUrls implements Serializable{

    /**
     * Each field maps to the key named in its annotation, so renaming a Java field does not change
     * the JSON it reads.
     */
    @SerializedName("online_checkin_url")
    private String onlineCheckinUrl;

    /**
     * Filled from JSON key "checkin_phone_number".
     */
    @SerializedName("checkin_phone_number")
    private String onlinePhoneNumber;

    @SerializedName("online_mobile_checkin_url")
    private String onlineMobileCheckinUrl;

    public String getOnlineCheckinUrl() {
        return onlineCheckinUrl;
    }

    public void setOnlineCheckinUrl(String onlineCheckinUrl) {
        this.onlineCheckinUrl = onlineCheckinUrl;
    }

    public String getOnlinePhoneNumber() {
        return onlinePhoneNumber;
    }

    public void setOnlinePhoneNumber(String onlinePhoneNumber) {
        this.onlinePhoneNumber = onlinePhoneNumber;
    }

    public String getOnlineMobileCheckinUrl() {
        return onlineMobileCheckinUrl;
    }

    public void setOnlineMobileCheckinUrl(String onlineMobileCheckinUrl) {
        this.onlineMobileCheckinUrl = onlineMobileCheckinUrl;
    }
}
