/*
 * Searches flight connections between two airports for given date windows and returns the server's
 * ConnectionResponse. All search values are stored at construction and turned into path segments
 * when RoboSpice runs the request. The state value picks the endpoint template: the one-way
 * template leaves out the return window, and the other includes it. Both are GET requests under
 * ServiceConst.BASE_URL, sent with the general headers and a JSON content type.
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

import pl.norletro.mobile.fragments.TimetableDetailsFragment;
import pl.norletro.mobile.model.responses.ConnectionResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class FindConnectionsRequest extends SpringAndroidSpiceRequest<ConnectionResponse> {

    /**
     * The airport, date and language strings go into the path as given. This class does no
     * formatting or checking of them beyond the URI encoding applied by template expansion.
     */
    private String departureAirport;
    private String destinationAirport;
    private String departureDateFrom;
    private String departureDateTo;
    private String returnDateFrom;
    private String returnDateTo;
    private String languageCode;
    /**
     * Written into the changes path segment. For example, 1 becomes "/changes/1".
     */
    private int changes;
    /**
     * Compared only with TimetableDetailsFragment.ONEWAY. Every other value selects the template
     * that includes the return window.
     */
    private int state;

    public FindConnectionsRequest(String departureAirport,
                                  String destinationAirport,
                                  String departureDateFrom,
                                  String departureDateTo,
                                  String returnDateFrom,
                                  String returnDateTo, String languageCode, int changes, int state) {
        super(ConnectionResponse.class);
        this.departureAirport = departureAirport;
        this.destinationAirport = destinationAirport;
        this.departureDateFrom = departureDateFrom;
        this.departureDateTo = departureDateTo;
        this.returnDateFrom = returnDateFrom;
        this.returnDateTo = returnDateTo;
        this.languageCode = languageCode;
        this.changes = changes;
        this.state = state;
    }

    @Override
    public ConnectionResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("departureAirport", departureAirport);
        urlVariables.put("destinationAirport", destinationAirport);
        urlVariables.put("departureDateFrom", departureDateFrom);
        urlVariables.put("departureDateTo", departureDateTo);
        // The return dates are put into the map even for one-way searches. The one-way template
        // has no placeholders for them, and map-based expansion ignores keys without a matching
        // placeholder.
        urlVariables.put("returnDateFrom", returnDateFrom);
        urlVariables.put("returnDateTo", returnDateTo);
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("changes", String.valueOf(changes));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<ConnectionResponse> response;

        // ONEWAY searches without return dates
        if (state == TimetableDetailsFragment.ONEWAY) {
            // Only departure airport, destination airport, the departure window, language and
            // changes are used here.
            response = getRestTemplate().exchange(
                    ServiceConst.BASE_URL.concat("/connections/departureAirport/{departureAirport}/destinationAirport/{destinationAirport}/departureDateFrom/{departureDateFrom}/departureDateTo/{departureDateTo}/language/{languageCode}/changes/{changes}"),
                    HttpMethod.GET, requestEntity, ConnectionResponse.class, urlVariables);
        } else {
            // This branch needs returnDateFrom and returnDateTo as well, because the template has
            // placeholders for both and takes their values from the map.
            response = getRestTemplate().exchange(
                    ServiceConst.BASE_URL.concat("/connections/departureAirport/{departureAirport}/destinationAirport/{destinationAirport}/departureDateFrom/{departureDateFrom}/departureDateTo/{departureDateTo}/returnDateFrom/{returnDateFrom}/returnDateTo/{returnDateTo}/language/{languageCode}/changes/{changes}"),
                    HttpMethod.GET, requestEntity, ConnectionResponse.class, urlVariables);
        }

        // The deserialized body is returned as is. RoboSpice hands it to the request's listener.
        return response.getBody();
    }

}
