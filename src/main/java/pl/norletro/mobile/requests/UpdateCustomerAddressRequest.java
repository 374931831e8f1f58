/*
 * Sends a customer's address to the server as a JSON POST under that customer's id and returns the
 * empty response body. The request carries headers derived from a user token. The id, address and
 * token are fixed at construction, and loadDataFromNetwork builds the headers, path variable and
 * body from them in one pass.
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

import pl.norletro.mobile.model.CustomerAddress;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class UpdateCustomerAddressRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private CustomerAddress customerAddress = null;
    /**
     * Primitive long: the Long constructor argument is unboxed, so passing null throws
     * NullPointerException when the request is created.
     */
    private final long customerId;
    private final String token;

    public UpdateCustomerAddressRequest(Long customerId, CustomerAddress customerAddress, String token) {
        super(EmptyResponse.class);
        this.customerAddress = customerAddress;
        this.customerId = customerId;
        this.token = token;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {
        // Unlike the read requests, this call builds its headers from the user token passed in.
        HttpHeaders httpHeaders = Headers.getUserAuthHeaders(token);
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(customerAddress, httpHeaders);


        // the customer id fills the {profileId} path segment
        Map<String, String> templateVars = new HashMap<>();
        // String.valueOf on the long gives plain digits, so customer 42 resolves the URL to
        // /customers/address/profileId/42.
        templateVars.put("profileId", String.valueOf(customerId));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        String url = ServiceConst.BASE_URL.concat("/customers/address/profileId/{profileId}");

        // POST with the address as JSON body; whatever comes back is parsed as EmptyResponse and
        // returned.
        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(url,
                HttpMethod.POST,
                requestEntity,
                EmptyResponse.class,
                templateVars);

        return response.getBody();
    }
}
