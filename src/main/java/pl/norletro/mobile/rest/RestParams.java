/*
 * Holds the names used as URL template variables and query keys in request URLs. Each name must
 * match the placeholder text, since RestTemplate fills {profileId} from the map entry keyed
 * "profileId".
 */
package pl.norletro.mobile.rest;

public class RestParams {

	public static final String RETURN_DATE_FROM = "returnDateFrom";
	public static final String RETURN_DATE_TO = "returnDateTo";
	public static final String DEPARTURE_DATE_FROM = "departureDateFrom";
	public static final String DEPARTURE_DATE_TO = "departureDateTo";
	public static final String DESTINATION_AIRPORT = "destinationAirport";
	public static final String DEPARTURE_AIRPORT = "departureAirport";
	public static final String DICTIONARY_NAME = "dictionaryName";
	public static final String MARKET_CODE = "marketCode";
	public static final String LANGUAGE_CODE = "languageCode";
	public static final String FLIGHT_CODE = "flightCode";
	/**
	 * The update requests put both customer ids and profile ids under this one key.
	 */
	public static final String PROFILE_ID = "profileId";
	public static final String RESERVATION_NUMBER = "reservationNumber";
	public static final String KDR_NUMBER = "kdrNumber";
	public static final String ID = "id";
	public static final String DATE = "date";
	public static final String CUSTOMER_ID = "customerId";
	public static final String NAME = "name";
	public static final String USER = "user";
	public static final String IS_APP_ADVERT = "isAppAdvert";
	public static final String PROMOTION_CODE = "promotionCode";
	public static final String PROMO_ID = "promotionId";
    public static final String CHANGES = "changes";

}
