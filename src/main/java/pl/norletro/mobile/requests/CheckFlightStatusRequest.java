/*
 * Background request that fetches a flight's status for a given flight code, date and language
 * with a GET call. The three constructor values are placed into a variable map and expanded into
 * the path template. The JSON reply is parsed straight into FlightStatus, not into a wrapper.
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

import pl.norletro.mobile.model.FlightStatus;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class CheckFlightStatusRequest extends SpringAndroidSpiceRequest<FlightStatus> {
    private String flightCode = null;
    private String date = null;
    private String languageCode = null;

    public CheckFlightStatusRequest(String flightCode, String date, String languageCode) {
        super(FlightStatus.class);

        this.flightCode = flightCode;
        this.date = date;
        this.languageCode = languageCode;
    }

    @Override
    public FlightStatus loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        // The entity carries headers only, because a GET sends no body.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        // Each key must match a placeholder in the template, and RestTemplate expands and
        // URL-encodes each value. For example, flight code AB123 becomes the path segment after
        // /flight/, giving /flightStatus/flight/AB123/date/... with the date and language filled
        // in the same way.
        urlVariables.put("flightCode", flightCode);
        urlVariables.put("date", date);
        urlVariables.put("languageCode", languageCode);

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        ResponseEntity<FlightStatus> response = getRestTemplate()
                .exchange(ServiceConst.BASE_URL.concat("/flightStatus/flight/{flightCode}/date/{date}/language/{languageCode}"),
                        HttpMethod
                        .GET, requestEntity, FlightStatus.class, urlVariables);

        return response.getBody();
    }
}
