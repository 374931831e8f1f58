/*
 * Holds nothing; subscribers match on the class itself.
 */
package pl.norletro.mobile.events;

public class OpenCheckReservation {
	public OpenCheckReservation() {
	}
}
