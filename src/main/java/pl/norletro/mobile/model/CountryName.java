package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country's name in one language, for example language "EN" and name "Poland".
 */
public class CountryName {
    @SerializedName("language") private String language;
    @SerializedName("name") private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
