package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import pl.norletro.mobile.model.responses.PromotionListResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Request class for fetching promotion article list
 */
public class GetPromotionsRequest extends SpringAndroidSpiceRequest<PromotionListResponse> {

    /** Country/language code that is specific for selected country/language combination */
    private String languageCode = null;

    /** Market code that is specific for selected
     * country in application */
    private String marketCode = null;

    /** Unique customer number that is passed as a parameter in order to
     * fetch promotion list that contains only articles that are dedicated
     * for particular customer/user
     */
    private Long customerId = null;

    /** Additional parameter for user based filter parameters */
    private Long profileId = null;

    /**
     * Sent as appAdvert=true or appAdvert=false, but only when customerId or profileId is set.
     */
    private final boolean isAppAdvert;

    /**
     * Request class constructor with complete parameters (customer and profile id)
     *
     * @param languageCode
     * @param marketCode
     * @param customerId
     * @param profileId
     */
    public GetPromotionsRequest(String marketCode, String languageCode, Long customerId, Long profileId, boolean isAppAdvert) {

        // The argument order is market code first, then language code, customer id, profile id and
        // the advert flag.
        super(PromotionListResponse.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
        this.profileId = profileId;
        this.customerId = customerId;
        this.isAppAdvert = isAppAdvert;
    }


    /**
     * {@link SpringAndroidSpiceRequest} method that specifies invoked class
     * are endpoint fetching, request building with specified data structures.
     *
     * @return data object invoked by class that inherits from
     *         {@link SpringAndroidSpiceRequest}
     *
     * @throws Exception
     */
    @Override
    public PromotionListResponse loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // All five keys go in even when the chosen URL uses fewer. Spring ignores entries without
        // a matching placeholder, so an id missing from the URL never reaches the request.
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("marketCode", marketCode);
        // String.valueOf turns a null Long into the text "null".
        urlVariables.put("customerId", String.valueOf(customerId));
        urlVariables.put("profileId", String.valueOf(profileId));
        urlVariables.put("isAppAdvert", String.valueOf(isAppAdvert));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // With neither id set, only the path is sent, with no query string and no appAdvert.
        String url = "/promotions/language/{languageCode}/market/{marketCode}";
        if (customerId != null) {
            url = "/promotions/language/{languageCode}/market/{marketCode}?customerId={customerId}&appAdvert={isAppAdvert}";
        }
        // This check runs after the customerId check, so it wins whenever profileId is set. That
        // URL always carries customerId as well, whatever its value.
        if (profileId != null) {
            url = "/promotions/language/{languageCode}/market/{marketCode}?customerId={customerId}&profileId={profileId}&appAdvert={isAppAdvert}";
        }

        // Example: customer 5, profile 7 and flag true give
        // "?customerId=5&profileId=7&appAdvert=true".
        ResponseEntity<PromotionListResponse> response =
                getRestTemplate().exchange(ServiceConst.BASE_URL.concat(url),
                        HttpMethod.GET,
                        requestEntity,
                        PromotionListResponse.class,
                        urlVariables);

        // Null when the server returns no body.
        return response.getBody();
    }
}
