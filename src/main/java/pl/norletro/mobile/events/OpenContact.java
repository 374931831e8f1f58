/*
 * No state at all; the class type is the message.
 */
package pl.norletro.mobile.events;

public class OpenContact {
	public OpenContact() {
	}
}
