/*
 * Holds one scheduled flight as read from JSON through Gson's SerializedName keys: airports,
 * terminals, departure and arrival times, equipment, duration, carrier names, and an operating
 * period with days of operation. It is a plain mutable bean: no method checks or converts a value,
 * except that the codeshare getter substitutes a fixed name when the value is missing. Equality
 * and hashing use the same twelve fields and leave out codeshareAirline and operatingCarrier.
 * Instances can therefore act as keys in hash-based collections as long as those twelve fields are
 * not changed afterwards.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Flight {
    /**
     * A list, so one flight can carry more than one number. Equality compares the lists element by
     * element in order, so the same numbers in a different order make two flights unequal.
     */
    @SerializedName("flightNumber") private ArrayList<String> flightNumber;
    @SerializedName("departureDate") private DateTime departureDate;
    @SerializedName("arrivalDate") private DateTime arrivalDate;
    @SerializedName("departureAirport") private ConnectionAirport departureAirport;
    @SerializedName("destinationAirport") private ConnectionAirport destinationAirport;
    @SerializedName("destinationTerminal") private String destinationTerminal;
    @SerializedName("departureTerminal") private String departureTerminal;
    @SerializedName("equipment") private String equipment;
    @SerializedName("duration") private String duration;
    @SerializedName("codeshareAirline") private String codeshareAirline;
    @SerializedName("operatingCarrier") private String operatingCarrier;
    /**
     * The operating period is kept as raw strings, so no date parsing or range check happens in
     * this class.
     */
    @SerializedName("operationsDateFrom") private String operationsDateFrom;
    @SerializedName("operationsDateTo") private String operationsDateTo;
    /**
     * Equality and hashing depend on the order of these integers, so [1, 3] and [3, 1] give
     * unequal flights.
     */
    @SerializedName("operationsDay") private ArrayList<Integer> operationsDay;

    /**
     * Leaves every field null until a setter or deserialization fills it.
     */
    public Flight() {
    }

    public String getCodeshareAirline() {
        // Falls back to a fixed name only when the field is null; an empty string is returned
        // unchanged. The setter stores null as given, so reading after setting null still yields
        // the fallback.
        return codeshareAirline == null ? "NORTHWIND AIR" : codeshareAirline;
    }

    public void setCodeshareAirline(String codeshareAirline) {
        this.codeshareAirline = codeshareAirline;
    }

    public String getOperatingCarrier() {
        // No fallback here, so this can return null. The value plays no part in equals or
        // hashCode.
        return operatingCarrier;
    }

    public void setOperatingCarrier(String operatingCarrier) {
        this.operatingCarrier = operatingCarrier;
    }

    public DateTime getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(DateTime departureDate) {
        this.departureDate = departureDate;
    }

    public DateTime getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(DateTime arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public ConnectionAirport getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(ConnectionAirport departureAirport) {
        this.departureAirport = departureAirport;
    }

    public ConnectionAirport getDestinationAirport() {
        return destinationAirport;
    }

    public void setDestinationAirport(ConnectionAirport destinationAirport) {
        this.destinationAirport = destinationAirport;
    }

    public String getDestinationTerminal() {
        return destinationTerminal;
    }

    public void setDestinationTerminal(String destinationTerminal) {
        this.destinationTerminal = destinationTerminal;
    }

    public ArrayList<String> getFlightNumber() {
        // Returns the stored list itself, so changes made through it alter this flight and its
        // hash code.
        return flightNumber;
    }

    public void setFlightNumber(ArrayList<String> flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getDepartureTerminal() {
        return departureTerminal;
    }

    public void setDepartureTerminal(String departureTerminal) {
        this.departureTerminal = departureTerminal;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getOperationsDateFrom() {
        return operationsDateFrom;
    }

    public void setOperationsDateFrom(String operationsDateFrom) {
        this.operationsDateFrom = operationsDateFrom;
    }

    public String getOperationsDateTo() {
        return operationsDateTo;
    }

    public void setOperationsDateTo(String operationsDateTo) {
        this.operationsDateTo = operationsDateTo;
    }

    public ArrayList<Integer> getOperationsDay() {
        return operationsDay;
    }

    public void setOperationsDay(ArrayList<Integer> operationsDay) {
        this.operationsDay = operationsDay;
    }

    @Override
    public boolean equals(Object o) {
        // Returns true for the same reference before any field is compared.
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain Flight, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Flight flight = (Flight) o;

        // Each check below treats two nulls as equal and null against non-null as unequal. The
        // first field that differs ends the comparison with false.
        if (arrivalDate != null ? !arrivalDate.equals(flight.arrivalDate) : flight.arrivalDate != null)
            return false;
        if (departureAirport != null ? !departureAirport.equals(flight.departureAirport) : flight.departureAirport != null)
            return false;
        if (departureDate != null ? !departureDate.equals(flight.departureDate) : flight.departureDate != null)
            return false;
        if (departureTerminal != null ? !departureTerminal.equals(flight.departureTerminal) : flight.departureTerminal != null)
            return false;
        if (destinationAirport != null ? !destinationAirport.equals(flight.destinationAirport) : flight.destinationAirport != null)
            return false;
        if (destinationTerminal != null ? !destinationTerminal.equals(flight.destinationTerminal) : flight.destinationTerminal != null)
            return false;
        if (duration != null ? !duration.equals(flight.duration) : flight.duration != null) return false;
        if (equipment != null ? !equipment.equals(flight.equipment) : flight.equipment != null)
            return false;
        if (flightNumber != null ? !flightNumber.equals(flight.flightNumber) : flight.flightNumber != null)
            return false;
        if (operationsDateFrom != null ? !operationsDateFrom.equals(flight.operationsDateFrom) : flight.operationsDateFrom != null)
            return false;
        if (operationsDateTo != null ? !operationsDateTo.equals(flight.operationsDateTo) : flight.operationsDateTo != null)
            return false;
        if (operationsDay != null ? !operationsDay.equals(flight.operationsDay) : flight.operationsDay != null)
            return false;

        // Reached only when all twelve compared fields match. Flights that differ only in
        // codeshareAirline or operatingCarrier are equal here.
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the flight number's hash, or 0 when it is null, then folds in the other
        // eleven fields with the multiply-by-31 scheme. It uses exactly the fields equals
        // compares, so equal flights always hash alike.
        int result = flightNumber != null ? flightNumber.hashCode() : 0;
        result = 31 * result + (departureDate != null ? departureDate.hashCode() : 0);
        result = 31 * result + (arrivalDate != null ? arrivalDate.hashCode() : 0);
        result = 31 * result + (departureAirport != null ? departureAirport.hashCode() : 0);
        result = 31 * result + (destinationAirport != null ? destinationAirport.hashCode() : 0);
        result = 31 * result + (destinationTerminal != null ? destinationTerminal.hashCode() : 0);
        result = 31 * result + (departureTerminal != null ? departureTerminal.hashCode() : 0);
        result = 31 * result + (equipment != null ? equipment.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (operationsDateFrom != null ? operationsDateFrom.hashCode() : 0);
        result = 31 * result + (operationsDateTo != null ? operationsDateTo.hashCode() : 0);
        result = 31 * result + (operationsDay != null ? operationsDay.hashCode() : 0);
        // Worked case: with only flightNumber set, giving hash h, each of the eleven later steps
        // multiplies by 31 and adds 0, so the result is h times 31 to the eleventh power, wrapped
        // to int range. With every field null the result is 0.
        return result;
    }
}
