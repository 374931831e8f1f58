/*
 * Empty event class; receiving it is the whole signal.
 */
package pl.norletro.mobile.events;

public class HideKeyboardEvent {
    public HideKeyboardEvent() {
    }
}
