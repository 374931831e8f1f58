/*
 * Wraps a single FlightStatusInfo, set by the constructor and replaceable through the setter.
 * Nothing here rejects null.
 */
package pl.norletro.mobile.events;

import pl.norletro.mobile.data.FlightStatusInfo;

public class SetFlightStatusInfoEvent {

    private FlightStatusInfo flightStatusInfo = null;

    public SetFlightStatusInfoEvent(FlightStatusInfo flightStatusInfo) {
        this.flightStatusInfo = flightStatusInfo;
    }

    public FlightStatusInfo getFlightStatusInfo() {
        return flightStatusInfo;
    }

    public void setFlightStatusInfo(FlightStatusInfo flightStatusInfo) {
        this.flightStatusInfo = flightStatusInfo;
    }
}
