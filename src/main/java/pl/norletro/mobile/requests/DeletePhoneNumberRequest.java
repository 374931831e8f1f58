/*
 * Sends the phone-number call for one of the user's stored numbers and returns the empty reply.
 * The user and phone id are kept from construction. When the request runs, the user's token sets
 * the auth headers, and the user's customer and profile ids plus the phone id fill the path under
 * ServiceConst.BASE_URL. The call is a GET with a JSON content type and no body.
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

public class DeletePhoneNumberRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private User user = null;
    private Long phoneId;

    public DeletePhoneNumberRequest(User user, Long phoneId) {
        super(EmptyResponse.class);
        this.user = user;
        this.phoneId = phoneId;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {
        // user must be non-null here, because its token is read before anything is sent.
        HttpHeaders httpHeaders = Headers.getUserAuthHeaders(user.getToken());
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("customerId", String.valueOf(user.getCustomerId()));
        urlVariables.put("profileId", String.valueOf(user.getProfileId()));
        // phoneId is a Long, so a null value becomes the text "null" in the path rather than
        // failing at this line.
        urlVariables.put("id", String.valueOf(phoneId));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // Placeholders are filled by name from the map, so the order in which entries were put
        // does not matter. The order of the path segments is fixed by this template alone.
        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/customers/phonenumber/profileId/{profileId}/customerId/{customerId}/id/{id}"),
                HttpMethod.GET, requestEntity, EmptyResponse.class, urlVariables);

        return response.getBody();
    }
}
