/*
 * Builds the body for checking a promotion code by copying a BookingRequestModel's route, dates,
 * flights, passengers, travel class, promotion and locale fields at construction time. Later
 * changes to the booking request do not reach an instance already built.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

public class ValidatePromotionRequestModel {

    @SerializedName("departureDate")
    private String departureDate;
    /**
     * Some JSON keys differ from the field names: departureAirport is written as
     * departureAirportCode and destinationAirport as destinationAirportCode.
     */
    @SerializedName("departureAirportCode")
    private String departureAirport;
    @SerializedName("destinationAirportCode")
    private String destinationAirport;
    @SerializedName("returnDate")
    private String returnDate;
    @SerializedName("departureFlightNumber")
    private String departureFlightNumber;
    @SerializedName("returnFlightNumber")
    private String returnFlightNumber;
    @SerializedName("isRoundTrip")
    private boolean isRoundTrip;
    @SerializedName("paxAdult")
    private int paxAdult;
    @SerializedName("paxInfant")
    private int paxInfant;
    @SerializedName("paxChild")
    private int paxChild;
    @SerializedName("paxYouth")
    private int paxYouth;
    @SerializedName("paxSenior")
    private int paxSenior;
    @SerializedName("travelClass")
    private String travelClass;
    /**
     * Takes the booking's promotionCode, which is null if setPromotionCode was never given a
     * non-empty value.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("promotionId")
    private Long promotionId;
    @SerializedName("marketCode")
    private String marketCode;
    @SerializedName("languageCode")
    private String languageCode;
    /**
     * Primitive, so the constructor unboxes the booking's Long into it.
     */
    @SerializedName("customerId")
    private long customerId;
    @SerializedName("bookingSessionId")
    private Integer bookingSessionId;

    /**
     * dateRange, ignoreTime, profileId and kdrNumber have no counterpart here and are not carried
     * over.
     */
    public ValidatePromotionRequestModel(BookingRequestModel bookingRequest){
        this.code = bookingRequest.getPromotionCode();
        // Throws NullPointerException when the booking's customerId is null, before the remaining
        // fields are copied.
        this.customerId = bookingRequest.getCustomerId();
        this.departureAirport = bookingRequest.getDepartureAirport();
        this.destinationAirport = bookingRequest.getDestinationAirport();
        this.departureDate = bookingRequest.getDepartureDate();
        this.departureFlightNumber = bookingRequest.getDepartureFlightNumber();
        this.isRoundTrip = bookingRequest.isRoundTrip();
        this.languageCode = bookingRequest.getLanguageCode();
        this.marketCode = bookingRequest.getMarketCode();
        this.paxAdult = bookingRequest.getPaxAdult();
        this.paxChild = bookingRequest.getPaxChild();
        this.paxInfant = bookingRequest.getPaxInfant();
        this.paxYouth = bookingRequest.getPaxYouth();
        this.paxSenior = bookingRequest.getPaxSenior();
        this.promotionId = bookingRequest.getPromotionId();
        this.returnDate = bookingRequest.getReturnDate();
        this.returnFlightNumber = bookingRequest.getReturnFlightNumber();
        this.travelClass = bookingRequest.getTravelClass();
    }
}
