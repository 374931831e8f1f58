/*
 * Empty marker class with only a no-argument constructor.
 */
package pl.norletro.mobile.events;

public class OpenCheckinOnline {
	public OpenCheckinOnline() {
	}
}
