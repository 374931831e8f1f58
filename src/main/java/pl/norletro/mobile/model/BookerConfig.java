/*
 * Gson-mapped configuration holding a list of travel class rules. Each rule pairs two Distance
 * values with a list of travel class strings, and the class itself does not combine or look them
 * up.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BookerConfig implements Serializable{

    @SerializedName("travelClassConfig")
    private ArrayList<TravelClassConfig> travelClassConfig;

    public ArrayList<TravelClassConfig> getTravelClassConfig() {
        return travelClassConfig;
    }

    public void setTravelClassConfig(ArrayList<TravelClassConfig> travelClassConfig) {
        this.travelClassConfig = travelClassConfig;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing BookerConfig; the outer
     * class being Serializable as well is what lets Java serialization write that link.
     */
    public class TravelClassConfig implements Serializable{

        @SerializedName("airportDistance1")
        private Distance airportDistance1;

        @SerializedName("airportDistance2")
        private Distance airportDistance2;

        /**
         * Class names are kept as plain strings, and nothing here checks them against a fixed set.
         */
        @SerializedName("travelClass")
        private ArrayList<String> travelClass;

        public Distance getAirportDistance1() {
            return airportDistance1;
        }

        public void setAirportDistance1(Distance airportDistance1) {
            this.airportDistance1 = airportDistance1;
        }

        public Distance getAirportDistance2() {
            return airportDistance2;
        }

        public void setAirportDistance2(Distance airportDistance2) {
            this.airportDistance2 = airportDistance2;
        }

        public ArrayList<String> getTravelClass() {
            return travelClass;
        }

        public void setTravelClass(ArrayList<String> travelClass) {
            this.travelClass = travelClass;
        }

    }
}
