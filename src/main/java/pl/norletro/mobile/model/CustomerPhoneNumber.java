/*
 * Customer phone number that Gson reads from replies and writes into requests. The dialling prefix
 * and the local number are held apart, so the full number is the prefix joined to phoneNumber. id
 * is read-only, and customerId and primary are set only before sending.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.requests.PermissionRequestModel;

/**
 * countryPrefix is the dialling prefix matched against Country.getPhonePrefix, for example "48".
 */
public class CustomerPhoneNumber {
    @SerializedName("id") private Long id;
    @SerializedName("customerId") private Long customerId;
    @SerializedName("countryPrefix") private String countryPrefix;
    /**
     * Holds the number without its country prefix, which lives in countryPrefix.
     */
    @SerializedName("phoneNumber") private String phoneNumber;
    /**
     * A primitive, so it is always written, as false unless setPrimary(true) was called.
     */
    @SerializedName("primary") private boolean primary;
    @SerializedName("permission") private ArrayList<PermissionRequestModel> permission;

    public Long getId() {
        return id;
    }

    /**
     * No getter exists; the value only goes out in request JSON.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCountryPrefix() {
        return countryPrefix;
    }

    public void setCountryPrefix(String countryPrefix) {
        this.countryPrefix = countryPrefix;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public ArrayList<PermissionRequestModel> getPermission() {
        return permission;
    }

    public void setPermission(ArrayList<PermissionRequestModel> permission) {
        this.permission = permission;
    }
}
