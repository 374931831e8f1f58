/*
 * Language entry with a code and a display name, usable in Filterable lists and passable in a
 * Bundle since it is Serializable.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.norletro.mobile.interfaces.Filterable;

public class Language implements Serializable, Filterable {
    @SerializedName("languageCode") private String languageCode;
    @SerializedName("languageName") private String languageName;

    /**
     * Lets code build entries directly as well as through Gson, which fills the same two fields.
     */
    public Language(String languageCode, String languageName) {
        this.languageCode = languageCode;
        this.languageName = languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Filtering and display go by the human-readable name, not the code.
     */
    @Override
    public String getName() {
        return languageName;
    }

    /**
     * Returns 0 for every language, so the id cannot tell entries apart; use getLanguageCode for
     * that.
     */
    @Override
    public int getId() {
        return 0;
    }
}
