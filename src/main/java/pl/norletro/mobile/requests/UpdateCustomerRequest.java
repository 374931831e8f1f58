/*
 * Sends a customer update model as a JSON POST to /customers/update, with Basic credentials and
 * the access token in the headers. Unlike the other update requests, the profile id is optional
 * here: it is sent as a query parameter only when both it and the token are present.
 * loadDataFromNetwork picks the URL form, fills the variable map and returns the parsed
 * EmptyResponse.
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

import pl.norletro.mobile.model.requests.CustomerUpdateRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.RestParams;
import pl.norletro.mobile.rest.ServiceConst;

public class UpdateCustomerRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private CustomerUpdateRequestModel customerUpdateRequestModel = null;
    private final String token;
    private final Long customerId;
    private final Long profileId;

    public UpdateCustomerRequest(final Long profileId, final CustomerUpdateRequestModel customerUpdateRequestModel,
                                 final String token, final Long customerId) {

        super(EmptyResponse.class);

        this.customerUpdateRequestModel = customerUpdateRequestModel;
        this.customerId = customerId;
        this.token = token;
        this.profileId = profileId;
    }


    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {

        HttpHeaders header = Headers.getUserAuthHeaders(token);
        header.setContentType(MediaType.APPLICATION_JSON);

        final HttpEntity<Object> httpEntity = new HttpEntity<Object>(customerUpdateRequestModel, header);

        final Map<String, String> urlVariables = new HashMap<String, String>();
        // With a null profileId the map stays empty, which works because the chosen URL then holds
        // no placeholder to fill.
        if (profileId != null) {
            urlVariables.put(RestParams.PROFILE_ID, String.valueOf(profileId));
        }

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        String urlEndpoint = "/customers/update";
        // For example, profileId 7 with a token gives /customers/update?profileId=7, while
        // profileId 7 with a null token gives plain /customers/update and leaves the map entry
        // unused.
        if (profileId != null && token != null) {
            urlEndpoint = "/customers/update?profileId={profileId}";
        }

        final ResponseEntity<EmptyResponse> responseEntity = getRestTemplate().exchange(
                ServiceConst.BASE_URL + urlEndpoint,
                HttpMethod.POST, httpEntity,
                EmptyResponse.class, urlVariables);

        return responseEntity.getBody();
    }
}
