/*
 * Carries one Connection reference exactly as passed to the constructor, null included; no setter
 * can replace it afterwards.
 */
package pl.norletro.mobile.events;

import pl.norletro.mobile.model.Connection;

public class SelectConnectionEvent {

    private Connection connection;

    public SelectConnectionEvent(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
