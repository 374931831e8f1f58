/*
 * Gson fills airports from the reply's "airports" array; the getter returns that list, or null
 * when the key is missing.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.Airport;

public class AirportListResponse {
    @SerializedName("airports") private ArrayList<Airport> airports;

    public ArrayList<Airport> getAirports() {
        return airports;
    }
}
