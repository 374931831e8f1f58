/*
 * Bundles a Connection with departure and arrival airport strings into one event; all three come
 * only from the constructor and the getters return them unchanged.
 */
package pl.norletro.mobile.events;

import pl.norletro.mobile.model.Connection;

public class SetConnectionDetailsEvent {

    private Connection connection;
    private String departureAirport;
    private String arrivalAirport;

    /**
     * Departure comes before arrival; both are plain Strings, so swapping them still compiles.
     */
    public SetConnectionDetailsEvent(Connection connection, String departureAirport, String arrivalAirport) {
        this.connection = connection;
        this.departureAirport = departureAirport;
        this.arrivalAirport = arrivalAirport;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public String getArrivalAirport() {
        return arrivalAirport;
    }
}
