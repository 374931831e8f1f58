/*
 * Empty class; subscribers need only its type, not data.
 */
package pl.norletro.mobile.events;

public class PasswordRemindedEvent {
    public PasswordRemindedEvent() {
    }
}
