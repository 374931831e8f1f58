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

import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Request class that initialize API service call with email parameter for remind password feature.
 */
public class RemindPasswordRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    /** Language code that is specific for selected country/language combination */
    private String languageCode = null;

    /** Market code that is specific for selected country in application */
    private String marketCode = null;

    /** User email parameter that is needed for remind password action. */
    private String userEmail = null;

    /**
     * Class default constructor that allows to initialize remind password call for API.
     *
     * @param languageCode
     * @param userEmail
     */
    public RemindPasswordRequest(String marketCode, String languageCode, String userEmail) {

        // The argument order is market code, language code, then email. Only the email is used to
        // build the call.
        super(EmptyResponse.class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
        this.userEmail = userEmail;
    }

    /**
     * {@link SpringAndroidSpiceRequest} method that specifies invoked class
     * are endpoint fetching, request building with specified data structures.
     *
     * @return data object invoked by class that inherits from
     *         {@link SpringAndroidSpiceRequest}
     *
     * @throws Exception
     */
    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The entity carries headers only; this GET has no body.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("user", userEmail);

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The service segment is the literal PORTAL, not a variable.
        ResponseEntity<EmptyResponse> response =
                getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/profiles/password/reset/user/{user}/service/PORTAL"),
                        HttpMethod.GET,
                        requestEntity,
                        EmptyResponse.class,
                        urlVariables);

        // No data is read from the body. Callers get an EmptyResponse, or null when the body is
        // empty.
        return response.getBody();
    }
}
