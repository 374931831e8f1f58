/*
 * Background request that asks the server to check a kdr number by GET and returns an empty
 * result, so the outcome shows only as success or a thrown error. The constructor turns retrying
 * off, so a failure reaches the caller after the first attempt.
 */
package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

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

public class CheckKdrRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private String kdrNumber;

    public CheckKdrRequest(String kdrNumber) {
        super(EmptyResponse.class);
        this.kdrNumber = kdrNumber;
        // Retry count, delay and backoff multiplier are all zero, so the spice service makes one
        // attempt and no retries.
        setRetryPolicy(new DefaultRetryPolicy(0, 0, 0));
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // The number is expanded into the {kdrNumber} segment of the path.
        urlVariables.put("kdrNumber", kdrNumber);

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/checkKdr/{kdrNumber}"),
                HttpMethod.GET, requestEntity, EmptyResponse.class, urlVariables);

        // The body is an empty object; the outcome lies in the status, and RestTemplate raises
        // error statuses as exceptions.
        return response.getBody();
    }
}
