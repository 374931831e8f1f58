package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import pl.norletro.mobile.model.User;
import pl.norletro.mobile.model.requests.LoginRequestModel;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Request class for accessing API login endpoint with emails and password parameters.
 *
 */
public class LoginRequest extends SpringAndroidSpiceRequest<User> {

    /** Object that contains credentials of user sing account */
    private LoginRequestModel loginRequestModel = null;

    /**
     * Default constructor class that take all required parameters
     * need for building request.
     *
     * @param loginRequestModel
     */
    public LoginRequest(LoginRequestModel loginRequestModel) {

        // User.class must match the generic type; it is the type the reply is read into.
        super(User.class);
        this.loginRequestModel = loginRequestModel;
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
    public User loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The credentials travel as the POST body, not in the URL. The body is written by a
        // converter that accepts its type and the JSON content type set above.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(loginRequestModel, httpHeaders);

        // Appended converters; one of them must be able to write the model as JSON and read a User
        // back.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The POST goes to a fixed path with no URL variables.
        ResponseEntity<User> response =
                getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/profiles/authenticate"),
                        HttpMethod.POST,
                        requestEntity,
                        User.class);

        // Null when the server sends no body.
        return response.getBody();
    }
}
