/*
 * Write-only update request for customer id, filled by setters and serialized by Gson. It carries
 * the salutation, names, market, language and permissions. Because every field is an object type,
 * a field never set stays null and is left out by Gson's defaults, so only the values set are
 * sent.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Personal data, market and language of customer id. Fields left unset are sent as absent.
 */
public class CustomerUpdateRequestModel {
    /**
     * Chooses which customer is updated.
     */
    @SerializedName("id") private Long id;
    @SerializedName("salutation") private String salutation;
    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("marketCode") private String marketCode;
    @SerializedName("languageCode") private String languageCode;
    /**
     * The JSON key here is plural, "permissions", unlike the singular "permission" key of the
     * customer records and CreateProfileRequestModel.
     */
    @SerializedName("permissions") private ArrayList<PermissionRequestModel> permissions;

    public void setId(Long id) {
        this.id = id;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setPermissions(ArrayList<PermissionRequestModel> permissions) {
        this.permissions = permissions;
    }
}
