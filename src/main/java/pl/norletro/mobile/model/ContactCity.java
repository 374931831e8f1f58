/*
 * Gson-mapped city in the contact data, grouping infoline numbers and office entries. As a
 * Filterable it shows its full name and reports id 0.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.norletro.mobile.interfaces.Filterable;

public class ContactCity implements Serializable, Filterable {
    /**
     * JSON "name" holds the short form; getName uses cityFullName from "fullName" instead.
     */
    @SerializedName("name")
    private String cityShortName;

    @SerializedName("fullName")
    private String cityFullName;

    /**
     * Either list may be null when its JSON key is absent.
     */
    @SerializedName("infoline")
    private ArrayList<ContactInfoline> infoline;

    @SerializedName("offices")
    private ArrayList<ContactOffice> contactOffices;

    public String getCityShortName() {
        return cityShortName;
    }

    public void setCityShortName(String cityShortName) {
        this.cityShortName = cityShortName;
    }

    public String getCityFullName() {
        return cityFullName;
    }

    public void setCityFullName(String cityFullName) {
        this.cityFullName = cityFullName;
    }

    public ArrayList<ContactInfoline> getInfoline() {
        return infoline;
    }

    public void setInfoline(ArrayList<ContactInfoline> infoline) {
        this.infoline = infoline;
    }

    public ArrayList<ContactOffice> getContactOffices() {
        return contactOffices;
    }

    public void setContactOffices(ArrayList<ContactOffice> contactOffices) {
        this.contactOffices = contactOffices;
    }

    @Override
    public String getName() {
        // Display text comes from the full name, which may be null if "fullName" is missing.
        return getCityFullName();
    }

    @Override
    public int getId() {
        return 0;
    }
}
