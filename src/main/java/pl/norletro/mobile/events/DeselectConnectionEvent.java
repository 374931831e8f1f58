/*
 * Carries one Connection reference exactly as passed to the constructor, null included; no setter
 * can replace it afterwards.
 */
package pl.norletro.mobile.events;

import pl.norletro.mobile.model.Connection;

public class DeselectConnectionEvent {

    private Connection connection;

    public DeselectConnectionEvent(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
