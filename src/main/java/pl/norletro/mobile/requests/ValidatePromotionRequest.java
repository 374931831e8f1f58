/*
 * Asks the server to validate a promotion by posting the given model as JSON to
 * /promotions/validate. Only the shared Basic credentials are sent, with no user token and no URL
 * variables. Success shows as the call returning normally, and an error status surfaces as an
 * exception thrown from exchange.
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

import pl.norletro.mobile.model.requests.ValidatePromotionRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class ValidatePromotionRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private ValidatePromotionRequestModel validatePromotionRequestModel = null;

    public ValidatePromotionRequest(final ValidatePromotionRequestModel validatePromotionRequestModel) {

        super(EmptyResponse.class);

        this.validatePromotionRequestModel = validatePromotionRequestModel;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {

        final HttpHeaders header = Headers.getHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);

        final HttpEntity<Object> httpEntity = new HttpEntity<Object>(validatePromotionRequestModel, header);
        final String url = ServiceConst.BASE_URL + "/promotions/validate";
        // These converters are appended after those the service's template already holds, and the
        // template writes the body with the first converter in its list that accepts the body type
        // and content type.
        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        final ResponseEntity<EmptyResponse> responseEntity = getRestTemplate().exchange(url,
                HttpMethod.POST, httpEntity, EmptyResponse.class);

        return responseEntity.getBody();
    }
}
