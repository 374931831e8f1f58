/*
 * Loads the list of contact countries for a market and language from the content server and
 * returns it as an array. The codes are kept from construction, lower-cased when the request runs,
 * and placed in a path under ServiceConst.CMS_URL that ends in the contact-abroad JSON file. The
 * request uses the CMS headers with a JSON content type.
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

import pl.norletro.mobile.model.ContactCountry;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class GetContactRequest extends SpringAndroidSpiceRequest<ContactCountry[]>  {

    private String languageCode = null;
    private String marketCode = null;

    /**
     * Both codes must be non-null, because loadDataFromNetwork calls toLowerCase on each of them.
     */
    public GetContactRequest(String marketCode, String languageCode) {
        super(ContactCountry[].class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
    }

    @Override
    public ContactCountry[] loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeadersCMS();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // Because of the lower-casing, "PL" and "EN" produce the path
        // /pl/en/contact-abroad-json.alf.json under CMS_URL.
        urlVariables.put("languageCode", languageCode.toLowerCase());
        urlVariables.put("marketCode", marketCode.toLowerCase());

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The reply is a top-level JSON array, read directly into ContactCountry[] by the Gson
        // converter added above.
        ResponseEntity<ContactCountry[]> response = getRestTemplate().exchange(
                ServiceConst.CMS_URL.concat("/{marketCode}/{languageCode}/contact-abroad-json.alf.json"),
                HttpMethod.GET, requestEntity, ContactCountry[].class, urlVariables);

        return response.getBody();
    }
}
