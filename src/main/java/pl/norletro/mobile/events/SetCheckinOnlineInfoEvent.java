/*
 * Carries a check-in airport and a check-in country together. Either may be null, since nothing
 * checks them. Because it implements Serializable, both field types must themselves be
 * serializable for an instance to be written out. Otherwise Java throws NotSerializableException
 * during writing.
 */
package pl.norletro.mobile.events;

import java.io.Serializable;

import pl.norletro.mobile.model.CheckinAirport;
import pl.norletro.mobile.model.CheckinCountry;

public class SetCheckinOnlineInfoEvent implements Serializable {

    private CheckinAirport checkinAirport = null;
    private CheckinCountry checkinCountry = null;

    public SetCheckinOnlineInfoEvent(CheckinAirport checkinAirport, CheckinCountry checkinCountry) {
        this.checkinAirport = checkinAirport;
        this.checkinCountry = checkinCountry;
    }

    public CheckinAirport getCheckinAirport() {
        return checkinAirport;
    }

    public void setCheckinAirport(CheckinAirport checkinAirport) {
        this.checkinAirport = checkinAirport;
    }

    public CheckinCountry getCheckinCountry() {
        return checkinCountry;
    }

    public void setCheckinCountry(CheckinCountry checkinCountry) {
        this.checkinCountry = checkinCountry;
    }
}
