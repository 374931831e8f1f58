/*
 * Background request that posts a booking model as JSON to the booking endpoint and returns the
 * parameters the server sends back. The spice framework runs loadDataFromNetwork, which builds the
 * common headers, wraps the model as the request body and exchanges it through the request's
 * RestTemplate.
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

import pl.norletro.mobile.model.requests.BookingRequestModel;
import pl.norletro.mobile.model.responses.WebViewParameterResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class BookRequest extends SpringAndroidSpiceRequest<WebViewParameterResponse> {

    private BookingRequestModel bookingRequestModel = null;

    public BookRequest(BookingRequestModel bookingRequestModel) {
        super(WebViewParameterResponse.class);

        this.bookingRequestModel = bookingRequestModel;
    }

    @Override
    public WebViewParameterResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(bookingRequestModel, httpHeaders);

        // The path is appended directly to the base address, with no URI variables to expand.
        String url = ServiceConst.BASE_URL.concat("/booking");

        // Gson serialises the model into the JSON body and parses the reply into
        // WebViewParameterResponse.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        ResponseEntity<WebViewParameterResponse> response = getRestTemplate().exchange(url, HttpMethod.POST,
                requestEntity, WebViewParameterResponse.class);

        // Only the parsed body is returned; the status code and response headers are dropped.
        return response.getBody();
    }
}
