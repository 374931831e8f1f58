/*
 * Pairs two banners read from JSON under the keys phone and tablet, available only through
 * getters. Either one is null when its key is missing.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

public class FlightStatusBanner {
    @SerializedName("phone") private FlightStatusBannerItem phoneBanner;
    @SerializedName("tablet") private FlightStatusBannerItem tabletBanner;

    public FlightStatusBannerItem getPhoneBanner() {
        return phoneBanner;
    }

    public FlightStatusBannerItem getTabletBanner() {
        return tabletBanner;
    }
}
