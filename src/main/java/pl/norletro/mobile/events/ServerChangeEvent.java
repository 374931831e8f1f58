/*
 * Holds no data; the class type conveys everything here.
 */
package pl.norletro.mobile.events;

public class ServerChangeEvent {
	public ServerChangeEvent() {
	}
}
