/*
 * Carries a timetable query, an int state, a date range and two airports, as one Serializable
 * object. All five values come only from the constructor and have no setters. Serializing it
 * writes the two Airport objects too, so Airport must also be Serializable, or writing the event
 * throws NotSerializableException.
 */
package pl.norletro.mobile.events;

import java.io.Serializable;

import pl.norletro.mobile.model.Airport;

/**
 * Timetable search passed from TimetableFragment to the details screen as an intent extra. The
 * dates are in milliseconds.
 */
public class SetTimetableDetailsDataEvent implements Serializable {

    private int state;
    /**
     * A Calendar or Date must be turned into a long first, for example with getTimeInMillis or
     * getTime.
     */
    private long dateFrom;
    private long dateTo;
    private Airport destinationAirport;
    private Airport departureAirport;

    /**
     * Destination comes before departure here, unlike the departure-then-arrival order of
     * SetConnectionDetailsEvent; both are Airport, so swapping them still compiles.
     */
    public SetTimetableDetailsDataEvent(int state, long dateFrom, long dateTo, Airport destinationAirport, Airport departureAirport) {
        this.state = state;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.destinationAirport = destinationAirport;
        this.departureAirport = departureAirport;
    }

    public int getState() {
        return state;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public Airport getDestinationAirport() {
        return destinationAirport;
    }

    public Airport getDepartureAirport() {
        return departureAirport;
    }
}
