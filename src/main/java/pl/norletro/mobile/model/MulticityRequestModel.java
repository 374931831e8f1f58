/*
 * Models the body of a multi-city search request as a tree of Serializable beans. The top object
 * carries language, market, search parameters and user data, and Parameters groups the flights,
 * cabin class and passenger counts. Callers build it bottom up: MulticityFlight items go into a
 * list, the list into MulticityFlightsData, that with a cabin class and a MulticityPax into
 * Parameters, which setParameters attaches. No field carries @SerializedName, so any Gson output
 * uses the Java field names as keys.
 */
package pl.norletro.mobile.model;

import java.io.Serializable;
import java.util.List;

public class MulticityRequestModel implements Serializable {

    /**
     * Both codes are plain strings with no checks here; any form, or null, is stored as given.
     */
    private String languageCode;
    private String marketCode;
    private Parameters parameters;
    private MulticityUserData userData;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public MulticityUserData getUserData() {
        return userData;
    }

    public void setUserData(MulticityUserData userData) {
        this.userData = userData;
    }

    /**
     * Identifies who makes the request; the constructor sets both ids together and setters can
     * replace them one at a time.
     */
    public static class MulticityUserData implements Serializable {

        private String customerId;
        private String profileId;

        public MulticityUserData(String customerId, String profileId) {
            this.customerId = customerId;
            this.profileId = profileId;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getProfileId() {
            return profileId;
        }

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }
    }

    /**
     * One leg of the trip. The departure date is kept as a string, so its format is whatever the
     * caller passes and nothing here parses or checks it.
     */
    public static class MulticityFlight implements Serializable {

        private String origin;
        private String destination;
        private String departureDate;

        public MulticityFlight(String origin, String destination, String departureDate) {
            this.origin = origin;
            this.destination = destination;
            this.departureDate = departureDate;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public String getDepartureDate() {
            return departureDate;
        }

        public void setDepartureDate(String departureDate) {
            this.departureDate = departureDate;
        }
    }

    public static class MulticityFlightsData implements Serializable {

        private List<MulticityFlight> flight;

        /**
         * Keeps the caller's list itself, not a copy, so legs added to that list later also appear
         * here.
         */
        public MulticityFlightsData(List<MulticityFlight> flight) {
            this.flight = flight;
        }

        public List<MulticityFlight> getFlight() {
            return flight;
        }

        public void setFlight(List<MulticityFlight> flight) {
            this.flight = flight;
        }
    }

    /**
     * Passenger counts per category, each held as a string rather than a number, so no range, sum
     * or numeric form is checked here.
     */
    public static class MulticityPax implements Serializable {

        private String adt;
        private String chd;
        private String c14;
        private String inf;

        public MulticityPax(String adt, String chd, String c14, String inf) {
            this.adt = adt;
            this.chd = chd;
            this.c14 = c14;
            this.inf = inf;
        }

        public String getAdt() {
            return adt;
        }

        public void setAdt(String adt) {
            this.adt = adt;
        }

        public String getChd() {
            return chd;
        }

        public void setChd(String chd) {
            this.chd = chd;
        }

        public String getC14() {
            return c14;
        }

        public void setC14(String c14) {
            this.c14 = c14;
        }

        public String getInf() {
            return inf;
        }

        public void setInf(String inf) {
            this.inf = inf;
        }
    }

    /**
     * Groups the search criteria. The constructor needs all three parts, while the setters allow
     * replacing them one by one afterwards.
     */
    public static class Parameters implements Serializable {

        private MulticityFlightsData flightsData;
        private String cabinClass;
        private MulticityPax pax;

        public Parameters(MulticityFlightsData flightsData, String cabinClass, MulticityPax pax) {
            this.flightsData = flightsData;
            this.cabinClass = cabinClass;
            this.pax = pax;
        }

        public MulticityFlightsData getFlightsData() {
            return flightsData;
        }

        public void setFlightsData(MulticityFlightsData flightsData) {
            this.flightsData = flightsData;
        }

        public String getCabinClass() {
            return cabinClass;
        }

        public void setCabinClass(String cabinClass) {
            this.cabinClass = cabinClass;
        }

        public MulticityPax getPax() {
            return pax;
        }

        public void setPax(MulticityPax pax) {
            this.pax = pax;
        }
    }
}
