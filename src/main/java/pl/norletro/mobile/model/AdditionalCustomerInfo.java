/*
 * Gson-mapped bean of five string fields, each read from and written to the JSON key of the same
 * name, plus a Long id.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

public class AdditionalCustomerInfo {

    @SerializedName("usnationality")
    private String usnationality;

    @SerializedName("usnumber")
    private String usnumber;

    @SerializedName("usissueDate")
    private String usissueDate;

    @SerializedName("usissuePlace")
    private String usissuePlace;

    @SerializedName("usissueCountry")
    private String usissueCountry;

    /**
     * Has no getter or setter in this class; Gson fills and writes it by reflection.
     */
    @SerializedName("id")
    private Long id;

    public String getUsnationality() {
        return usnationality;
    }

    public void setUsnationality(String usnationality) {
        this.usnationality = usnationality;
    }

    public String getUsnumber() {
        return usnumber;
    }

    public void setUsnumber(String usnumber) {
        this.usnumber = usnumber;
    }

    /**
     * Dates are kept as raw strings, and no parsing or format check happens here.
     */
    public String getUsissueDate() {
        return usissueDate;
    }

    public void setUsissueDate(String usissueDate) {
        this.usissueDate = usissueDate;
    }

    public String getUsissuePlace() {
        return usissuePlace;
    }

    public void setUsissuePlace(String usissuePlace) {
        this.usissuePlace = usissuePlace;
    }

    public String getUsissueCountry() {
        return usissueCountry;
    }

    public void setUsissueCountry(String usissueCountry) {
        this.usissueCountry = usissueCountry;
    }
}
