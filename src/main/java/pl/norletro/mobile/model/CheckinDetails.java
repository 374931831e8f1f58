/*
 * Read-only check-in location, an airport code and a city, filled by Gson. Being Serializable, it
 * can be passed whole in a Bundle.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckinDetails implements Serializable {
    @SerializedName("airportCode") private String airportCode;
    @SerializedName("city") private String city;

    public String getAirportCode() {
        return airportCode;
    }

    public String getCity() {
        return city;
    }
}
