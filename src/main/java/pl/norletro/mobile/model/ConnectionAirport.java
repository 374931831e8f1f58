/*
 * Airport parsed by Gson, whose identity for equals and hashCode rests only on airportCode.
 * shortName and fullName play no part, so two airports with code "WAW" and different names count
 * as equal.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Airport of a flight or flight status. Equal when the airport codes match.
 */
public class ConnectionAirport {
    @SerializedName("airportCode") private String airportCode;
    @SerializedName("shortName") private String shortName;
    @SerializedName("fullName") private String fullName;

    public String getAirportCode() {
        return airportCode;
    }

    public String getShortName() {
        return shortName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps a subclass instance from ever equalling a plain
        // ConnectionAirport.
        if (o == null || getClass() != o.getClass()) return false;
        String code = ((ConnectionAirport) o).airportCode;
        // Null-safe: two airports that both lack a code are equal, and one with a code never
        // equals one without.
        return airportCode != null ? airportCode.equals(code) : code == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal airports land in the same HashMap
        // or HashSet bucket; a null code hashes to 0.
        return airportCode != null ? airportCode.hashCode() : 0;
    }
}
