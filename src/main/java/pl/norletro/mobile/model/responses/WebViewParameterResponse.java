package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Address of the booking or reservation page that the WebView opens.
 */
public class WebViewParameterResponse {
    @SerializedName("url") private String url;

    public String getUrl() {
        return url;
    }
}
