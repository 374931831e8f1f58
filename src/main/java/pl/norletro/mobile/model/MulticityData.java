/*
 * Mutable multicity search leg that Gson writes and reads back. The getters and setters hand out
 * the stored Airport and Calendar objects themselves, so a caller that changes the returned
 * Calendar changes this leg as well.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * One leg of a multicity search, kept in SharedUserData between visits.
 */
public class MulticityData {
    @SerializedName("departureAirport") private Airport departureAirport;
    @SerializedName("destinationAirport") private Airport destinationAirport;
    /**
     * Gson's built-in Calendar adapter writes it as separate year, month, day, hour, minute and
     * second values.
     */
    @SerializedName("departureDate") private Calendar departureDate;

    /**
     * Leaves every field null; Gson can use it when rebuilding a stored leg.
     */
    public MulticityData() {
    }

    /**
     * Sets only the start of the leg; destinationAirport stays null until setDestinationAirport is
     * called.
     */
    public MulticityData(Airport departureAirport, Calendar departureDate) {
        this.departureAirport = departureAirport;
        this.departureDate = departureDate;
    }

    public Airport getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(Airport departureAirport) {
        this.departureAirport = departureAirport;
    }

    public Airport getDestinationAirport() {
        return destinationAirport;
    }

    public void setDestinationAirport(Airport destinationAirport) {
        this.destinationAirport = destinationAirport;
    }

    public Calendar getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Calendar departureDate) {
        this.departureDate = departureDate;
    }
}
