package pl.norletro.mobile.rest;

import android.net.Uri;

import pl.norletro.mobile.data.statics.Server;

/**
 * Server addresses, set by configureRestParams before any request. BASE_URL and CMS_URL end
 * without a slash (callers add "/..."), PROMOTIONS_URL ends with one (resource paths have none).
 * The JVM system property server.url, when set, replaces the server root for every environment.
 */
public class ServiceConst {

    public static String BASE_URL;
    public static String CMS_URL;
    public static String PROMOTIONS_URL;

    public static void configureRestParams(Server server) {
        String root = System.getProperty("server.url");
        if (root == null) {
            if (server == Server.DEV) {
                root = "https://dev.example.invalid";
            } else if (server == Server.PRE) {
                root = "https://pre.example.invalid";
            } else {
                root = "https://www.example.invalid";
            }
        }
        BASE_URL = root + "/rest";
        CMS_URL = root + "/cms";
        PROMOTIONS_URL = root + "/promotions/";
    }

    /** Whether the address is on the server's own host, the only one that gets its credentials. */
    public static boolean isServerUrl(String url) {
        String serverHost = Uri.parse(String.valueOf(BASE_URL)).getHost();
        return serverHost != null && serverHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }
}
