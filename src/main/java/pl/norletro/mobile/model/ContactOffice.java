/*
 * Gson-mapped office entry with nine string fields, each read from the JSON key named in its
 * annotation. Every value is kept as received, with no parsing of phone numbers, hours or
 * addresses.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactOffice implements Serializable {
    @SerializedName("skybus")
    private String skybus;

    @SerializedName("address")
    private String address;

    @SerializedName("email")
    private String email;

    @SerializedName("fax")
    private String fax;

    @SerializedName("airport")
    private String airport;

    @SerializedName("phone")
    private String phone;

    /**
     * Opening hours stay one raw string, and nothing here splits or validates them.
     */
    @SerializedName("openHours")
    private String openHours;

    @SerializedName("taxi")
    private String taxi;

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    /**
     * Declared after some accessors, but Gson maps it from "name" like the rest, since field order
     * does not affect parsing.
     */
    @SerializedName("name")
    private String name;


    public String getAirport() {
        return airport;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTaxi() {
        return taxi;
    }

    public void setTaxi(String taxi) {
        this.taxi = taxi;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Plain getter; unlike the Filterable models, this class does not implement that interface.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkybus() {
        return skybus;
    }

    public void setSkybus(String skybus) {
        this.skybus = skybus;
    }


}
