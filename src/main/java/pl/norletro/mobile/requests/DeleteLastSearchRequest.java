/*
 * Deletes one saved last search on the server and returns the empty reply, run by RoboSpice
 * through loadDataFromNetwork. The constructor only stores the model, so the ids are read from it
 * when the request runs, not when it is built. The search, customer and profile ids become path
 * segments of a POST under ServiceConst.BASE_URL, sent with the general headers and no body.
 */
package pl.norletro.mobile.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import pl.norletro.mobile.model.requests.LastSearchDeleteModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.ServiceConst;

public class DeleteLastSearchRequest extends SpringAndroidSpiceRequest<EmptyResponse> {

    private LastSearchDeleteModel deleteModel;

    public DeleteLastSearchRequest(LastSearchDeleteModel deleteModel) {
        super(EmptyResponse.class);
        this.deleteModel = deleteModel;
    }

    @Override
    public EmptyResponse loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = Headers.getHeaders();
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("id", String.valueOf(deleteModel.getSearchId()));
        urlVariables.put("customerId", String.valueOf(deleteModel.getCustomerId()));
        // A missing profile id is sent as 0 instead of the text "null". For example,
        // getProfileId() returning null puts "0" in the path, and 42 puts "42".
        urlVariables.put("profileId", String.valueOf(deleteModel.getProfileId() != null ? deleteModel.getProfileId().longValue() : 0L));

        getRestTemplate().getMessageConverters().add(new GsonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());

        // The deletion goes out as a POST. The map keys are matched by name to the {id},
        // {customerId} and {profileId} placeholders, so renaming either side breaks the expansion.
        ResponseEntity<EmptyResponse> response = getRestTemplate().exchange(
                ServiceConst.BASE_URL.concat("/lastsearches/lastSearchId/{id}/customerId/{customerId}/profileId/{profileId}"),
                HttpMethod.POST, requestEntity, EmptyResponse.class, urlVariables);

        return response.getBody();
    }
}
