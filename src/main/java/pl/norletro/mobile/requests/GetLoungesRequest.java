/*
 * Loads the list of airport lounges for a market and language from the content server and returns
 * it as an array. As in the other content-server requests, lower-cased codes fill a path under
 * ServiceConst.CMS_URL, sent with the CMS headers and a JSON content type. If the exchange throws
 * a RestClientException, the error analytics entry gets a page id that contains the requested URL
 * and is sent with AnalyticsHelper.trackAction. The same exception is then rethrown, so the caller
 * still sees the failure.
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
import org.springframework.web.client.RestClientException;

import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.LoungeAirport;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.AnalyticsHelper;

public class GetLoungesRequest extends SpringAndroidSpiceRequest<LoungeAirport[]> {

    private String languageCode = null;
    private String marketCode = null;

    /**
     * Both codes must be non-null, because they are lower-cased both for the request and for the
     * error report.
     */
    public GetLoungesRequest(String marketCode, String languageCode) {
        super(LoungeAirport[].class);
        this.languageCode = languageCode;
        this.marketCode = marketCode;
    }

    @Override
    public LoungeAirport[] loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeadersCMS();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("languageCode", languageCode.toLowerCase());
        urlVariables.put("marketCode", marketCode.toLowerCase());

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // Only RestClientException is caught. Any other exception leaves the method without an
        // analytics report.
        try {
            ResponseEntity<LoungeAirport[]> response = getRestTemplate().exchange(
                    ServiceConst.CMS_URL.concat("/{marketCode}/{languageCode}/executive-json.alf.json"),
                    HttpMethod.GET, requestEntity, LoungeAirport[].class, urlVariables);

            return response.getBody();
        } catch (RestClientException e) {
            // report the failed URL to analytics before rethrowing
            AnalyticsData data = AnalyticsHelper.getInstance().map.get(Screen.ERROR);
            // The AnalyticsData object comes from the shared map of the AnalyticsHelper singleton
            // and is changed in place, so this page id stays on that shared entry. For market "PL"
            // and language "EN", the id is the ERROR screen name, a space, then "distil <", then
            // CMS_URL followed by "/pl/en/executive-json.alf.json", then ">". This text is built
            // apart from the request template, so a change to the path or file name must be made
            // in both places.
            data.setPageId(String.format("%s %s", Screen.ERROR.getName(),
                    "distil <" + String.format("%s/%s/%s/%s", ServiceConst.CMS_URL, marketCode.toLowerCase(), languageCode.toLowerCase(), "executive-json.alf.json") + ">"));
            AnalyticsHelper.trackAction(data);
            // Rethrowing the same exception lets RoboSpice report the failure to the listener even
            // after analytics has been notified.
            throw e;
        }
    }
}
