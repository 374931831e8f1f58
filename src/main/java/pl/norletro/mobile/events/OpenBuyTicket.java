/*
 * Field-free class whose instances differ only by type.
 */
package pl.norletro.mobile.events;

public class OpenBuyTicket {
	public OpenBuyTicket() {
	}
}
