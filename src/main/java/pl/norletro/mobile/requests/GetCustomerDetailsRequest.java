/*
 * Fetches customer details for the given user and returns them as CustomerDetails. The user is
 * stored at construction. When the request runs, its token sets the auth headers, and its customer
 * and profile ids fill the path of a GET under ServiceConst.BASE_URL with a JSON content type.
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

import pl.norletro.mobile.model.CustomerDetails;
import pl.norletro.mobile.model.User;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class GetCustomerDetailsRequest extends SpringAndroidSpiceRequest<CustomerDetails> {

    private User user = null;

    public GetCustomerDetailsRequest(User user) {
        super(CustomerDetails.class);
        this.user = user;
    }

    @Override
    public CustomerDetails loadDataFromNetwork() throws Exception {
        // user must be non-null here, because its token is read before any network work starts.
        HttpHeaders httpHeaders = Headers.getUserAuthHeaders(user.getToken());
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // The path carries the customer id first and the profile id second, as the template fixes
        // it. The values are matched by name, so the order of the put calls does not matter.
        urlVariables.put("customerId", String.valueOf(user.getCustomerId()));
        urlVariables.put("profileId", String.valueOf(user.getProfileId()));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The same template variables are used by the phone-number request, so both calls identify
        // the customer the same way.
        ResponseEntity<CustomerDetails> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/customers/id/{customerId}/profileId/{profileId}"),
                HttpMethod.GET, requestEntity, CustomerDetails.class, urlVariables);

        return response.getBody();
    }
}
