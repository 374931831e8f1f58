/*
 * Fetches the site version list from the CMS public-resources JSON file with one GET and returns
 * it as a SiteVersion array; it takes no parameters and uses the CMS header set and CMS_URL rather
 * than the defaults and BASE_URL.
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

import pl.norletro.mobile.model.SiteVersion;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class GetPublicSitesRequest extends SpringAndroidSpiceRequest<SiteVersion[]> {

    public GetPublicSitesRequest() {
        super(SiteVersion[].class);
    }

    @Override
    public SiteVersion[] loadDataFromNetwork() throws Exception {
        // These CMS headers go with the CMS_URL target below rather than the BASE_URL endpoints.
        HttpHeaders httpHeaders = Headers.getHeadersCMS();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        String url = ServiceConst.CMS_URL.concat("/public-resources.json");

        // With no URL variables the four-argument exchange is used, and Gson maps the top-level
        // JSON array onto SiteVersion[].
        ResponseEntity<SiteVersion[]> response = getRestTemplate().exchange(url,
                HttpMethod.GET,
                requestEntity,
                SiteVersion[].class);
        return response.getBody();
    }
}
