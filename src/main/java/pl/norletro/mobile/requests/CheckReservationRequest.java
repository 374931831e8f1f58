/*
 * Background request that looks up a reservation by number and passenger name, for a given
 * language and market, with a GET call. It returns the parameters carried in the reply. All four
 * constructor values go into a variable map that RestTemplate expands into the path, so nothing is
 * sent as a body.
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

import pl.norletro.mobile.model.responses.WebViewParameterResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class CheckReservationRequest extends SpringAndroidSpiceRequest<WebViewParameterResponse> {

    private String reservationNumber = null;
    private String name = null;
    private String languageCode = null;
    private String marketCode = null;


    public CheckReservationRequest(String reservationNumber,
                                   String name,
                                   String languageCode,
                                   String marketCode) {
        super(WebViewParameterResponse.class);
        this.reservationNumber = reservationNumber;
        this.name = name;
        this.languageCode = languageCode;
        this.marketCode = marketCode;

    }

    @Override
    public WebViewParameterResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);

        // The entity holds the common headers and no body, since this is a GET.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // Each key names a placeholder in the path template. RestTemplate URL-encodes the values
        // as it expands them, so a name containing a space is sent percent-encoded instead of
        // breaking the path.
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("reservationNumber", reservationNumber);
        urlVariables.put("name", name);
        urlVariables.put("languageCode", languageCode);
        urlVariables.put("marketCode", marketCode);

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        ResponseEntity<WebViewParameterResponse> response = getRestTemplate().exchange(ServiceConst.BASE_URL.concat("/reservations/number/{reservationNumber}/name/{name}/language/{languageCode}/market/{marketCode}"),
                HttpMethod.GET, requestEntity, WebViewParameterResponse.class, urlVariables);

        // Returns only the parsed WebViewParameterResponse body; the status and headers are
        // discarded.
        return response.getBody();
    }
}
