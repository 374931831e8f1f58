/*
 * Posts a multicity request model as JSON to the ibeOpenSession endpoint and returns the web view
 * parameters the server answers with. No URL variables are used; the whole input travels in the
 * body.
 */
package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import pl.norletro.mobile.model.MulticityRequestModel;
import pl.norletro.mobile.model.responses.WebViewParameterResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class MulticityRequest extends SpringAndroidSpiceRequest<WebViewParameterResponse> {


    /**
     * Sent as given as the POST body, so it must be fully filled before the request runs.
     */
    private MulticityRequestModel multicityRequestModel;

    public MulticityRequest(MulticityRequestModel multicityRequestModel) {
        super(WebViewParameterResponse.class);
        this.multicityRequestModel = multicityRequestModel;
    }

    @Override
    public WebViewParameterResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The JSON content type set above makes the Gson converter serialize this model as the
        // request body.
        HttpEntity<Object> requestEntity = new HttpEntity<>(multicityRequestModel, httpHeaders);

        String url = ServiceConst.BASE_URL.concat("/ibeOpenSession");

        // Converters are appended to the template's existing list, so any converter already in it
        // is tried first for a given type.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The four-argument exchange is used because the URL has no template variables; the
        // response body is parsed into WebViewParameterResponse.
        ResponseEntity<WebViewParameterResponse> response =
                getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, WebViewParameterResponse.class);

        return response.getBody();
    }
}
