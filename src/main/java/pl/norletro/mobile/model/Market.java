package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Market {
    @SerializedName("marketCode") private String marketCode;
    @SerializedName("languageCode") private String languageCode;
    @SerializedName("otherMarkets") private ArrayList<MarketOther> otherMarkets;

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public ArrayList<MarketOther> getOtherMarkets() {
        return otherMarkets;
    }

    public void setOtherMarkets(ArrayList<MarketOther> otherMarkets) {
        this.otherMarkets = otherMarkets;
    }

    /**
     * Finds the other market whose code matches the given country code, ignoring case.
     *
     * @param countryCode Country code to look up.
     * @return Matching MarketOther, or null if none matches.
     */
    public MarketOther verifyMarket(String countryCode) {
        // A null code or an absent list returns null instead of throwing.
        if (countryCode == null || otherMarkets == null) {
            return null;
        }

        // The first match wins when codes repeat. Every element must have a non-null market code,
        // or the loop throws.
        for (MarketOther mo : otherMarkets) {
            // Both sides are lowered before comparing, so "PL" matches "pl".
            if (mo.getMarketCode().toLowerCase().equals(countryCode.toLowerCase())) {
                return mo;
            }
        }
        return null;
    }
}
