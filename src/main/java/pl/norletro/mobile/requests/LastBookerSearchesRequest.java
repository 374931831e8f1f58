/*
 * Loads the customer's last searches. The market, language, customer and profile are read from a
 * shared user data holder, filled into the path of one GET, and the parsed body is returned. The
 * values are read when loadDataFromNetwork runs, not when the request is built, so the holder must
 * be populated by then.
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

import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.responses.LastBookerSearchResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class LastBookerSearchesRequest extends SpringAndroidSpiceRequest<LastBookerSearchResponse> {

    /**
     * Kept as a reference and read only at execution time, so changes made to the holder before
     * the request runs are picked up.
     */
    private SharedUserData data;

    public LastBookerSearchesRequest(SharedUserData data) {
        super(LastBookerSearchResponse.class);
        this.data = data;
    }

    @Override
    public LastBookerSearchResponse loadDataFromNetwork() throws Exception {


        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        Map<String, String> urlVariables = new HashMap<String, String>();
        // Market and language codes are upper-cased here; getMarketOther() and getLanguage() must
        // not return null or this step throws.
        urlVariables.put("marketCode", data.getMarketOther().getMarketCode().toUpperCase());
        urlVariables.put("languageCode", data.getLanguage().getLanguageCode().toUpperCase());
        // The customer id must be set; calling toString on a null id throws NullPointerException
        // and the request fails.
        urlVariables.put("customerId", data.getCustomerId().toString());
        // A missing profile falls back to 0, so for customer 42 with no profile the path ends in
        // /customerId/42/profileId/0.
        urlVariables.put("profileId", data.getProfileId() != null ? data.getProfileId().toString() : String.valueOf(0));

        String url = ServiceConst.BASE_URL.concat("/lastsearches/marketCode/{marketCode}/languageCode/{languageCode}/customerId/{customerId}/profileId/{profileId}");

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<LastBookerSearchResponse> response =
                getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, LastBookerSearchResponse.class, urlVariables);

        return response.getBody();
    }
}
