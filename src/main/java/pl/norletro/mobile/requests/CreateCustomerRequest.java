/*
 * Background request that calls /customers/new for a market and language by GET and returns the
 * parsed CreateCustomerResponse. Both codes are lowercased before they are expanded into the path,
 * so callers may pass them in any case.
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

import pl.norletro.mobile.model.responses.CreateCustomerResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class CreateCustomerRequest extends SpringAndroidSpiceRequest<CreateCustomerResponse> {

    private String languageCode = null;
    private String marketCode = null;

    /**
     * The arguments come market first, then language, the reverse of the field order. Swapping
     * them at a call site puts each code into the other's path segment.
     */
    public CreateCustomerRequest(String marketCode, String languageCode) {
        super(CreateCustomerResponse.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
    }

    @Override
    public CreateCustomerResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The entity has headers and no body, since this is a GET.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // Lowercasing turns "PL" into "pl". It also means a null code throws NullPointerException
        // here, before any network call.
        urlVariables.put("languageCode", languageCode.toLowerCase());
        urlVariables.put("marketCode", marketCode.toLowerCase());

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<CreateCustomerResponse> response = getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/customers/new/market/{marketCode}/language/{languageCode}"),
                HttpMethod.GET, requestEntity, CreateCustomerResponse.class, urlVariables);

        return response.getBody();
    }
}
