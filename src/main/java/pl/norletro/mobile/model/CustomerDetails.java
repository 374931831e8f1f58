/*
 * Read-only customer profile built by Gson from one reply. It groups name fields with nested
 * address, phone, frequent-flyer and email objects plus a permission list, and it only has
 * getters. A section missing from the JSON stays null, so every nested getter needs a null check
 * before use.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.requests.PermissionRequestModel;

/**
 * Customer profile read by the profile screen. Sections the customer has not filled are null.
 */
public class CustomerDetails {
    @SerializedName("salutation") private String salutation;
    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    /**
     * An object rather than a String, matching the JSON shape; the address itself is read with
     * getEmail().getEmailAddress().
     */
    @SerializedName("email") private Email email;
    @SerializedName("address") private CustomerAddress address;
    @SerializedName("phone") private CustomerPhoneNumber phone;
    @SerializedName("frequentFlyer") private CustomerFrequentFlyer frequentFlyer;
    /**
     * Profile-level permissions, separate from the lists carried inside address, phone and
     * frequentFlyer.
     */
    @SerializedName("permission") private ArrayList<PermissionRequestModel> permission;

    public String getSalutation() {
        return salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Email getEmail() {
        return email;
    }

    public CustomerAddress getAddress() {
        return address;
    }

    public CustomerPhoneNumber getPhone() {
        return phone;
    }

    public CustomerFrequentFlyer getFrequentFlyer() {
        return frequentFlyer;
    }

    public ArrayList<PermissionRequestModel> getPermission() {
        return permission;
    }

    /**
     * Static, so Gson can create it without an enclosing CustomerDetails instance.
     */
    public static class Email {
        @SerializedName("emailAddress") private String emailAddress;

        public String getEmailAddress() {
            return emailAddress;
        }
    }
}
