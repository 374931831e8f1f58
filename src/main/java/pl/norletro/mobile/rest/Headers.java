/*
 * Builds new HttpHeaders with HTTP Basic authorization for outgoing requests: one set uses the API
 * credentials, one the CMS credentials, and one adds the user's access token. Each call returns a
 * fresh object, so request classes can set the content type without affecting other requests.
 */
package pl.norletro.mobile.rest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpHeaders;

public class Headers {

    public static HttpHeaders getHeaders() {

        HttpAuthentication authHeader = new HttpBasicAuthentication("<api-user>", "<api-password>");

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authHeader);

        return requestHeaders;
    }

    public static HttpHeaders getHeadersCMS() {

        HttpAuthentication authHeader = new HttpBasicAuthentication("<cms-user>", "<cms-password>");

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authHeader);

        return requestHeaders;
    }

    public static HttpHeaders getUserAuthHeaders(final String token) {

        HttpAuthentication authHeader = new HttpBasicAuthentication("<api-user>", "<api-password>");

        final HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authHeader);
        // The token travels in its own access_token header alongside the Basic authorization.
        requestHeaders.add("access_token", token);

        return requestHeaders;
    }
}
