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

import pl.norletro.mobile.model.responses.PromotionDetailsResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Request class for fetching promotion details for fetched promotions
 * based on data returned by {@link GetPromotionsRequest} request
 * class.
 */
public class GetPromotionDetailsRequest extends SpringAndroidSpiceRequest<PromotionDetailsResponse> {

    /** Country/language code that is specific for selected country/language combination */
    private String languageCode = null;

    /** Country code that is specific for selected
     * country in application */
    private String marketCode = null;

    /**
     * Promotion id parameter passed for every single promotion retrieved
     * by {@link GetPromotionsRequest} response
     */
    private Long promoId = 0L;

    /**
     * Default constructor that all required parameter for earlier fetched promotion details retrieve
     *
     * @param languageCode
     * @param promoId
     */
    public GetPromotionDetailsRequest(String marketCode, String languageCode, Long promoId) {

        // The 0L default is always overwritten here. Passing null leaves promoId null.
        super(PromotionDetailsResponse.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
        this.promoId = promoId;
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
    public PromotionDetailsResponse loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // Entries are matched by name. The path order (language, market, promotionId) is
        // independent of the order they are put in.
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("marketCode", marketCode);
        // String.valueOf writes the Long as decimal text, so 1234 becomes "1234". A null promoId
        // becomes the text "null" in the path.
        urlVariables.put("promotionId", String.valueOf(promoId));


        // Appended converters; RestTemplate reads the body with the first one that accepts
        // PromotionDetailsResponse.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // Example: language "EN", market "PL" and id 1234 give
        // ".../promotiondetails/language/EN/market/PL/promotionId/1234".
        ResponseEntity<PromotionDetailsResponse> response = getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/promotiondetails/language/{languageCode}/market/{marketCode}/promotionId/{promotionId}"),
                        HttpMethod.GET,
                        requestEntity,
                        PromotionDetailsResponse.class,
                        urlVariables);

        // Null when the reply has no body.
        return response.getBody();
    }
}
