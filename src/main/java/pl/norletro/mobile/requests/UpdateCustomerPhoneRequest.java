/*
 * Posts a customer's phone number as JSON to the customers phone-number endpoint, sending the
 * shared Basic credentials plus the user's access token. The constructor only stores its
 * arguments. loadDataFromNetwork then builds the headers, the body and the profileId URL variable,
 * runs a POST through the template the service supplies, and returns the parsed EmptyResponse.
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

import pl.norletro.mobile.model.CustomerPhoneNumber;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.RestParams;
import pl.norletro.mobile.rest.ServiceConst;

public class UpdateCustomerPhoneRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private CustomerPhoneNumber customerPhoneNumber = null;
    private final long customerId;
    private final String token;

    public UpdateCustomerPhoneRequest(final Long customerId, final CustomerPhoneNumber customerPhoneNumber,
                                      final String token) {

        super(EmptyResponse.class);

        this.customerPhoneNumber = customerPhoneNumber;
        // Unboxing the Long into the long field means a null customerId throws
        // NullPointerException here, at construction, rather than when the request runs.
        this.customerId = customerId;
        this.token = token;
    }


    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {

        HttpHeaders header = Headers.getUserAuthHeaders(token);
        header.setContentType(MediaType.APPLICATION_JSON);

        final HttpEntity<Object> httpEntity = new HttpEntity<Object>(customerPhoneNumber, header);

        final Map<String, String> urlVariables = new HashMap<String, String>();
        // The customer id fills the {profileId} placeholder, so an id of 42 yields
        // .../customers/phonenumber/profileId/42.
        urlVariables.put(RestParams.PROFILE_ID, String.valueOf(customerId));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // A 4xx reply makes exchange throw HttpClientErrorException, which reaches the listener as
        // the cause of a SpiceException; RequestHelper parses the error body from that cause.
        final ResponseEntity<EmptyResponse> responseEntity = getRestTemplate().exchange(
                ServiceConst.BASE_URL + "/customers/phonenumber/profileId/{profileId}", HttpMethod.POST, httpEntity,
                EmptyResponse.class, urlVariables);

        return responseEntity.getBody();
    }
}
