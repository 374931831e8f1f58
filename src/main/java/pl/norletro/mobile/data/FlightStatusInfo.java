/*
 * Mutable serializable pair of a date string and a flight symbol, both kept as plain text with no
 * parsing or validation.
 */
package pl.norletro.mobile.data;

import java.io.Serializable;

public class FlightStatusInfo implements Serializable {
    /**
     * Stored exactly as given; any date format is left to the code that builds and reads it.
     */
    private String date;
    private String flightSymbol;

    public FlightStatusInfo(String date, String flightSymbol) {
        super();
        this.date = date;
        this.flightSymbol = flightSymbol;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFlightSymbol() {
        return flightSymbol;
    }

    public void setFlightSymbol(String flightSymbol) {
        this.flightSymbol = flightSymbol;
    }
}
