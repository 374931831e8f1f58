/*
 * Customer postal address that Gson both reads from replies and writes into requests. The server
 * assigns id, which has only a getter. customerId and primary have only setters, so they are
 * filled before sending. The remaining fields can be read and set. The attached permission list
 * travels with the address under the "permission" key.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.requests.PermissionRequestModel;

public class CustomerAddress {
    /**
     * Boxed, so an address that has not been saved yet keeps null here.
     */
    @SerializedName("id") private Long id;
    @SerializedName("customerId") private Long customerId;
    @SerializedName("street") private String street;
    @SerializedName("postalCode") private String postalCode;
    @SerializedName("city") private String city;
    @SerializedName("countryCode") private String countryCode;
    /**
     * A primitive, so it is always written, as false unless setPrimary(true) was called; unlike
     * the Long fields it can never be absent.
     */
    @SerializedName("primary") private boolean primary;
    /**
     * Shares the PermissionRequestModel type with the other customer sections; the list is stored
     * as given, not copied.
     */
    @SerializedName("permission") private ArrayList<PermissionRequestModel> permission;

    public Long getId() {
        return id;
    }

    /**
     * No getter exists, so this value only travels outward in request JSON.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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
