/*
 * Carries one int id, fixed at construction since no setter exists.
 */
package pl.norletro.mobile.events;

public class ConfirmEvent {

    private int eventId;

    public ConfirmEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
