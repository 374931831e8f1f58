/*
 * Wraps one flight status object read from the JSON key "flightStatus".
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import pl.norletro.mobile.model.FlightStatus;

public class FlightStatusResponse {
    @SerializedName("flightStatus")
    private FlightStatus flightStatus;
}
