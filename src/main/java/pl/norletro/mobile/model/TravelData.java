/*
 * Carries a travel search as Gson reads it, with each field bound to the JSON key in its
 * SerializedName. Only getters exist, so values arrive through deserialization rather than through
 * setters. Unlike BookingRequestModel, dates are Date objects and the counts and ids are boxed, so
 * a key missing from the JSON leaves them null.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TravelData {

    @SerializedName("isRoundTrip")
    private boolean isRoundTrip;
    @SerializedName("departureAirport")
    private String departureAirport;
    @SerializedName("destinationAirport")
    private String destinationAirport;
    /**
     * Parsed from JSON by the date handling of whichever Gson instance reads this object.
     */
    @SerializedName("departureDate")
    private Date departureDate;
    @SerializedName("returnDate")
    private Date returnDate;
    /**
     * Null when the key is absent; unboxing it into an int then throws NullPointerException.
     */
    @SerializedName("dateRange")
    private Integer dateRange;
    /**
     * Primitive booleans such as this and isRoundTrip read as false when their keys are absent.
     */
    @SerializedName("ignoreTime")
    private boolean ignoreTime;

    /**
     * Each passenger count is null rather than 0 when missing, so code summing them must check for
     * null first.
     */
    @SerializedName("paxAdult")
    private Integer paxAdult;
    @SerializedName("paxInfant")
    private Integer paxInfant;
    @SerializedName("paxChild")
    private Integer paxChild;
    @SerializedName("paxSenior")
    private Integer paxSenior;
    @SerializedName("paxYouth")
    private Integer paxYouth;

    @SerializedName("travelClass")
    private String travelClass;
    @SerializedName("marketCode")
    private String marketCode;
    @SerializedName("languageCode")
    private String languageCode;
    /**
     * customerId and profileId are likewise null when the JSON omits them.
     */
    @SerializedName("customerId")
    private Long customerId;
    @SerializedName("profileId")
    private Long profileId;



    public boolean isRoundTrip() {
        return isRoundTrip;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public String getDestinationAirport() {
        return destinationAirport;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public Integer getDateRange() {
        return dateRange;
    }

    public boolean isIgnoreTime() {
        return ignoreTime;
    }

    public Integer getPaxAdult() {
        return paxAdult;
    }

    public Integer getPaxInfant() {
        return paxInfant;
    }

    public Integer getPaxChild() {
        return paxChild;
    }

    public Integer getPaxSenior() {
        return paxSenior;
    }

    public Integer getPaxYouth() {
        return paxYouth;
    }

    public String getTravelClass() {
        return travelClass;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getProfileId() {
        return profileId;
    }

    @Override
    public String toString() {
        // Puts every field after the first on its own line and wraps the string fields in single
        // quotes, so a missing departureAirport prints as departureAirport='null'.
        return "TravelData{" +
                "isRoundTrip=" + isRoundTrip +
                ",\ndepartureAirport='" + departureAirport + '\'' +
                ",\ndestinationAirport='" + destinationAirport + '\'' +
                ",\ndepartureDate=" + departureDate +
                ",\nreturnDate=" + returnDate +
                ",\ndateRange=" + dateRange +
                ",\nignoreTime=" + ignoreTime +
                ",\npaxAdult=" + paxAdult +
                ",\npaxInfant=" + paxInfant +
                ",\npaxChild=" + paxChild +
                ",\npaxSenior=" + paxSenior +
                ",\npaxYouth=" + paxYouth +
                ",\ntravelClass='" + travelClass + '\'' +
                ",\nmarketCode='" + marketCode + '\'' +
                ",\nlanguageCode='" + languageCode + '\'' +
                ",\ncustomerId=" + customerId +
                ",\nprofileId=" + profileId +
                '}';
    }
}
