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
 * Request class that is responsible for performing request to set up
 * application with country/language based on provided language code
 */
public class GetMarketByLanguageRequest extends SpringAndroidSpiceRequest<Market> {

    /** Language code parameter used for Market/Language retrieve */
    private String languageCode = null;

    /**
     * Request class constructor. Required parameters to build proper request.
     *
     * @param languageCode
     */
    public GetMarketByLanguageRequest(String languageCode) {

        // Market.class sets the result type the spice framework expects from this request. It must
        // match the generic parameter above.
        super(Market.class);
        this.languageCode = languageCode;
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
        // The entity carries headers only. A GET sends no body, so the JSON content type is the
        // only thing it states.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // The key must match the {languageCode} placeholder by name. If a placeholder has no map
        // entry, Spring throws IllegalArgumentException while expanding the URL.
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("languageCode", languageCode);

        // Converters are appended to the template's list. RestTemplate reads the response with the
        // first converter that accepts Market and the reply's content type.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<Market> response =
                getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/markets/language/{languageCode}"),
                        HttpMethod.GET,
                        requestEntity,
                        Market.class,
                        urlVariables);

        // Null when the response has no body.
        return response.getBody();
    }
}
