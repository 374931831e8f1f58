package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import pl.norletro.mobile.interfaces.Filterable;

/**
 * One entry of a server dictionary: key is the code, value the text shown and sorted by.
 */
public class Dictionary implements Filterable, Comparable<Dictionary> {
    @SerializedName("key") private String key;
    @SerializedName("value") private String value;

    public Dictionary(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return value;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int compareTo(Dictionary other) {
        return getName().compareTo(other.getName());
    }
}
