/*
 * Has no fields, so only its type carries meaning.
 */
package pl.norletro.mobile.events;

public class FirstRunEvent {
    public FirstRunEvent() {
    }
}
