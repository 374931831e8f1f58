/*
 * Gson-mapped country in the check-in data, holding its airports from the JSON key "slaveElems".
 * As a Filterable it shows its full name and reports id 0.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.norletro.mobile.interfaces.Filterable;

public class CheckinCountry implements Serializable,Filterable {

    /**
     * Fed from JSON key "name"; getName returns fullname, not this field.
     */
    @SerializedName("name")
    private String countryNname;

    @SerializedName("fullName")
    private String fullname;

    @SerializedName("slaveElems")
    private ArrayList<CheckinAirport> airports;

    @Override
    public String getName() {
        return fullname;
    }

    @Override
    public int getId() {
        return 0;
    }

    public String getCountryNname() {
        return countryNname;
    }

    public void setCountryNname(String countryNname) {
        this.countryNname = countryNname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * May be null if the JSON lacks "slaveElems", since Gson leaves absent fields unset.
     */
    public ArrayList<CheckinAirport> getAirports() {
        return airports;
    }

    public void setAirports(ArrayList<CheckinAirport> airports) {
        this.airports = airports;
    }
}
