/*
 * Background request that sends an authenticated GET to the customer delete path, built from the
 * user's profile and customer ids, and returns an empty result. Only the User object is kept. Its
 * token and ids are read when loadDataFromNetwork runs, not at construction.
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

import pl.norletro.mobile.model.User;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class DeleteCustomerRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private User user = null;

    public DeleteCustomerRequest(User user) {
        super(EmptyResponse.class);
        this.user = user;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {
        // A null user fails here with NullPointerException before any network call.
        HttpHeaders httpHeaders = Headers.getUserAuthHeaders(user.getToken());
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // The customer id fills the final {customerId} placeholder, which in this path follows
        // /id/ and not /customerId/.
        urlVariables.put("customerId", String.valueOf(user.getCustomerId()));
        urlVariables.put("profileId", String.valueOf(user.getProfileId()));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/customers/delete/profileId/{profileId}/id/{customerId}"),
                HttpMethod.GET, requestEntity, EmptyResponse.class, urlVariables);

        // Success is the call completing; the empty body carries no data.
        return response.getBody();
    }
}
