/*
 * Frequent-flyer card record that Gson reads from replies and writes into requests. id is
 * server-assigned and read-only. customerId and the default flag have only setters, so they are
 * filled before sending. The card prefix, card number and programme name can be read and set.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.requests.PermissionRequestModel;

/**
 * Frequent-flyer card: cardPrefix is the airline code of the programme, for example "LH".
 */
public class CustomerFrequentFlyer {
    /**
     * Boxed, so a card not yet stored on the server keeps null here.
     */
    @SerializedName("id") private Long id;
    @SerializedName("customerId") private Long customerId;
    @SerializedName("cardPrefix") private String cardPrefix;
    @SerializedName("cardNumber") private String cardNumber;
    @SerializedName("programName") private String programName;
    /**
     * Named isDefault because default is a Java keyword; SerializedName maps it back to the
     * "default" key.
     */
    @SerializedName("default") private boolean isDefault;
    /**
     * Stored as given, not copied, so later changes to the caller's list reach the JSON.
     */
    @SerializedName("permission") private ArrayList<PermissionRequestModel> permission;

    public Long getId() {
        return id;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCardPrefix() {
        return cardPrefix;
    }

    public void setCardPrefix(String cardPrefix) {
        this.cardPrefix = cardPrefix;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * No getter exists for this flag; it only travels outward in request JSON, as false when never
     * set.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public ArrayList<PermissionRequestModel> getPermission() {
        return permission;
    }

    public void setPermission(ArrayList<PermissionRequestModel> permission) {
        this.permission = permission;
    }
}
