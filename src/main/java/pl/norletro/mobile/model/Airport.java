/*
 * Gson- and Java-serializable airport record used as a Filterable list item. Its display name
 * combines city and code, and that name drives ordering. Equality and hashing use only code and
 * city, so coordinates and distance affect neither.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.norletro.mobile.interfaces.Filterable;

public class Airport implements Serializable,Filterable,Comparable<Airport> {

    @SerializedName("airportCode")
    private String airportCode;

    @SerializedName("cityName")
    private String cityName;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * Distance enum value, mapped from the JSON string of the same constant name.
     */
    @SerializedName("distance")
    private Distance distance;


    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(String airportCode) {
        this.airportCode = airportCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


    @Override
    public String getName() {
        // Format is city then code in brackets, e.g. city Oslo and code OSL give "Oslo [OSL]"; a
        // null part prints as "null".
        return getCityName() + " [" + getAirportCode() + "]";
    }

    @Override
    public int getId() {
        // Every airport reports id 0, so ids can't tell airports apart.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Airport airport = (Airport) o;

        // Null-safe comparison: two null codes count as equal, while one null and one set code do
        // not.
        if (airportCode != null ? !airportCode.equals(airport.airportCode) : airport.airportCode != null)
            return false;
        return !(cityName != null ? !cityName.equals(airport.cityName) : airport.cityName != null);

    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals with the usual 31 multiplier, a null field
        // contributing 0, so equal airports hash equally.
        int result = airportCode != null ? airportCode.hashCode() : 0;
        result = 31 * result + (cityName != null ? cityName.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Airport airport) {
        // Lexicographic on the display name, so airports sort mainly by city name, which leads the
        // string.
        return getName().compareTo(airport.getName());
    }
}
