/*
 * No fields; subscribers react to its type alone.
 */
package pl.norletro.mobile.events;

public class SetMarketEvent {
    public SetMarketEvent() {
    }
}
