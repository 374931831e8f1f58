/*
 * Carries no payload; handlers key on its type only.
 */
package pl.norletro.mobile.events;

public class OpenFlightStatus {
	public OpenFlightStatus() {
	}
}
