/*
 * Background request that sends an authenticated GET to the customer address path for one address
 * id and returns an empty result. The user supplies the token and the customer and profile ids,
 * and the constructor supplies the address id. All three ids are expanded into the path, so the
 * outcome shows only as success or a thrown error.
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

public class DeleteAddressRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private User user = null;
    private Long addressId;

    public DeleteAddressRequest(User user, Long addressId) {
        super(EmptyResponse.class);
        this.user = user;
        this.addressId = addressId;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {

        // The user must be non-null; its token picks the authenticated headers.
        HttpHeaders httpHeaders = Headers.getUserAuthHeaders(user.getToken());
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // String.valueOf turns each id into text. A null address id becomes the literal "null" in
        // the path, for example .../id/null.
        urlVariables.put("customerId", String.valueOf(user.getCustomerId()));
        urlVariables.put("profileId", String.valueOf(user.getProfileId()));
        urlVariables.put("id", String.valueOf(addressId));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/customers/address/profileId/{profileId}/customerId/{customerId}/id/{id}"),
                HttpMethod.GET, requestEntity, EmptyResponse.class, urlVariables);

        return response.getBody();
    }
}
