/*
 * Has no fields; its arrival alone carries the signal.
 */
package pl.norletro.mobile.events;

public class RegisterConfirmedEvent {
    public RegisterConfirmedEvent() {
    }
}
