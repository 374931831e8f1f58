/*
 * Collects a booking search as a mutable bean whose fields Gson writes under the keys in their
 * SerializedName annotations, and Serializable lets a filled instance pass through Java
 * serialization. ValidatePromotionRequestModel copies most of its fields once, so values set after
 * that copy do not reach it. Dates are plain strings here, so their format is whatever the caller
 * puts in.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingRequestModel implements Serializable {

    /**
     * Explicitly starts false, so a new request is one-way until setRoundTrip(true) is called.
     */
    @SerializedName("isRoundTrip")
    private boolean isRoundTrip = false;
    @SerializedName("departureAirport")
    private String departureAirport;
    @SerializedName("destinationAirport")
    private String destinationAirport;
    /**
     * Stored and sent as given; nothing here parses or checks the text.
     */
    @SerializedName("departureDate")
    private String departureDate;
    @SerializedName("returnDate")
    private String returnDate;
    /**
     * Starts at 0 and, being primitive, is always written as a number rather than omitted.
     */
    @SerializedName("dateRange")
    private int dateRange = 0;
    @SerializedName("ignoreTime")
    private boolean ignoreTime;

    /**
     * Passenger counts are primitive ints defaulting to 0, so unlike TravelData they are never
     * null and an unset count is sent as 0.
     */
    @SerializedName("paxAdult")
    private int paxAdult;
    @SerializedName("paxInfant")
    private int paxInfant;
    @SerializedName("paxChild")
    private int paxChild;
    @SerializedName("paxSenior")
    private int paxSenior;
    @SerializedName("paxYouth")
    private int paxYouth;

    @SerializedName("travelClass")
    private String travelClass;

    @SerializedName("promotionCode")
    private String promotionCode;
    /**
     * Boxed, so it stays null until set; Gson by default leaves null fields out of its output.
     */
    @SerializedName("promotionId")
    private Long promotionId;
    @SerializedName("marketCode")
    private String marketCode;
    @SerializedName("languageCode")
    private String languageCode;
    /**
     * May be null, but ValidatePromotionRequestModel unboxes it into a long, so it must be set
     * before that constructor runs or it throws NullPointerException.
     */
    @SerializedName("customerId")
    private Long customerId;
    @SerializedName("profileId")
    private Long profileId;

    @SerializedName("bookingSessionId")
    private Integer bookingSessionId;
    @SerializedName("kdrNumber")
    private String kdrNumber;

    /**
     * Flight numbers are carried over into ValidatePromotionRequestModel along with the route and
     * dates.
     */
    @SerializedName("departureFlightNumber")
    private String departureFlightNumber;
    @SerializedName("returnFlightNumber")
    private String returnFlightNumber;


    public boolean isRoundTrip() {
        return isRoundTrip;
    }

    /**
     * The setter drops the is prefix, but the JSON key stays isRoundTrip because Gson uses the
     * field's SerializedName.
     */
    public void setRoundTrip(boolean roundTrip) {
        isRoundTrip = roundTrip;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }

    public String getDestinationAirport() {
        return destinationAirport;
    }

    public void setDestinationAirport(String destinationAirport) {
        this.destinationAirport = destinationAirport;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public int getDateRange() {
        return dateRange;
    }

    public void setDateRange(int dateRange) {
        this.dateRange = dateRange;
    }

    public boolean isIgnoreTime() {
        return ignoreTime;
    }

    public void setIgnoreTime(boolean ignoreTime) {
        this.ignoreTime = ignoreTime;
    }

    public int getPaxAdult() {
        return paxAdult;
    }

    public void setPaxAdult(int paxAdult) {
        this.paxAdult = paxAdult;
    }

    public int getPaxInfant() {
        return paxInfant;
    }

    public void setPaxInfant(int paxInfant) {
        this.paxInfant = paxInfant;
    }

    public int getPaxChild() {
        return paxChild;
    }

    public void setPaxChild(int paxChild) {
        this.paxChild = paxChild;
    }

    public int getPaxSenior() {
        return paxSenior;
    }

    public void setPaxSenior(int paxSenior) {
        this.paxSenior = paxSenior;
    }

    public int getPaxYouth() {
        return paxYouth;
    }

    public void setPaxYouth(int paxYouth) {
        this.paxYouth = paxYouth;
    }

    public String getTravelClass() {
        return travelClass;
    }

    public void setTravelClass(String travelClass) {
        this.travelClass = travelClass;
    }

    public String getDepartureFlightNumber() {
        return departureFlightNumber;
    }

    public void setDepartureFlightNumber(String departureFlightNumber) {
        this.departureFlightNumber = departureFlightNumber;
    }

    public String getReturnFlightNumber() {
        return returnFlightNumber;
    }

    public void setReturnFlightNumber(String returnFlightNumber) {
        this.returnFlightNumber = returnFlightNumber;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    // null or empty codes leave the current value unchanged
    public void setPromotionCode(String promotionCode) {
        // Because of this guard a code can't be cleared here: after setPromotionCode("ABC"), a
        // call with "" keeps "ABC". A string of spaces has length above 0 and is stored.
        if(promotionCode != null && promotionCode.length() > 0){

            this.promotionCode = promotionCode;
        }
    }

    public Long getPromotionId() {
        return promotionId;
    }

    /**
     * Unlike setPromotionCode, there is no guard, so passing null clears the id.
     */
    public void setPromotionId(Long promotionId) {

        this.promotionId = promotionId;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Integer getBookingSessionId() {
        return bookingSessionId;
    }

    public void setBookingSessionId(Integer bookingSessionId) {
        this.bookingSessionId = bookingSessionId;
    }

    public String getKdrNumber() {
        return kdrNumber;
    }

    public void setKdrNumber(String kdrNumber) {
        this.kdrNumber = kdrNumber;
    }
}
