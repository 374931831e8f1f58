/*
 * Describes one status entry of a flight as read from JSON: planned and actual departure and
 * destination airports, planned and actual times, equipment, and a status code, name, update time
 * and airport. Planned times and the update time are java.util.Date, while actual times are Joda
 * DateTime. Code that compares planned with actual values must therefore convert one type to the
 * other. The class only stores values; every accessor passes its field through unchanged, and
 * nothing checks that the actual values are present.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.joda.time.DateTime;

public class FlightStatusItem {
    @SerializedName("plannedDepartureAirport") private ConnectionAirport plannedDepartutreAirport;
    @SerializedName("plannedDestinationAirport") private ConnectionAirport plannedDestinationAirport;
    @SerializedName("actualDepartureAirport") private ConnectionAirport actualDepartutreAirport;
    @SerializedName("actualDestinationAirport") private ConnectionAirport actualDestinationAirport;
    @SerializedName("flightNumber") private String flightNumber;
    @SerializedName("plannedDepartureDate") private Date plannedDepartureDate;
    /**
     * The field says Destination but the JSON key is plannedArrivalDate. The key governs reading,
     * so renaming the field is harmless, while changing the key string stops the value from being
     * filled.
     */
    @SerializedName("plannedArrivalDate") private Date plannedDestinationDate;
    @SerializedName("actualDepartureDate") private DateTime actualDepartureDate;
    /**
     * Same pattern: the key actualArrivalDate fills this field. When the key is missing the field
     * stays null, so the getter can return null.
     */
    @SerializedName("actualArrivalDate") private DateTime actualDestinationDate;
    @SerializedName("equipment") private String equipment;
    /**
     * A Date like the planned times, not a DateTime like the actual ones.
     */
    @SerializedName("statusUpdate") private Date statusUpdate;
    /**
     * The status is kept both as a code and as a name, each a raw string; nothing here ties one to
     * the other.
     */
    @SerializedName("statusCode") private String statusCode;
    @SerializedName("statusName") private String statusName;
    /**
     * The airport the status refers to, held separately from the four planned and actual airports
     * above.
     */
    @SerializedName("statusAirport") private ConnectionAirport statusAirport;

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

    public ConnectionAirport getActualDestinationAirport() {
        return actualDestinationAirport;
    }

    public void setActualDestinationAirport(ConnectionAirport actualDestinationAirport) {
        this.actualDestinationAirport = actualDestinationAirport;
    }

    public ConnectionAirport getActualDepartutreAirport() {
        return actualDepartutreAirport;
    }

    public void setActualDepartutreAirport(ConnectionAirport actualDepartutreAirport) {
        this.actualDepartutreAirport = actualDepartutreAirport;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public Date getPlannedDepartureDate() {
        return plannedDepartureDate;
    }

    public void setPlannedDepartureDate(Date plannedDepartureDate) {
        this.plannedDepartureDate = plannedDepartureDate;
    }

    public Date getPlannedDestinationDate() {
        return plannedDestinationDate;
    }

    public void setPlannedDestinationDate(Date plannedDestinationDate) {
        this.plannedDestinationDate = plannedDestinationDate;
    }

    /**
     * Returns a Joda DateTime, unlike getPlannedDepartureDate, which returns a java.util.Date.
     */
    public DateTime getActualDepartureDate() {
        return actualDepartureDate;
    }

    public void setActualDepartureDate(DateTime actualDepartureDate) {
        this.actualDepartureDate = actualDepartureDate;
    }

    public DateTime getActualDestinationDate() {
        return actualDestinationDate;
    }

    public void setActualDestinationDate(DateTime actualDestinationDate) {
        this.actualDestinationDate = actualDestinationDate;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public Date getStatusUpdate() {
        return statusUpdate;
    }

    public void setStatusUpdate(Date statusUpdate) {
        this.statusUpdate = statusUpdate;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public ConnectionAirport getStatusAirport() {
        return statusAirport;
    }

    public void setStatusAirport(ConnectionAirport statusAirport) {
        this.statusAirport = statusAirport;
    }
}
