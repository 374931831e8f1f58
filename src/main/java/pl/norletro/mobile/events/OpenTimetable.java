/*
 * Marker class without fields; its type is the signal.
 */
package pl.norletro.mobile.events;

public class OpenTimetable {
    public OpenTimetable() {
    }
}
