/*
 * Holds one market as read from JSON by Gson. It keeps the market's code, name, default language,
 * airport and currency, and the languages it offers. Besides plain accessors, it builds Language
 * objects on demand and answers case-insensitive lookups by language code and by market code.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import pl.norletro.mobile.interfaces.Filterable;

public class MarketOther implements Serializable, Filterable {

    @SerializedName("marketCode")
    private String marketCode;
    @SerializedName("marketName")
    private String marketName;
    @SerializedName("defaultLanguageName")
    private String defaultLanguageName;
    @SerializedName("defaultLanguageCode")
    private String defaultLanguageCode;
    @SerializedName("defaultAirportCode")
    private String defaultAirportCode;
    @SerializedName("defaultCurrencyCode")
    private String defaultCurrencyCode;
    /**
     * The JSON key is "language" although the field holds the whole list; getLanguage iterates it
     * and needs it non-null.
     */
    @SerializedName("language")
    private ArrayList<Language> languagesList;

    public MarketOther() {
        super();
    }

    public String getDefaultLanguageCode() {
        return defaultLanguageCode;
    }

    public void setDefaultLanguageCode(String defaultLanguageCode) {
        this.defaultLanguageCode = defaultLanguageCode;
    }

    public String getDefaultLanguageName() {
        return defaultLanguageName;
    }

    public void setDefaultLanguageName(String defaultLanguageName) {
        this.defaultLanguageName = defaultLanguageName;
    }

    public String getDefaultAirportCode() {
        return defaultAirportCode;
    }

    public void setDefaultAirportCode(String defaultAirportCode) {
        this.defaultAirportCode = defaultAirportCode;
    }

    public String getMarketCode() {
        return marketCode;
    }

    /**
     * Builds a fresh Language from the two default fields on every call, so later setter calls
     * show up in the next result.
     */
    public Language getDefaultLanguage() {
        return new Language(defaultLanguageCode, defaultLanguageName);
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public ArrayList<Language> getLanguagesList() {
        return languagesList;
    }

    public void setLanguagesList(ArrayList<Language> languagesList) {
        this.languagesList = languagesList;
    }

    public String getDefaultCurrencyCode() {
        return defaultCurrencyCode;
    }

    @Override
    public String getName() {
        return marketName;
    }

    /**
     * Every market reports 0 here, so this id cannot tell markets apart.
     */
    @Override
    public int getId() {
        return 0;
    }

    /**
     * Returns the first entry whose code matches ignoring case, so "PL" finds an entry coded "pl".
     * When nothing matches, including an empty list, it returns a new Language with code "en"
     * rather than null. languageCode and each entry's code must be non-null.
     */
    public Language getLanguage(String languageCode) {
        Language language;
        for (Iterator i = languagesList.iterator(); i.hasNext();) {
            language = (Language) i.next();
            if (languageCode.toLowerCase().equals(language.getLanguageCode().toLowerCase())) {
                return language;
            }
        }
        language = new Language("en", "English");
        return language;
    }

    /**
     * Case-insensitive comparison; both this market's code and the argument must be non-null.
     */
    public boolean isMarketWithCode(String marketCode) {
        return this.marketCode.toLowerCase().equals(marketCode.toLowerCase());
    }
}
