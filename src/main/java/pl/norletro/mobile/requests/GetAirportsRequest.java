/*
 * Fetches the airport list for one market in one language and returns it as AirportListResponse.
 * The market and language codes are stored at construction. When RoboSpice runs
 * loadDataFromNetwork, they become path segments of a GET under ServiceConst.BASE_URL, sent with
 * the general headers and a JSON content type.
 */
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

import pl.norletro.mobile.model.responses.AirportListResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class GetAirportsRequest extends SpringAndroidSpiceRequest<AirportListResponse> {

    private String language = null;
    private String marketCode = null;

    /**
     * The arguments come market first, then language. Swapping them at a call site requests the
     * wrong market and language, and nothing here detects it.
     */
    public GetAirportsRequest(String marketCode, String language) {
        super(AirportListResponse.class);
        this.language = language;
        this.marketCode = marketCode;
    }

    @Override
    public AirportListResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // Unlike the content-server requests, the codes go into the path exactly as passed, with
        // no lower-casing. For example, "PL" stays "PL".
        urlVariables.put("languageCode", language);
        urlVariables.put("marketCode", marketCode);

        // The Gson converter lets the JSON reply be mapped onto AirportListResponse.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<AirportListResponse> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/airports/market/{marketCode}/language/{languageCode}"),
                HttpMethod.GET, requestEntity, AirportListResponse.class, urlVariables);

        return response.getBody();
    }
}
