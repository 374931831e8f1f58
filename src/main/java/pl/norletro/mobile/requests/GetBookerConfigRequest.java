/*
 * Fetches the booking configuration from the fixed /booker path under ServiceConst.BASE_URL and
 * returns it as BookerConfig. It takes no parameters and uses the general headers with a JSON
 * content type.
 */
package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import pl.norletro.mobile.model.BookerConfig;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class GetBookerConfigRequest extends SpringAndroidSpiceRequest<BookerConfig> {

    public GetBookerConfigRequest() {
        super(BookerConfig.class);
    }

    @Override
    public BookerConfig loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // No URL variables are needed, so the exchange overload without a variable map is used.
        // This class adds no message converters, so reading the reply depends on the converters
        // the template already holds.
        ResponseEntity<BookerConfig> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/booker"),
                HttpMethod.GET, requestEntity, BookerConfig.class);


        return response.getBody();
    }

}
