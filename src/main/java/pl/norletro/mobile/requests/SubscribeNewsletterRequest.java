package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import pl.norletro.mobile.model.Subscription;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

/**
 * Requests class for subscribing to newsletter
 */
public class SubscribeNewsletterRequest extends SpringAndroidSpiceRequest<Object> {

    /** Subscription object containing all data required to pass through to API */
    private Subscription subscription = null;

    /**
     * Constructor class
     *
     * @param subscription
     */
    public SubscribeNewsletterRequest(Subscription subscription) {

        // Object.class leaves the reply untyped. Callers get whatever the reading converter builds
        // from it.
        super(Object.class);
        this.subscription = subscription;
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
    public Object loadDataFromNetwork() throws Exception {

        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        // The subscription is the POST body, written as JSON per the content type above.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(subscription, httpHeaders);

        String url = ServiceConst.BASE_URL.concat("/contact");

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The POST goes to a fixed path, so no variables map is passed.
        ResponseEntity<Object> response =
                getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, Object.class);

        // Null when the server returns no body.
        return response.getBody();
    }
}
