/*
 * Holds a last name and a reservation number; both come only from the constructor.
 */
package pl.norletro.mobile.events;

import java.io.Serializable;

/**
 * Because it is Serializable, the whole event can be put into a Bundle or intent extra.
 */
public class SetReservationInfoEvent implements Serializable {

    private String lastName;
    private String reservationNumber;

    public SetReservationInfoEvent(String lastName, String reservationNumber) {
        this.lastName = lastName;
        this.reservationNumber = reservationNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }
}
