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

import pl.norletro.mobile.model.Market;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Request class that is responsible for performing request to API to get
 * Markets parameters based on provided market and language code
 */
public class GetMarketsRequest extends SpringAndroidSpiceRequest<Market> {

    /** Language parameter that is needed for {@link Market} object retrieve */
    private String languageCode = null;

    /** Market code parameter that is needed for {@link Market} object retrieve */
    private String marketCode = null;

    /**
     * Request class constructor. Required parameters enable to build proper
     * request
     *
     * @param languageCode
     * @param marketCode
     */
    public GetMarketsRequest(String marketCode, String languageCode) {

        // The market code comes first, then the language code. Callers must pass them in that
        // order.
        super(Market.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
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
    public Market loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // Entries are matched to placeholders by name, so the order of insertion does not matter.
        // A key that is missing makes Spring throw IllegalArgumentException.
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("marketCode", marketCode);

        // Appended after any converters already on the template. The first one able to read Market
        // wins.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // Example: market "PL" and language "EN" expand to BASE_URL +
        // "/markets/market/PL/language/EN".
        ResponseEntity<Market> response =
                getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/markets/market/{marketCode}/language/{languageCode}"),
                        HttpMethod.GET,
                        requestEntity,
                        Market.class,
                        urlVariables);

        // Null when the server returns no body.
        return response.getBody();
    }
}
