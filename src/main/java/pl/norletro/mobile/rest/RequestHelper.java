package pl.norletro.mobile.rest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.lang.reflect.Type;

import org.springframework.web.client.HttpClientErrorException;

import pl.norletro.mobile.model.responses.ErrorResponse;

/**
 * Methods contained in this class allow to extract various types of information
 * stored inside SpiceException.
 */
public class RequestHelper {

    private static final Gson jsonParser = new Gson();

    /**
     * This method helps to extract a message from SpiceException.
     *
     * @param e
     *         carries an error information for a failed request
     * @return String representation of message extracted from an exception. It
     * returns an empty string if the cause is not an HttpClientErrorException.
     */
    public static String getMessage(SpiceException e) {
        String message = "";

        if (e.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException cause = (HttpClientErrorException) e
                    .getCause();
            message = cause.getResponseBodyAsString();
        }

        return message;
    }

    public static ErrorResponse getError(SpiceException e) {
        try {
            if (e.getCause() instanceof HttpClientErrorException) {
                HttpClientErrorException cause = (HttpClientErrorException) e.getCause();

                final Type errorType = new TypeToken<ErrorResponse>() {
                }.getType();

                return jsonParser.fromJson(cause.getResponseBodyAsString(), errorType);
            }
        } catch (Exception ex) {
            return new ErrorResponse();
        }
        return new ErrorResponse();
    }
}
