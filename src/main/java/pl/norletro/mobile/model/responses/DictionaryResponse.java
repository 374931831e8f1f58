/*
 * Gson reads the reply's "dictionary" array into this list; the getter returns the list itself, or
 * null when the key is absent.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.Dictionary;

public class DictionaryResponse {
    @SerializedName("dictionary") private ArrayList<Dictionary> dictionary;

    public ArrayList<Dictionary> getDictionary() {
        return dictionary;
    }
}
