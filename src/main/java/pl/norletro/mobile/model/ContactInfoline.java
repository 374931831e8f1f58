/*
 * Gson-mapped phone info entry with a number, a hint and a list of language strings, read from
 * hyphenated JSON keys.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactInfoline implements Serializable {
    /**
     * Hyphenated keys such as "info-num" can't be Java names, so the annotation maps them to
     * camelCase fields.
     */
    @SerializedName("info-num")
    private String infoNum;


    @SerializedName("info-num-hint")
    private String infoNumHint;

    /**
     * Plain strings from the "langs" key, with no format enforced.
     */
    @SerializedName("langs")
    private ArrayList<String> languages;

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public String getInfoNumHint() {
        return infoNumHint;
    }

    public void setInfoNumHint(String infoNumHint) {
        this.infoNumHint = infoNumHint;
    }

    public String getInfoNum() {
        return infoNum;
    }

    public void setInfoNum(String infoNum) {
        this.infoNum = infoNum;
    }
}
