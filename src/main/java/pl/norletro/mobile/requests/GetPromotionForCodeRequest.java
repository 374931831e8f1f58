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

import pl.norletro.mobile.model.responses.PromotionCodeResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Request class for building request for fetching single promotion
 * on basis of corporate code.
 */
public class GetPromotionForCodeRequest extends SpringAndroidSpiceRequest<PromotionCodeResponse> {

    /** Country/language code that is specific for selected country/language combination */
    private String languageCode = null;

    /** Market code that is specific for selected
     * country in application */
    private String marketCode = null;

    /** Promotion code (corporate code) that is used to fetch
     * promotions attached to it.
     */
    private String promoCode = null;

    /**
     * Default class constructor. Allows to get
     * {@link pl.norletro.mobile.model.Promotion} objects fetched
     * with corporate code.
     *
     * @param languageCode
     * @param promoCode
     */
    public GetPromotionForCodeRequest(String marketCode, String languageCode, String promoCode) {

        // The argument order is market code, language code, then promotion code.
        super(PromotionCodeResponse.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
        this.promoCode = promoCode;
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
    public PromotionCodeResponse loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // The key must stay "promotionCode" to match the {promotionCode} placeholder. The field
        // name promoCode plays no part in the match.
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("marketCode", marketCode);
        urlVariables.put("promotionCode", promoCode);

        // Appended converters; the first one able to read PromotionCodeResponse is used.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // Example: market "PL", code "ABC" and language "EN" give
        // ".../promotions/market/PL/code/ABC/language/EN".
        ResponseEntity<PromotionCodeResponse> response =
                getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/promotions/market/{marketCode}/code/{promotionCode}/language/{languageCode}"),
                        HttpMethod.GET,
                        requestEntity,
                        PromotionCodeResponse.class,
                        urlVariables);

        // Null when the response carries no body.
        return response.getBody();
    }
}
