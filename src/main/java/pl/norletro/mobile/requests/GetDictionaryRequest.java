/*
 * Fetches a named dictionary in a given language and returns it as DictionaryResponse. The name
 * and language code are stored at construction. When RoboSpice runs the request, they fill a path
 * under ServiceConst.BASE_URL for a GET with the general headers and a JSON content type.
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

import pl.norletro.mobile.model.responses.DictionaryResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class GetDictionaryRequest extends SpringAndroidSpiceRequest<DictionaryResponse> {

    private String dictionaryName = null;
    private String languageCode = null;

    /**
     * The arguments come dictionary name first, then language code. Swapping them requests a
     * different path without any error here.
     */
    public GetDictionaryRequest(String dictionaryName, String languageCode) {
        super(DictionaryResponse.class);
        this.dictionaryName = dictionaryName;
        this.languageCode = languageCode;
    }

    @Override
    public DictionaryResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // Both values go into the path as passed, with no lower-casing. For example, name
        // "countries" with "en" gives /dictionaries/countries/en.
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("dictionaryName", dictionaryName);

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The name segment comes before the language segment, as the template fixes it. The map
        // values are matched to the placeholders by name.
        ResponseEntity<DictionaryResponse> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/dictionaries/{dictionaryName}/{languageCode}"),
                HttpMethod.GET, requestEntity, DictionaryResponse.class, urlVariables);

        return response.getBody();
    }
}
