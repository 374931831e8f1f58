/*
 * Read-only holder of a banner's image address and the address it leads to, filled from the JSON
 * keys imageUrl and destinationUrl.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

public class FlightStatusBannerItem {
    @SerializedName("destinationUrl") private String destinationUrl;
    @SerializedName("imageUrl") private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }
}
