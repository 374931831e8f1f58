/*
 * Background request that posts a password change model as JSON to the profile password endpoint,
 * authenticated with the user's token. The token is fixed at construction and turned into auth
 * headers when the spice framework calls loadDataFromNetwork. The reply is parsed into an empty
 * result, so success shows only as the call finishing, because RestTemplate raises error statuses
 * as exceptions.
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

import pl.norletro.mobile.model.requests.ChangePasswordRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class ChangePasswordRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private ChangePasswordRequestModel changePasswordRequestModel = null;
    private final String token;

    public ChangePasswordRequest(ChangePasswordRequestModel changePasswordRequestModel, String token) {
        super(EmptyResponse.class);
        this.changePasswordRequestModel = changePasswordRequestModel;
        this.token = token;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {
        // The token goes into headers built by Headers.getUserAuthHeaders, not the plain common
        // headers used by the unauthenticated requests.
        HttpHeaders httpHeaders = Headers.getUserAuthHeaders(token);

        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(changePasswordRequestModel, httpHeaders);

        // The map stays empty because the path has no placeholders; it is there only to fill the
        // variable-map form of exchange.
        Map<String, String> urlVariables = new HashMap<String, String>();

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/profiles/password/change"),
                HttpMethod.POST, requestEntity, EmptyResponse.class, urlVariables);

        return response.getBody();
    }
}
