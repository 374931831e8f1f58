package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;

import pl.norletro.mobile.interfaces.Filterable;

/**
 * Entry of assets/countries.txt. localizedName is not in the file; SharedUserData picks it from names.
 */
public class Country implements Filterable, Comparable<Country> {
    private static final Collator COLLATOR = Collator.getInstance();

    @SerializedName("code") private String code;
    @SerializedName("phonePrefix") private String phonePrefix;
    @SerializedName("names") private ArrayList<CountryName> names;
    private String localizedName;

    public String getCode() {
        return code;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public ArrayList<CountryName> getNames() {
        return names;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    @Override
    public String getName() {
        return localizedName;
    }

    @Override
    public int getId() {
        return 0;
    }

    /**
     * Orders by localized name with the default locale's collator; a country without a name sorts
     * first.
     */
    @Override
    public int compareTo(Country other) {
        return COLLATOR.compare(localizedName == null ? "" : localizedName,
                other.localizedName == null ? "" : other.localizedName);
    }
}
