package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.Connection;

/**
 * Outbound and inbound connections together; each tells its direction itself.
 */
public class ConnectionResponse {
    @SerializedName("connections") private ArrayList<Connection> connections;

    public ArrayList<Connection> getConnections() {
        return connections;
    }
}
