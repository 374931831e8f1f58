package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.norletro.mobile.interfaces.Filterable;

/**
 * CMS contact entry of one country. Like the other CMS lists, "name" holds the code, "fullName"
 * the name shown and "slaveElems" the children, here the cities.
 */
public class ContactCountry implements Serializable, Filterable {
    @SerializedName("name") private String countryCode;
    @SerializedName("fullName") private String countryName;
    @SerializedName("slaveElems") private ArrayList<ContactCity> contactCity;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public ArrayList<ContactCity> getContactCity() {
        return contactCity;
    }

    @Override
    public String getName() {
        return countryName;
    }

    @Override
    public int getId() {
        return 0;
    }
}
