package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.net.URI;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import pl.norletro.mobile.model.FlightStatusBanner;

/**
 * Loads the flight-status banner configuration from a fixed URL, or from the same path under the
 * server root that the system property server.url names.
 */
public class GetFlightStatusBannerRequest extends SpringAndroidSpiceRequest<FlightStatusBanner> {

    /**
     * The fixed URL. When the system property server.url is set, the constructor puts it in place of
     * this URL's root (scheme and host) and keeps the path; no setter changes it.
     */
    private String url = "https://s3-eu-west-1.amazonaws.com/pre-test-static/inspiracje/img/FlightStatusBannerConfig.json";

    public GetFlightStatusBannerRequest() {
        super(FlightStatusBanner.class);
        String root = System.getProperty("server.url");
        if (root != null) {
            url = root + URI.create(url).getRawPath();
        }
    }

    @Override
    public FlightStatusBanner loadDataFromNetwork() throws Exception {
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // Plain headers are built here instead of the shared ones, so only a JSON content type is
        // sent.
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The URL has no placeholders, so an empty variable map is passed.
        ResponseEntity<FlightStatusBanner> response = getRestTemplate().exchange(
                url,
                HttpMethod.GET, new HttpEntity<Object>(httpHeaders), FlightStatusBanner.class, new HashMap<String, String>());

        return response.getBody();
    }
}
