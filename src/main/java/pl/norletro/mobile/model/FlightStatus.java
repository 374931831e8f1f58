/*
 * Carries the status of one flight number as read from JSON: its planned airports, departure and
 * arrival dates, the time of the last update, and the list of status entries found under the key
 * status. The dates are plain strings except lastUpdate, which is a Date, so any parsing of the
 * string dates happens outside this class. Accessors pass values through unchanged, and the list
 * getter hands out the stored list itself.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class FlightStatus {
    @SerializedName("lastUpdate") private Date lastUpdate;
    /**
     * Kept as an unparsed string, unlike lastUpdate, so comparing or formatting it needs
     * conversion by the caller.
     */
    @SerializedName("departureDate") private String departureDate;
    @SerializedName("arrivalDate") private String arrivalDate;
    @SerializedName("flightNumber") private String flightNumber;
    /**
     * The JSON key has to match the feed exactly. Renaming the field is harmless, but changing the
     * string breaks reading. FlightStatusItem reads its airport under the same key.
     */
    @SerializedName("plannedDepartureAirport") private ConnectionAirport plannedDepartutreAirport;
    @SerializedName("plannedDestinationAirport") private ConnectionAirport plannedDestinationAirport;
    /**
     * The field name differs from the JSON key status, and the key decides what is read. If the
     * key is absent the field stays null, so callers that iterate the list must check for null
     * first.
     */
    @SerializedName("status") private ArrayList<FlightStatusItem> flightStatusItems;

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public ConnectionAirport getPlannedDepartutreAirport() {
        return plannedDepartutreAirport;
    }

    public void setPlannedDepartutreAirport(ConnectionAirport plannedDepartutreAirport) {
        this.plannedDepartutreAirport = plannedDepartutreAirport;
    }

    public ConnectionAirport getPlannedDestinationAirport() {
        return plannedDestinationAirport;
    }

    public void setPlannedDestinationAirport(ConnectionAirport plannedDestinationAirport) {
        this.plannedDestinationAirport = plannedDestinationAirport;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public ArrayList<FlightStatusItem> getFlightStatusItems() {
        return flightStatusItems;
    }

    public void setFlightStatusItems(ArrayList<FlightStatusItem> flightStatusItems) {
        this.flightStatusItems = flightStatusItems;
    }
}
