/*
 * Background request that posts a profile model as JSON to the profile creation path for a market
 * and language, and returns a CreateCustomerResponse. As in the customer creation request, both
 * codes are lowercased and expanded into the path. The model travels as the body, serialised by
 * Gson.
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

import pl.norletro.mobile.model.requests.CreateProfileRequestModel;
import pl.norletro.mobile.model.responses.CreateCustomerResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class CreateProfileRequest extends SpringAndroidSpiceRequest<CreateCustomerResponse> {

    private String languageCode = null;
    private String marketCode = null;
    private CreateProfileRequestModel createProfileRequestModel = null;

    /**
     * The constructor takes market before language. The body model is stored as given and is
     * serialised only when loadDataFromNetwork runs.
     */
    public CreateProfileRequest(String marketCode, String languageCode, CreateProfileRequestModel createProfileRequestModel) {
        super(CreateCustomerResponse.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
        this.createProfileRequestModel = createProfileRequestModel;
    }

    @Override
    public CreateCustomerResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // Unlike the GET requests, this entity carries the model as its body, so the JSON content
        // type describes real content.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(createProfileRequestModel, httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // Lowercasing maps "EN" to "en". A null code fails with NullPointerException before any
        // request is sent.
        urlVariables.put("languageCode", languageCode.toLowerCase());
        urlVariables.put("marketCode", marketCode.toLowerCase());

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<CreateCustomerResponse> response = getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/profiles/new/market/{marketCode}/language/{languageCode}"),
                HttpMethod.POST, requestEntity, CreateCustomerResponse.class, urlVariables);

        return response.getBody();
    }
}
